package mineza.soup.base.util.render.compat;

import com.mojang.blaze3d.opengl.GlStateManager;

import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.lwjgl.opengl.GL13;

/**
 * Shader colour and texture state for Soup's own programs. LegacyShaderProgram.bind reads the
 * colour on every bind as its ColorModulator.
 */
public final class GLCompat {
    private static float shaderRed = 1f;
    private static float shaderGreen = 1f;
    private static float shaderBlue = 1f;
    private static float shaderAlpha = 1f;

    private GLCompat() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderRed = red;
        shaderGreen = green;
        shaderBlue = blue;
        shaderAlpha = alpha;
    }

    public static float getShaderRed() { return shaderRed; }

    public static float getShaderGreen() { return shaderGreen; }

    public static float getShaderBlue() { return shaderBlue; }

    public static float getShaderAlpha() { return shaderAlpha; }

    /**
     * Binds the GL texture that the client's texture manager holds for the id to the unit, which is
     * left active.
     */
    public static void setShaderTexture(int unit, class_2960 id) {
        GlStateManager._activeTexture(GL13.GL_TEXTURE0 + unit);
        GlStateManager._bindTexture(RawFramebuffer.textureId(
                class_310.method_1551().method_1531().method_4619(id).method_68004()));
    }
}
