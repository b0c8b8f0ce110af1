package mineza.soup.base.util.render.compat;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;

import net.minecraft.class_10149;
import net.minecraft.class_276;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_9801;
import net.minecraft.client.gl.ShaderProgramKey;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/** The stand-in client, shared by every test, and what the tests build and read with it. */
final class TestGl {
    static final ShaderProgramKey COLOR_SHADER = new ShaderProgramKey(
            class_2960.method_60655("minecraft", "core/soup_position_color"),
            class_290.field_1576, class_10149.field_53930);

    private TestGl() {
    }

    /** The 64x64 main framebuffer, cleared to transparent black, with blending off. */
    static class_276 main() {
        if (class_310.method_1551() == null) new class_310(64, 64);
        class_276 main = class_310.method_1551().method_1522();
        RawFramebuffer.clear(main);
        GL11.glDisable(GL11.GL_BLEND);
        return main;
    }

    /** Axis-aligned rectangles in GUI pixels, four corners each, in one colour. */
    static class_9801 quads(VertexFormat.class_5596 mode, float red, float green, float blue, float alpha,
                            float... rectangles) {
        class_287 builder = class_289.method_1348().method_60827(mode, class_290.field_1576);
        for (int i = 0; i < rectangles.length; i += 4) {
            float x0 = rectangles[i], y0 = rectangles[i + 1], x1 = rectangles[i + 2], y1 = rectangles[i + 3];
            builder.method_22912(x0, y0, 0).method_22915(red, green, blue, alpha);
            builder.method_22912(x0, y1, 0).method_22915(red, green, blue, alpha);
            builder.method_22912(x1, y1, 0).method_22915(red, green, blue, alpha);
            builder.method_22912(x1, y0, 0).method_22915(red, green, blue, alpha);
        }
        return builder.method_60800();
    }

    /** Red, green, blue and alpha from 0 to 255 at x and y counted from the top-left corner. */
    static int[] pixel(class_276 target, int x, int y) {
        ByteBuffer rgba = BufferUtils.createByteBuffer(4);
        try (RawFramebuffer.Binding ignored = RawFramebuffer.bind(target)) {
            GL11.glReadPixels(x, target.field_1481 - 1 - y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, rgba);
        }
        return new int[] {rgba.get(0) & 0xFF, rgba.get(1) & 0xFF, rgba.get(2) & 0xFF, rgba.get(3) & 0xFF};
    }
}
