/*
 * Builds a minimal client with a 64×64 main framebuffer and a one-texel texture registered under
 * soup:example, then drives each part of the render compatibility layer and prints what GL reads
 * back. The GUI pass draws straight into the main framebuffer, so each print reads a pixel inside
 * the quad just drawn. The world pass draws nothing and instead reports which layer each buffer
 * was handed to. The world-pass flag and the shader colour are static and persist across calls, so
 * each is put back before the next section needs it. The raw section binds a Soup program, draws a
 * fullscreen quad, scopes GL changes with RawGlState, and copies and clears framebuffers.
 */
package mineza.soup.example;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;

import mineza.soup.base.util.render.compat.GLCompat;
import mineza.soup.base.util.render.compat.LegacyRenderLayers;
import mineza.soup.base.util.render.compat.LegacyRenderLayers.BlendMode;
import mineza.soup.base.util.render.compat.LegacyShaderProgram;
import mineza.soup.base.util.render.compat.RawFramebuffer;
import mineza.soup.base.util.render.compat.RawGlState;
import mineza.soup.base.util.render.compat.RawShaderDraw;

import net.minecraft.class_10149;
import net.minecraft.class_1044;
import net.minecraft.class_10868;
import net.minecraft.class_1921;
import net.minecraft.class_276;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_9801;
import net.minecraft.client.gl.ShaderProgramKey;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * Does the host's part (the stand-in client, one small texture) and then calls the render
 * compatibility layer as a mod would, printing what comes back.
 */
public final class RenderCompatExample {
    private static final VertexFormat.class_5596 QUADS = VertexFormat.class_5596.field_27382;
    private static final class_2960 TEXTURE = class_2960.method_60655("soup", "example");

    public static void main(String[] args) {
        class_310 client = new class_310(64, 64);
        class_276 main = client.method_1522();
        class_10868 texture = new class_10868(1, 1, false);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture.method_68427());
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE,
                new int[] {0xFF00FFFF});
        // Registration has to come before any draw that names TEXTURE, because
        // GLCompat.setShaderTexture looks the id up through method_1531().method_4619 at bind
        // time.
        client.method_1531().method_4616(TEXTURE, new class_1044(texture));
        System.out.println("GL: " + GL11.glGetString(GL11.GL_RENDERER) + ", " + GL11.glGetString(GL11.GL_VERSION));

        System.out.println("-- GUI pass (pixels of the main framebuffer, red green blue alpha)");
        // In the GUI pass a draw renders at once into the main framebuffer, which the pixel reads
        // below depend on.
        LegacyRenderLayers.setWorldPass(false);
        LegacyRenderLayers.draw(colorQuad(0, 0, 64, 64, 0.2f, 0.2f, 0.2f, 1f), null);
        System.out.println("grey 0.2 background, TRANSLUCENT:      " + pixel(main, 4, 4));
        // Worked example, matching the layer test: red is 0.2 + 1 × 0.5 = 0.7 (179 of 255), and
        // green and blue stay at the background's 0.2, so this prints about 0.70 0.20 0.20.
        LegacyRenderLayers.draw(colorQuad(0, 0, 16, 16, 1f, 0f, 0f, 0.5f), null, true);
        System.out.println("red alpha 0.5 ADDITIVE over grey:      " + pixel(main, 8, 8));
        // Inverting white over the 0.2 background gives 1 − 0.2 = 0.8 in each colour channel.
        LegacyRenderLayers.draw(colorQuad(16, 0, 32, 16, 1f, 1f, 1f, 1f), null, BlendMode.INVERT, false);
        System.out.println("white INVERT over grey:                " + pixel(main, 24, 8));
        LegacyRenderLayers.draw(colorQuad(32, 0, 48, 16, 0.5f, 0.5f, 0.5f, 1f), null, BlendMode.SCREEN, false);
        System.out.println("grey 0.5 SCREEN over grey:             " + pixel(main, 40, 8));
        // The shader colour is read on every program bind, so the white quad comes out green. It
        // is reset to white right after, or every later draw would be tinted too.
        GLCompat.setShaderColor(0f, 1f, 0f, 1f);
        LegacyRenderLayers.draw(colorQuad(48, 0, 64, 16, 1f, 1f, 1f, 1f), null);
        GLCompat.setShaderColor(1f, 1f, 1f, 1f);
        System.out.println("white with shader colour green:        " + pixel(main, 56, 8));
        // A position-and-texture buffer with no colour element. Its corners pair the 0 and 1
        // coordinates so that the single texel covers the 16×16 square at 0,16.
        class_287 plain = class_289.method_1348().method_60827(QUADS, class_290.field_1585);
        plain.method_22912(0, 16, 0).method_22913(0, 0);
        plain.method_22912(0, 32, 0).method_22913(0, 1);
        plain.method_22912(16, 32, 0).method_22913(1, 1);
        plain.method_22912(16, 16, 0).method_22913(1, 0);
        LegacyRenderLayers.draw(plain.method_60800(), TEXTURE);
        System.out.println("yellow texture, no vertex colour:      " + pixel(main, 8, 24));
        // Same texture, now with a per-vertex colour. Yellow (1,1,0), as the label calls it, times
        // magenta (1,0,1) gives (1,0,0).
        class_287 tinted = class_289.method_1348().method_60827(QUADS, class_290.field_1575);
        tinted.method_22912(16, 16, 0).method_22913(0, 0).method_22915(1f, 0f, 1f, 1f);
        tinted.method_22912(16, 32, 0).method_22913(0, 1).method_22915(1f, 0f, 1f, 1f);
        tinted.method_22912(32, 32, 0).method_22913(1, 1).method_22915(1f, 0f, 1f, 1f);
        tinted.method_22912(32, 16, 0).method_22913(1, 0).method_22915(1f, 0f, 1f, 1f);
        LegacyRenderLayers.draw(tinted.method_60800(), TEXTURE);
        System.out.println("yellow texture times magenta colour:   " + pixel(main, 24, 24));
        // No GUI pipeline takes position-only data, so the draw skips it but still closes it, and
        // the pixel at 40,24 keeps the grey background.
        class_9801 skipped = positionQuad();
        LegacyRenderLayers.draw(skipped, null);
        System.out.println("position-only buffer: skipped, closed " + skipped.isClosed()
                + ", pixel still " + pixel(main, 40, 24));

        System.out.println("-- World pass (layer that got each buffer)");
        // In the world pass, draw hands the buffer to a cached layer instead of drawing it. The
        // layer tests show that a textured buffer with no texture, and the point buffer, get no
        // layer.
        LegacyRenderLayers.setWorldPass(true);
        class_9801 colored = colorQuad(0, 0, 1, 1, 1f, 1f, 1f, 1f);
        LegacyRenderLayers.draw(colored, null);
        report("colour quads", colored);
        class_9801 inverted = colorQuad(0, 0, 1, 1, 1f, 1f, 1f, 1f);
        LegacyRenderLayers.draw(inverted, null, BlendMode.INVERT, false);
        report("colour quads INVERT", inverted);
        class_9801 textured = texturedVertex();
        LegacyRenderLayers.draw(textured, TEXTURE);
        report("textured quads", textured);
        // Line mode with the field_63455 format is the pair that the layer tests resolve to the
        // lines layer.
        class_9801 line = class_289.method_1348().method_60827(VertexFormat.class_5596.field_29344, class_290.field_63455)
                .method_22912(0, 0, 0).method_22915(1f, 1f, 1f, 1f).method_22914(0, 1, 0)
                .method_22912(1, 1, 0).method_22915(1f, 1f, 1f, 1f).method_22914(0, 1, 0).method_60800();
        LegacyRenderLayers.draw(line, null);
        report("lines", line);
        class_9801 untextured = texturedVertex();
        LegacyRenderLayers.draw(untextured, null);
        report("textured quads, no texture", untextured);
        class_9801 points = class_289.method_1348().method_60827(VertexFormat.class_5596.field_63316, class_290.field_1576)
                .method_22912(0, 0, 0).method_22915(1f, 1f, 1f, 1f).method_60800();
        LegacyRenderLayers.draw(points, null);
        report("colour points", points);
        // The flag is static, so it is cleared here; otherwise later draws would go to layers
        // instead of being drawn.
        LegacyRenderLayers.setWorldPass(false);

        System.out.println("-- Raw drawing, GL state, framebuffers");
        // Compiles on first use, caching by id alone, then makes the program current and uploads
        // the shader colour.
        LegacyShaderProgram program = LegacyShaderProgram.bind(new ShaderProgramKey(
                class_2960.method_60655("minecraft", "core/soup_position_color"),
                class_290.field_1576, class_10149.field_53930));
        // Identity for both matrices replaces the projection that bind set, so the quad's
        // positions land directly in clip space and cover the whole target.
        program.setMatrices(new Matrix4f(), new Matrix4f());
        // Gives the Color input a current generic value, which GL uses while no array feeds that
        // attribute; both printed corners read blue.
        GL20.glVertexAttrib4f(GL20.glGetAttribLocation(GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM), "Color"), 0f, 0f, 1f, 1f);
        RawShaderDraw.drawFullscreenPosition();
        System.out.println("fullscreen blue quad, two corners:     " + pixel(main, 0, 0) + " " + pixel(main, 63, 63));
        System.out.println("program current after it (engine's):  " + GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM));

        // Close undoes every change made inside the block, so scissor, viewport and clear colour
        // print their earlier values afterwards.
        try (RawGlState state = RawGlState.capture()) {
            GL11.glEnable(GL11.GL_SCISSOR_TEST);
            GL11.glViewport(1, 2, 3, 4);
            GL11.glClearColor(1f, 0f, 0f, 1f);
            System.out.println("inside RawGlState: scissor " + GL11.glIsEnabled(GL11.GL_SCISSOR_TEST)
                    + ", viewport " + viewport());
        }
        System.out.println("after close:       scissor " + GL11.glIsEnabled(GL11.GL_SCISSOR_TEST)
                + ", viewport " + viewport());

        // The copy takes only the overlapping region, and takes depth too when the last argument
        // is true and the target has depth. After the fullscreen quad, main is blue there.
        class_276 small = new class_276(16, 16, true);
        RawFramebuffer.copy(main, small, true);
        System.out.println("copied main into a 16x16 framebuffer:  " + pixel(small, 8, 8));
        // Clearing leaves colour at zero and depth at 1, as the framebuffer test reads back.
        RawFramebuffer.clear(small);
        System.out.println("after clear:                           " + pixel(small, 8, 8));
        small.method_30277().close();
        System.out.println("usable after its colour texture closed: " + RawFramebuffer.isUsable(small));
        RawShaderDraw.shutdown();
    }

    /**
     * Builds four one-colour vertices in the order x0,y0 → x0,y1 → x1,y1 → x1,y0. field_1576 is
     * the format that the layer tests pair with core/position_color.
     */
    private static class_9801 colorQuad(float x0, float y0, float x1, float y1,
                                        float red, float green, float blue, float alpha) {
        class_287 builder = class_289.method_1348().method_60827(QUADS, class_290.field_1576);
        builder.method_22912(x0, y0, 0).method_22915(red, green, blue, alpha);
        builder.method_22912(x0, y1, 0).method_22915(red, green, blue, alpha);
        builder.method_22912(x1, y1, 0).method_22915(red, green, blue, alpha);
        builder.method_22912(x1, y0, 0).method_22915(red, green, blue, alpha);
        return builder.method_60800();
    }

    /** One white position-texture-colour vertex: enough for a world-pass layer to be chosen. */
    private static class_9801 texturedVertex() {
        return class_289.method_1348().method_60827(QUADS, class_290.field_1575)
                .method_22912(0, 0, 0).method_22913(0, 0).method_22915(1f, 1f, 1f, 1f).method_60800();
    }

    /**
     * Covers 32..48 by 16..32, the square whose centre 40,24 is read after the skipped draw.
     */
    private static class_9801 positionQuad() {
        class_287 builder = class_289.method_1348().method_60827(QUADS, class_290.field_1592);
        builder.method_22912(32, 16, 0);
        builder.method_22912(32, 32, 0);
        builder.method_22912(48, 32, 0);
        builder.method_22912(48, 16, 0);
        return builder.method_60800();
    }

    /**
     * handedTo gives null when the world pass found no layer; the closed flag shows that the draw
     * consumed the buffer either way.
     */
    private static void report(String what, class_9801 buffer) {
        class_1921 layer = class_1921.handedTo(buffer);
        System.out.println(what + ": " + (layer == null ? "no layer" : layer.name()) + ", closed " + buffer.isClosed());
    }

    /** The pixel at x and y counted from the top-left corner, as the GUI projection places it. */
    private static String pixel(class_276 target, int x, int y) {
        // LWJGL reads pixels into a direct buffer, which createByteBuffer supplies.
        ByteBuffer rgba = BufferUtils.createByteBuffer(4);
        // Closing the binding puts back the previous draw and read framebuffers, so the read
        // leaves the caller's targets bound.
        try (RawFramebuffer.Binding ignored = RawFramebuffer.bind(target)) {
            // GL counts rows from the bottom, so with field_1481 at 64, y = 4 reads row 59.
            GL11.glReadPixels(x, target.field_1481 - 1 - y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, rgba);
        }
        // & 0xFF turns each signed byte into 0..255 before scaling, so a stored 128 prints as 0.50
        // rather than a negative value.
        return String.format("%.2f %.2f %.2f %.2f", (rgba.get(0) & 0xFF) / 255f, (rgba.get(1) & 0xFF) / 255f,
                (rgba.get(2) & 0xFF) / 255f, (rgba.get(3) & 0xFF) / 255f);
    }

    private static String viewport() {
        int[] box = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, box);
        // GL returns x, y, width and height in that order, so the block's 1,2,3,4 viewport prints
        // as 1,2 3x4.
        return box[0] + "," + box[1] + " " + box[2] + "x" + box[3];
    }
}
