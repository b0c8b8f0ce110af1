/*
 * Exercises LegacyRenderLayers: the cached layers and their pipelines, how the world pass picks a
 * layer from a buffer's format, mode and texture, how the GUI pass blends into the main
 * framebuffer, and whether both passes use identical blend factors. The world-pass flag is static,
 * so every test that sets it relies on the after-each hook to return to the GUI pass.
 * class_1921.handedTo reports which layer a world-pass draw gave the buffer to.
 */
package mineza.soup.base.util.render.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;

import mineza.soup.base.util.render.compat.LegacyRenderLayers.BlendMode;

import net.minecraft.class_1921;
import net.minecraft.class_276;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_9801;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

class LegacyRenderLayersTest {
    private static final VertexFormat.class_5596 QUADS = VertexFormat.class_5596.field_27382;
    private static final class_2960 TEXTURE = class_2960.method_60655("soup", "test");

    @AfterEach
    void guiPass() {
        LegacyRenderLayers.setWorldPass(false);
    }

    @Test
    void cachedLayersCarryTheirPipeline() {
        RenderPipeline color = pipeline(LegacyRenderLayers.colorTriangles());
        assertEquals("core/position_color", color.getVertexShader());
        assertEquals(BlendFunction.TRANSLUCENT, color.getBlendFunction());
        // The translucent colour layers depth-test with LEQUAL, while the invert layers switch
        // depth testing off.
        assertEquals(DepthTestFunction.LEQUAL_DEPTH_TEST, color.getDepthTestFunction());
        assertSame(class_290.field_1576, color.getVertexFormat());
        assertEquals(VertexFormat.class_5596.field_27379, color.getVertexFormatMode());
        assertEquals(QUADS, pipeline(LegacyRenderLayers.colorQuads()).getVertexFormatMode());
        RenderPipeline invert = pipeline(LegacyRenderLayers.colorQuadsInvert());
        assertEquals(DepthTestFunction.NO_DEPTH_TEST, invert.getDepthTestFunction());
        // Invert uses ONE_MINUS_DST_COLOR as its source factor, so a white source writes 1 −
        // destination; the triangle and quad invert layers share this function.
        assertEquals("ONE_MINUS_DST_COLOR", invert.getBlendFunction().sourceColor().name());
        assertEquals(invert.getBlendFunction(), pipeline(LegacyRenderLayers.colorTrianglesInvert()).getBlendFunction());
        class_1921 textured = LegacyRenderLayers.texturedQuads(TEXTURE);
        assertEquals("core/position_tex_color", pipeline(textured).getVertexShader());
        // A textured layer binds its texture as Sampler0 in the layer setup rather than in the
        // pipeline, which lets one pipeline serve many textures.
        assertEquals(Map.of("Sampler0", TEXTURE), textured.setup().textures());
        RenderPipeline lines = pipeline(LegacyRenderLayers.lines());
        assertEquals("core/rendertype_lines", lines.getVertexShader());
        assertSame(class_290.field_63455, lines.getVertexFormat());
    }

    @Test
    void sameKeyGivesSameLayerAndTexturesShareOnlyThePipeline() {
        // Layers are cached per key: the same call returns the same instance, and a second texture
        // id gets its own layer, but both sit on one pipeline.
        assertSame(LegacyRenderLayers.colorQuads(), LegacyRenderLayers.colorQuads());
        class_1921 first = LegacyRenderLayers.texturedQuads(TEXTURE);
        class_1921 second = LegacyRenderLayers.texturedQuads(class_2960.method_60655("soup", "other"));
        assertSame(first, LegacyRenderLayers.texturedQuads(TEXTURE));
        assertNotSame(first, second);
        assertSame(pipeline(first), pipeline(second));
    }

    @Test
    void worldPassHandsTheBufferToItsLayerAndClosesIt() {
        LegacyRenderLayers.setWorldPass(true);
        class_9801 buffer = TestGl.quads(QUADS, 1f, 1f, 1f, 1f, 0, 0, 1, 1);
        LegacyRenderLayers.draw(buffer, null);
        assertSame(LegacyRenderLayers.colorQuads(), class_1921.handedTo(buffer));
        assertTrue(buffer.isClosed());
    }

    @Test
    void worldPassResolvesFormatModeAndTexture() {
        LegacyRenderLayers.setWorldPass(true);
        // A position-texture-colour buffer needs both a texture and quad mode; without a texture,
        // or in mode field_27379, no layer is chosen.
        assertSame(LegacyRenderLayers.texturedQuads(TEXTURE), layerFor(class_290.field_1575, QUADS, TEXTURE));
        assertNull(layerFor(class_290.field_1575, QUADS, null));
        assertNull(layerFor(class_290.field_1575, VertexFormat.class_5596.field_27379, TEXTURE));
        RenderPipeline plain = pipeline(layerFor(class_290.field_1585, QUADS, TEXTURE));
        assertEquals("core/position_tex", plain.getVertexShader());
        assertSame(class_290.field_1585, plain.getVertexFormat());
        // With the colour format, every mode except field_63316 maps to a layer of that same mode.
        // field_63316 yields none, which is also why the example's point buffer reports no layer.
        for (VertexFormat.class_5596 mode : VertexFormat.class_5596.values()) {
            class_1921 layer = layerFor(class_290.field_1576, mode, null);
            if (mode == VertexFormat.class_5596.field_63316) {
                assertNull(layer);
            } else {
                assertEquals(mode, pipeline(layer).getVertexFormatMode());
            }
        }
        // field_29337 resolves only with mode field_29345, and the position-only format resolves
        // in no case tried.
        assertSame(class_290.field_29337,
                pipeline(layerFor(class_290.field_29337, VertexFormat.class_5596.field_29345, null)).getVertexFormat());
        assertNull(layerFor(class_290.field_29337, VertexFormat.class_5596.field_27379, null));
        assertSame(LegacyRenderLayers.lines(), layerFor(class_290.field_63455, VertexFormat.class_5596.field_29344, null));
        assertNull(layerFor(class_290.field_1592, QUADS, null));
    }

    @Test
    void guiPassBlendsIntoTheMainFramebufferAndSkipsUnknownFormats() {
        class_276 main = TestGl.main();
        // Worked numbers on a 0.2 grey (51) background: additive red at alpha 0.5 gives 51 + 127.5
        // ≈ 179 in red and leaves green and blue at 51. Inverting white then gives 255 − 51 = 204.
        LegacyRenderLayers.draw(TestGl.quads(QUADS, 0.2f, 0.2f, 0.2f, 1f, 0, 0, 64, 64), null);
        LegacyRenderLayers.draw(TestGl.quads(QUADS, 1f, 0f, 0f, 0.5f, 0, 0, 16, 16), null, true);
        assertArrayEquals(new int[] {179, 51, 51, 128}, TestGl.pixel(main, 8, 8));
        LegacyRenderLayers.draw(TestGl.quads(QUADS, 1f, 1f, 1f, 1f, 16, 0, 32, 16), null, BlendMode.INVERT, true);
        assertArrayEquals(new int[] {204, 204, 204, 255}, TestGl.pixel(main, 24, 8));

        class_9801 positionOnly = class_289.method_1348().method_60827(QUADS, class_290.field_1592)
                .method_22912(32, 0, 0).method_22912(32, 16, 0).method_22912(48, 16, 0).method_22912(48, 0, 0)
                .method_60800();
        // No layer fits position-only data, yet draw still closes the buffer and the pixel stays
        // at 51 grey.
        LegacyRenderLayers.draw(positionOnly, null);
        assertTrue(positionOnly.isClosed());
        assertArrayEquals(new int[] {51, 51, 51, 255}, TestGl.pixel(main, 40, 8));
    }

    /** The comment on BlendMode says both paths must use the same factors for every mode. */
    @Test
    void guiAndWorldPassesUseTheSameBlendFactors() throws ReflectiveOperationException {
        TestGl.main();
        for (BlendMode mode : BlendMode.values()) {
            // The GUI draw leaves its blend factors in GL state, and the next line reads them back
            // before the same mode is tried in the world pass.
            LegacyRenderLayers.draw(TestGl.quads(QUADS, 1f, 1f, 1f, 1f, 0, 0, 1, 1), null, mode, false);
            int[] gui = {GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB), GL11.glGetInteger(GL14.GL_BLEND_DST_RGB),
                    GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA), GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA)};
            LegacyRenderLayers.setWorldPass(true);
            class_9801 buffer = TestGl.quads(QUADS, 1f, 1f, 1f, 1f, 0, 0, 1, 1);
            LegacyRenderLayers.draw(buffer, null, mode, false);
            LegacyRenderLayers.setWorldPass(false);
            BlendFunction world = pipeline(class_1921.handedTo(buffer)).getBlendFunction();
            int[] expected = new int[4];
            Enum<?>[] factors = {world.sourceColor(), world.destColor(), world.sourceAlpha(), world.destAlpha()};
            // Maps each factor enum to the GL14 constant of the same name, for example
            // ONE_MINUS_DST_COLOR to GL_ONE_MINUS_DST_COLOR. Both paths are then compared as GL
            // enums in the order source colour, destination colour, source alpha, destination
            // alpha.
            for (int i = 0; i < 4; i++) expected[i] = GL14.class.getField("GL_" + factors[i].name()).getInt(null);
            assertArrayEquals(expected, gui, mode.name());
        }
    }

    /**
     * One vertex is enough for a layer to be chosen, and the buffer must be closed whether or not
     * a layer took it.
     */
    private static class_1921 layerFor(VertexFormat format, VertexFormat.class_5596 mode, class_2960 texture) {
        class_9801 buffer = class_289.method_1348().method_60827(mode, format).method_22912(0, 0, 0).method_60800();
        LegacyRenderLayers.draw(buffer, texture);
        assertTrue(buffer.isClosed());
        return class_1921.handedTo(buffer);
    }

    private static RenderPipeline pipeline(class_1921 layer) {
        return layer.setup().pipeline();
    }
}
