/*
 * Checks that the static shader colour tints the next GUI draw, and that a registered texture is
 * both sampled by a draw and bound to a chosen unit. The colour is reset in a finally block so
 * that a failing draw cannot leave later draws tinted.
 */
package mineza.soup.base.util.render.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_1044;
import net.minecraft.class_10868;
import net.minecraft.class_276;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

class GLCompatTest {
    @Test
    void shaderColourModulatesTheNextDrawAndTexturesAreSampledFromTheirUnit() {
        class_276 main = TestGl.main();
        GLCompat.setShaderColor(0f, 1f, 0f, 0.5f);
        try {
            LegacyRenderLayers.draw(TestGl.quads(VertexFormat.class_5596.field_27382, 1f, 1f, 1f, 1f, 0, 0, 8, 8), null);
        } finally {
            GLCompat.setShaderColor(1f, 1f, 1f, 1f);
        }
        // White times (0,1,0,0.5) reads back as green and alpha 128, which is 0.5 × 255 rounded,
        // with red and blue at 0.
        assertArrayEquals(new int[] {0, 128, 0, 128}, TestGl.pixel(main, 4, 4));

        class_2960 id = class_2960.method_60655("soup", "test");
        class_10868 texture = new class_10868(1, 1, false);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture.method_68427());
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, new int[] {0xFF00FFFF});
        class_310.method_1551().method_1531().method_4616(id, new class_1044(texture));
        LegacyRenderLayers.draw(class_289.method_1348().method_60827(VertexFormat.class_5596.field_27382, class_290.field_1585)
                .method_22912(8, 0, 0).method_22913(0, 0).method_22912(8, 8, 0).method_22913(0, 1)
                .method_22912(16, 8, 0).method_22913(1, 1).method_22912(16, 0, 0).method_22913(1, 0)
                .method_60800(), id);
        assertArrayEquals(new int[] {255, 255, 0, 255}, TestGl.pixel(main, 12, 4));
        // setShaderTexture leaves unit 2 active, so the test checks that unit's binding and then
        // makes unit 0 active again for later code.
        GLCompat.setShaderTexture(2, id);
        assertEquals(GL13.GL_TEXTURE2, GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE));
        assertEquals(texture.method_68427(), GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D));
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
    }
}
