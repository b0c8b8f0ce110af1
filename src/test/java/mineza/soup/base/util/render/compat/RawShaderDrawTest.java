/*
 * Checks RawShaderDraw against a real GL context. Each test clears the 64 by 64 main target
 * through TestGl.main and builds vertices with class_287, directly or through TestGl.quads. It
 * then binds TestGl.COLOR_SHADER with LegacyShaderProgram.bind, draws, and reads single pixels
 * back: a pixel inside the shapes must turn white and one outside must stay clear. Further checks
 * cover the caller's vertex-array binding, quad indices growing and coming back after shutdown,
 * and drawing into a framebuffer bound through RawFramebuffer.
 */
package mineza.soup.base.util.render.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;

import net.minecraft.class_276;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

class RawShaderDrawTest {
    /**
     * class_287 gives this mode six indices per four vertices, so its draws depend on the quad
     * indices RawShaderDraw builds.
     */
    private static final VertexFormat.class_5596 QUADS = VertexFormat.class_5596.field_27382;
    private static final int[] WHITE = {255, 255, 255, 255};
    private static final int[] CLEAR = {0, 0, 0, 0};

    /**
     * Each mode's vertices cover the pixel at 4, 4: a triangle, a quad, a row of lines (for the
     * strip, its second segment only), a point.
     */
    @Test
    void drawsEveryModeWithTheCurrentProgramAndRestoresBindings() {
        // Covers the points with x + y under 16: the centre of pixel 4, 4 sums to 9 and lies
        // inside, while pixel 40, 40 lies far outside; three vertices also make exactly one
        // triangle for the strip and the fan.
        float[] triangle = {0, 0, 0, 16, 16, 0};
        float[] row = {0, 4.5f, 8, 4.5f, 8, 4.5f, 16, 4.5f};
        // Every value of class_5596 needs a key here, because the loop looks each one up.
        Map<VertexFormat.class_5596, float[]> vertices = Map.of(
                VertexFormat.class_5596.field_27379, triangle, VertexFormat.class_5596.field_27380, triangle,
                VertexFormat.class_5596.field_27381, triangle, QUADS, new float[] {0, 0, 0, 8, 8, 8, 8, 0},
                VertexFormat.class_5596.field_27377, row, VertexFormat.class_5596.field_29344, row,
                VertexFormat.class_5596.field_29345, new float[] {0, 4.5f, 2, 4.5f, 8, 4.5f},
                VertexFormat.class_5596.field_63316, new float[] {4.5f, 4.5f});
        // Bound before each draw so the last assertion in the loop can show that RawShaderDraw
        // leaves the caller's vertex array bound.
        int vertexArray = GL30.glGenVertexArrays();
        for (VertexFormat.class_5596 mode : VertexFormat.class_5596.values()) {
            // Called once per mode, so each mode is judged on a freshly cleared target.
            class_276 main = TestGl.main();
            class_287 builder = class_289.method_1348().method_60827(mode, class_290.field_1576);
            float[] xy = vertices.get(mode);
            for (int i = 0; i < xy.length; i += 2) builder.method_22912(xy[i], xy[i + 1], 0).method_22915(1f, 1f, 1f, 1f);
            GL30.glBindVertexArray(vertexArray);
            // Rebound before each draw, since RawShaderDraw draws with whatever program is
            // current.
            LegacyShaderProgram.bind(TestGl.COLOR_SHADER);
            RawShaderDraw.draw(builder.method_60800());
            assertArrayEquals(WHITE, TestGl.pixel(main, 4, 4), mode.name());
            assertArrayEquals(CLEAR, TestGl.pixel(main, 40, 40), mode.name());
            assertEquals(vertexArray, GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING));
        }
        GL30.glBindVertexArray(0);
        GL30.glDeleteVertexArrays(vertexArray);
    }

    @Test
    void drawFullscreenPositionCoversTheTarget() {
        class_276 main = TestGl.main();
        LegacyShaderProgram.bind(TestGl.COLOR_SHADER).setMatrices(new Matrix4f(), new Matrix4f());
        // Sets Color to a constant white, the value GL gives every vertex when no array feeds that
        // attribute.
        GL20.glVertexAttrib4f(GL20.glGetAttribLocation(GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM), "Color"), 1f, 1f, 1f, 1f);
        RawShaderDraw.drawFullscreenPosition();
        assertArrayEquals(WHITE, TestGl.pixel(main, 0, 0));
        assertArrayEquals(WHITE, TestGl.pixel(main, 63, 63));
    }

    /** 20 quads outgrow the 16 indexed quads of the first draw. */
    @Test
    void quadIndicesGrowAndAreRebuiltAfterShutdown() {
        class_276 main = TestGl.main();
        // Starts with no quad indices, so the size of the first draw is the one this test sets.
        RawShaderDraw.shutdown();
        // Five quads span x 0 to 40 on the top row: pixel 36 falls in the fifth quad and pixel 44
        // in none.
        draw(grid(5));
        assertArrayEquals(WHITE, TestGl.pixel(main, 36, 4));
        assertArrayEquals(CLEAR, TestGl.pixel(main, 44, 4));
        // Quad 19 sits at x 24, y 16 (19 % 8 * 8 and 19 / 8 * 8), so pixel 28, 20 needs indices
        // beyond the sixteenth quad.
        draw(grid(20));
        assertArrayEquals(WHITE, TestGl.pixel(main, 28, 20));
        RawShaderDraw.shutdown();
        TestGl.main();
        draw(grid(20));
        assertArrayEquals(WHITE, TestGl.pixel(main, 28, 20));
    }

    @Test
    void drawsIntoTheBoundFramebufferInsteadOfTheMainOne() {
        class_276 main = TestGl.main();
        class_276 other = new class_276(64, 64, false);
        RawFramebuffer.clear(other);
        try (RawFramebuffer.Binding ignored = RawFramebuffer.bind(other)) {
            draw(grid(1));
        }
        assertArrayEquals(WHITE, TestGl.pixel(other, 4, 4));
        assertArrayEquals(CLEAR, TestGl.pixel(main, 4, 4));
    }

    /** Quads of 8 by 8 pixels, eight to a row, from the top-left corner. */
    private static float[] grid(int quads) {
        float[] rectangles = new float[quads * 4];
        for (int quad = 0; quad < quads; quad++) {
            float x = quad % 8 * 8, y = quad / 8 * 8;
            rectangles[quad * 4] = x;
            rectangles[quad * 4 + 1] = y;
            rectangles[quad * 4 + 2] = x + 8;
            rectangles[quad * 4 + 3] = y + 8;
        }
        return rectangles;
    }

    private static void draw(float[] rectangles) {
        LegacyShaderProgram.bind(TestGl.COLOR_SHADER);
        RawShaderDraw.draw(TestGl.quads(QUADS, 1f, 1f, 1f, 1f, rectangles));
    }
}
