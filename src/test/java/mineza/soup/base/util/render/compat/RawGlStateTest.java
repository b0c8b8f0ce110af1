/*
 * Checks that RawGlState.capture records framebuffer, program, vertex array, buffer, texture,
 * capability, blend, depth, cull, viewport, scissor, colour-mask and clear-colour state, and that
 * close restores it exactly once. set(0) and set(1) give every tracked value two different
 * settings. snapshot reads them all into one array, so a whole state compares with
 * assertArrayEquals. An outer capture wraps the test so the context is left as it was found.
 */
package mineza.soup.base.util.render.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import net.minecraft.class_2960;
import net.minecraft.client.gl.ShaderProgramKey;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

class RawGlStateTest {
    /**
     * Twenty queries that each return one integer; they fill the start of the snapshot.
     */
    private static final int[] SINGLE = {GL30.GL_DRAW_FRAMEBUFFER_BINDING, GL30.GL_READ_FRAMEBUFFER_BINDING,
            GL20.GL_CURRENT_PROGRAM, GL30.GL_VERTEX_ARRAY_BINDING, GL15.GL_ARRAY_BUFFER_BINDING, GL13.GL_ACTIVE_TEXTURE,
            GL11.GL_BLEND, GL11.GL_DEPTH_TEST, GL11.GL_CULL_FACE, GL11.GL_SCISSOR_TEST, GL11.GL_DEPTH_WRITEMASK,
            GL14.GL_BLEND_SRC_RGB, GL14.GL_BLEND_DST_RGB, GL14.GL_BLEND_SRC_ALPHA, GL14.GL_BLEND_DST_ALPHA,
            GL20.GL_BLEND_EQUATION_RGB, GL20.GL_BLEND_EQUATION_ALPHA, GL11.GL_DEPTH_FUNC, GL11.GL_CULL_FACE_MODE,
            GL11.GL_FRONT_FACE};
    /**
     * Queries that return four integers each, stored after the single values in this order.
     */
    private static final int[] FOUR = {GL11.GL_VIEWPORT, GL11.GL_SCISSOR_BOX, GL11.GL_COLOR_WRITEMASK,
            GL11.GL_COLOR_CLEAR_VALUE};

    /**
     * objects[v] holds the GL names that set(v) binds: draw framebuffer, read framebuffer,
     * program, vertex array, array buffer, and textures for units 0 to 2.
     */
    private final int[][] objects = new int[2][];

    @Test
    void closePutsBackEverySavedValueOnce() {
        TestGl.main();
        try (RawGlState outside = RawGlState.capture()) {
            // Variant 0 uses 0, the default, as its draw framebuffer; every other slot gets a
            // fresh name, so no two variants share one.
            objects[0] = new int[] {0, GL30.glGenFramebuffers(), program("core/soup_position_color"),
                    GL30.glGenVertexArrays(), GL15.glGenBuffers(), GL11.glGenTextures(), GL11.glGenTextures(), GL11.glGenTextures()};
            objects[1] = new int[] {GL30.glGenFramebuffers(), GL30.glGenFramebuffers(), program("core/soup_texture"),
                    GL30.glGenVertexArrays(), GL15.glGenBuffers(), GL11.glGenTextures(), GL11.glGenTextures(), GL11.glGenTextures()};
            set(0);
            int[] saved = snapshot();
            RawGlState state = RawGlState.capture();
            assertArrayEquals(saved, snapshot());
            set(1);
            int[] changed = snapshot();
            // Each of the 39 values must differ between the variants, or a restore could pass
            // without doing anything.
            for (int i = 0; i < saved.length; i++) assertNotEquals(saved[i], changed[i], "value " + i);
            state.close();
            assertArrayEquals(saved, snapshot());
            set(1);
            // A second close after state has changed again restores nothing, so the changed values
            // remain.
            state.close();
            assertArrayEquals(changed, snapshot());
        }
    }

    private void set(int variant) {
        int[] own = objects[variant];
        boolean on = variant == 1;
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, own[0]);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, own[1]);
        GL20.glUseProgram(own[2]);
        GL30.glBindVertexArray(own[3]);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, own[4]);
        for (int unit = 0; unit < 3; unit++) {
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, own[5 + unit]);
        }
        // After all three units are bound, the active unit ends as 0 or 1 by variant.
        GL13.glActiveTexture(GL13.GL_TEXTURE0 + variant);
        enable(GL11.GL_BLEND, on);
        enable(GL11.GL_DEPTH_TEST, !on);
        enable(GL11.GL_CULL_FACE, on);
        enable(GL11.GL_SCISSOR_TEST, !on);
        GL11.glDepthMask(on);
        GL14.glBlendFuncSeparate(on ? GL11.GL_ONE : GL11.GL_SRC_ALPHA, on ? GL11.GL_ZERO : GL11.GL_ONE,
                on ? GL11.GL_DST_ALPHA : GL11.GL_ONE, on ? GL11.GL_SRC_COLOR : GL11.GL_ZERO);
        GL20.glBlendEquationSeparate(on ? GL14.GL_FUNC_ADD : GL14.GL_FUNC_SUBTRACT, on ? GL14.GL_MAX : GL14.GL_MIN);
        GL11.glDepthFunc(on ? GL11.GL_LEQUAL : GL11.GL_GREATER);
        GL11.glCullFace(on ? GL11.GL_FRONT : GL11.GL_BACK);
        GL11.glFrontFace(on ? GL11.GL_CW : GL11.GL_CCW);
        GL11.glViewport(variant, variant + 1, 10 + variant, 20 + variant);
        GL11.glScissor(variant + 2, variant + 3, 30 + variant, 40 + variant);
        GL11.glColorMask(on, !on, on, !on);
        // Variant 0 clears to 0, 0.25, 0.75, 1 and variant 1 to 0.5, 0.75, 0.25, 0.5, so all four
        // components differ.
        GL11.glClearColor(variant * 0.5f, 0.25f + variant * 0.5f, 0.75f - variant * 0.5f, 1f - variant * 0.5f);
    }

    private static int[] snapshot() {
        // Layout: 20 single values, then 4 × 4 from FOUR with the viewport at 20..23, then 3
        // texture bindings, 39 slots in all.
        int[] values = new int[SINGLE.length + 4 * FOUR.length + 3];
        for (int i = 0; i < SINGLE.length; i++) values[i] = GL11.glGetInteger(SINGLE[i]);
        int[] four = new int[4];
        for (int i = 0; i < FOUR.length; i++) {
            GL11.glGetIntegerv(FOUR[i], four);
            System.arraycopy(four, 0, values, SINGLE.length + 4 * i, 4);
        }
        // Reading each unit's binding changes the active unit, so the active unit is saved first
        // and put back at the end, leaving it as found.
        int active = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        for (int unit = 0; unit < 3; unit++) {
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + unit);
            values[values.length - 3 + unit] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        }
        GL13.glActiveTexture(active);
        return values;
    }

    private static void enable(int capability, boolean enabled) {
        if (enabled) GL11.glEnable(capability); else GL11.glDisable(capability);
    }

    private static int program(String path) {
        // Compiles the program through the cache, then restores the engine program and returns
        // only the GL name. Null format and defines are enough here because the cache is keyed by
        // id.
        LegacyShaderProgram.bind(new ShaderProgramKey(class_2960.method_60655("minecraft", path), null, null));
        int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        LegacyShaderProgram.restoreEngineProgram();
        return program;
    }
}
