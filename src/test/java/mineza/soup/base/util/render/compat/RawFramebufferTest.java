/*
 * Tests RawFramebuffer on four points: a scoped binding that saves and restores separate draw and
 * read framebuffers, copies limited to the overlap with optional depth, clearing, and usability
 * after textures are closed. fill and depth write and read through whichever framebuffer is bound.
 */
package mineza.soup.base.util.render.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_10868;
import net.minecraft.class_276;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

class RawFramebufferTest {
    @Test
    void bindAttachesTheTargetAndClosingPutsBackBothBindings() {
        TestGl.main();
        class_276 target = new class_276(8, 8, true);
        int draw = GL30.glGenFramebuffers();
        int read = GL30.glGenFramebuffers();
        // Distinct draw and read bindings show that close restores each one separately, not one
        // combined binding.
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, draw);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, read);
        assertFalse(RawFramebuffer.hasManagedBinding());
        RawFramebuffer.Binding binding = RawFramebuffer.bind(target);
        assertTrue(RawFramebuffer.hasManagedBinding());
        fill(0.5f, 0.25f);
        binding.close();
        assertEquals(draw, GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING));
        assertEquals(read, GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING));
        assertFalse(RawFramebuffer.hasManagedBinding());
        // A second close, after the binding has changed, leaves it alone, so close acts only once.
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        binding.close();
        assertEquals(0, GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING));
        // Grey 0.5 is stored as 128 of 255, and depth 0.25 reads back unchanged.
        assertArrayEquals(new int[] {128, 128, 128, 128}, TestGl.pixel(target, 2, 2));
        assertEquals(0.25f, depth(target, 2, 2));
        GL30.glDeleteFramebuffers(new int[] {draw, read});
    }

    @Test
    void copyTakesTheOverlapAndDepthOnlyWhenAskedAndPresent() {
        TestGl.main();
        class_276 large = new class_276(16, 16, true);
        class_276 small = new class_276(8, 8, true);
        class_276 noDepth = new class_276(8, 8, false);
        RawFramebuffer.bindDirect(large);
        fill(1f, 0.25f);
        RawFramebuffer.clear(small);
        // Without depth, small keeps the 1 its clear wrote; with depth it takes large's 0.25.
        RawFramebuffer.copy(large, small, false);
        assertArrayEquals(new int[] {255, 255, 255, 255}, TestGl.pixel(small, 7, 7));
        assertEquals(1f, depth(small, 4, 4));
        RawFramebuffer.copy(large, small, true);
        assertEquals(0.25f, depth(small, 4, 4));
        // A target with no depth buffer still receives colour when depth is requested.
        RawFramebuffer.copy(large, noDepth, true);
        assertArrayEquals(new int[] {255, 255, 255, 255}, TestGl.pixel(noDepth, 4, 4));

        RawFramebuffer.clear(large);
        RawFramebuffer.bindDirect(small);
        fill(0.5f, 0.5f);
        // Copying 8×8 into 16×16 fills only the overlapping corner: one read inside it sees 128,
        // one outside sees the cleared zeros, and depth at 15,15 stays 1.
        RawFramebuffer.copy(small, large, true);
        assertArrayEquals(new int[] {128, 128, 128, 128}, TestGl.pixel(large, 0, 15));
        assertArrayEquals(new int[] {0, 0, 0, 0}, TestGl.pixel(large, 8, 7));
        assertEquals(1f, depth(large, 15, 15));
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    @Test
    void closedTexturesMakeATargetUnusable() {
        class_276 target = new class_276(4, 4, true);
        assertTrue(RawFramebuffer.isUsable(target));
        // Closing the texture from method_30278 is enough to make isUsable false, and null is
        // unusable too.
        target.method_30278().close();
        assertFalse(RawFramebuffer.isUsable(target));
        assertFalse(RawFramebuffer.isUsable(null));
        class_10868 color = (class_10868) new class_276(4, 4, false).method_30277();
        assertEquals(color.method_68427(), RawFramebuffer.textureId(color));
        // Once the texture is closed, textureId resolves it to 0, GL's default texture name.
        color.close();
        assertEquals(0, RawFramebuffer.textureId(color));
    }

    /** Clears the bound framebuffer's colour to one grey and its depth to a value. */
    private static void fill(float grey, float depth) {
        GL11.glClearColor(grey, grey, grey, grey);
        GL11.glClearDepth(depth);
        GL11.glDepthMask(true);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        // Puts the clear values back to colour 0 and depth 1 so that later clears behave as
        // before.
        GL11.glClearColor(0f, 0f, 0f, 0f);
        GL11.glClearDepth(1.0);
    }

    private static float depth(class_276 target, int x, int y) {
        float[] value = new float[1];
        try (RawFramebuffer.Binding ignored = RawFramebuffer.bind(target)) {
            // Depth is read in GL's bottom-up rows, with no flip.
            GL11.glReadPixels(x, y, 1, 1, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, value);
        }
        return value[0];
    }
}
