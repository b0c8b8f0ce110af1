/*
 * Tests LegacyShaderProgram on five points: one compile per id whatever the format and defines,
 * uniforms uploaded on bind, the earlier program current again after a draw, repeated failures for
 * a missing shader, and silent missing uniforms. The after-each hook restores the engine program
 * and the white shader colour, both of which are global.
 */
package mineza.soup.base.util.render.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_10149;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.client.gl.ShaderProgramKey;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

class LegacyShaderProgramTest {
    @AfterEach
    void restore() {
        LegacyShaderProgram.restoreEngineProgram();
        GLCompat.setShaderColor(1f, 1f, 1f, 1f);
    }

    @Test
    void bindCompilesOncePerIdAndSetsItsUniforms() {
        TestGl.main();
        GLCompat.setShaderColor(0.25f, 0.5f, 0.75f, 1f);
        LegacyShaderProgram program = LegacyShaderProgram.bind(TestGl.COLOR_SHADER);
        int id = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        assertArrayEquals(new float[] {0.25f, 0.5f, 0.75f, 1f}, uniform(id, "ColorModulator", 4));
        // ProjMat's first entry is 2/64, the x scale that maps a 64-unit width onto clip space's
        // width of 2. setMatrices then puts its first matrix into ModelViewMat.
        assertEquals(2f / 64f, uniform(id, "ProjMat", 16)[0]);
        program.setMatrices(new Matrix4f().scale(3f), new Matrix4f());
        assertEquals(3f, uniform(id, "ModelViewMat", 16)[0]);
        // The same id with a different format and different defines returns the cached program.
        assertSame(program, LegacyShaderProgram.bind(new ShaderProgramKey(TestGl.COLOR_SHADER.id(),
                class_290.field_1592, class_10149.field_53930)));
    }

    @Test
    void engineProgramIsCurrentAgainAfterADrawEvenAfterTwoBinds() {
        TestGl.main();
        LegacyShaderProgram.bind(key("core/soup_test/data"));
        // Records the program just bound, then makes it current by hand after the restore so that
        // it plays the engine's part. After a second bind and a draw, that program, not the colour
        // shader, must be current.
        int engineProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        LegacyShaderProgram.restoreEngineProgram();
        GL20.glUseProgram(engineProgram);
        LegacyShaderProgram.bind(TestGl.COLOR_SHADER);
        LegacyRenderLayers.draw(TestGl.quads(VertexFormat.class_5596.field_27382, 1f, 1f, 1f, 1f, 0, 0, 1, 1), null);
        assertEquals(engineProgram, GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM));
        GL20.glUseProgram(0);
    }

    @Test
    void missingShaderFailsEveryTimeAndMissingUniformDoesNothing() {
        TestGl.main();
        RuntimeException first = assertThrows(RuntimeException.class, () -> LegacyShaderProgram.bind(key("core/soup_missing")));
        // The cause names the vertex file, built as /assets/minecraft/shaders/ plus the path plus
        // .vsh. The second call throws again, so a failure is not cached.
        assertEquals("Shader file not found: /assets/minecraft/shaders/core/soup_missing.vsh", first.getCause().getMessage());
        assertThrows(RuntimeException.class, () -> LegacyShaderProgram.bind(key("core/soup_missing")));

        // An absent uniform still returns an object, and its setters leave no GL error behind,
        // which glGetError confirms.
        LegacyShaderProgram.LegacyUniform missing = LegacyShaderProgram.bind(TestGl.COLOR_SHADER).getUniform("Missing");
        missing.set(1f);
        missing.set(new float[] {1f, 2f});
        assertEquals(GL11.GL_NO_ERROR, GL11.glGetError());
    }

    /** The test shader's fragment file calls a function that only its common.glsl import defines. */
    @Test
    void dataPathsReadVertexAndFragmentFilesWithTheCommonImport() {
        TestGl.main();
        LegacyShaderProgram.bind(key("core/soup_test/data"));
        assertNotEquals(0, GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM));
    }

    private static ShaderProgramKey key(String path) {
        return new ShaderProgramKey(class_2960.method_60655("minecraft", path), class_290.field_1592, class_10149.field_53930);
    }

    private static float[] uniform(int program, String name, int size) {
        float[] values = new float[size];
        GL20.glGetUniformfv(program, GL20.glGetUniformLocation(program, name), values);
        return values;
    }
}
