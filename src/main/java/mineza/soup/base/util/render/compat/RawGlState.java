/*
 * Snapshots a fixed set of OpenGL state when capture is called and writes it back on close, so
 * code that changes GL state directly can be wrapped in try-with-resources. The constructor reads
 * the framebuffer bindings, viewport and scissor box, and the program, vertex array and array
 * buffer. It also reads the active unit and the 2D texture on the first three units, enable flags,
 * write masks, blend functions and equations, depth function, face culling and clear color. close
 * restores all of them once, partly through GlStateManager and partly with direct GL calls.
 * Capture asserts it is on the render thread, and close issues GL calls, so it belongs on that
 * thread too.
 */
package mineza.soup.base.util.render.compat;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public final class RawGlState implements AutoCloseable {
    /**
     * Only units GL_TEXTURE0 to GL_TEXTURE0 + 2 are saved; bindings on higher units are neither
     * read nor restored.
     */
    private static final int TRACKED_TEXTURE_UNITS = 3;

    private final int drawFramebuffer;
    private final int readFramebuffer;
    private final int viewportX;
    private final int viewportY;
    private final int viewportWidth;
    private final int viewportHeight;
    private final int scissorX;
    private final int scissorY;
    private final int scissorWidth;
    private final int scissorHeight;
    private final int program;
    private final int vertexArray;
    private final int arrayBuffer;
    private final int activeTexture;
    /**
     * Indexed by unit offset, so textureBindings[2] holds the 2D texture bound on GL_TEXTURE0 + 2.
     */
    private final int[] textureBindings = new int[TRACKED_TEXTURE_UNITS];
    private final boolean blend;
    private final boolean depthTest;
    private final boolean cull;
    private final boolean scissor;
    private final boolean depthMask;
    private final boolean colorMaskRed;
    private final boolean colorMaskGreen;
    private final boolean colorMaskBlue;
    private final boolean colorMaskAlpha;
    private final int blendSrcRgb;
    private final int blendDstRgb;
    private final int blendSrcAlpha;
    private final int blendDstAlpha;
    private final int blendEquationRgb;
    private final int blendEquationAlpha;
    private final int depthFunction;
    private final int cullFace;
    private final int frontFace;
    private final float clearRed;
    private final float clearGreen;
    private final float clearBlue;
    private final float clearAlpha;
    /**
     * Set by the first close, so later calls return without touching GL state.
     */
    private boolean closed;

    private RawGlState() {
        RenderSystem.assertOnRenderThread();
        drawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        vertexArray = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        arrayBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);

        // One four-int buffer serves both box queries; each result is read with absolute get in x,
        // y, width, height order.
        IntBuffer integers = BufferUtils.createIntBuffer(4);
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, integers);
        viewportX = integers.get(0);
        viewportY = integers.get(1);
        viewportWidth = integers.get(2);
        viewportHeight = integers.get(3);

        // Resets position and limit so the scissor query writes from index 0 again.
        integers.clear();
        GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, integers);
        scissorX = integers.get(0);
        scissorY = integers.get(1);
        scissorWidth = integers.get(2);
        scissorHeight = integers.get(3);

        activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        // Reading a unit's 2D binding requires making that unit active, so the loop switches
        // units; afterwards the saved unit is reselected, leaving the active unit as it was found.
        for (int unit = 0; unit < TRACKED_TEXTURE_UNITS; unit++) {
            GlStateManager._activeTexture(GL13.GL_TEXTURE0 + unit);
            textureBindings[unit] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        }
        GlStateManager._activeTexture(activeTexture);

        blend = GL11.glIsEnabled(GL11.GL_BLEND);
        depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);

        // GL reports the color write mask as four bytes; any nonzero byte counts as enabled.
        ByteBuffer colorMask = BufferUtils.createByteBuffer(4);
        GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, colorMask);
        colorMaskRed = colorMask.get(0) != 0;
        colorMaskGreen = colorMask.get(1) != 0;
        colorMaskBlue = colorMask.get(2) != 0;
        colorMaskAlpha = colorMask.get(3) != 0;

        blendSrcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        blendDstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        blendSrcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        blendDstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        blendEquationRgb = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
        blendEquationAlpha = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
        depthFunction = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        cullFace = GL11.glGetInteger(GL11.GL_CULL_FACE_MODE);
        frontFace = GL11.glGetInteger(GL11.GL_FRONT_FACE);

        FloatBuffer clearColor = BufferUtils.createFloatBuffer(4);
        GL11.glGetFloatv(GL11.GL_COLOR_CLEAR_VALUE, clearColor);
        clearRed = clearColor.get(0);
        clearGreen = clearColor.get(1);
        clearBlue = clearColor.get(2);
        clearAlpha = clearColor.get(3);
    }

    /**
     * Nothing is restored until the returned snapshot is closed, so each capture should be paired
     * with one close on the render thread.
     */
    public static RawGlState capture() {
        return new RawGlState();
    }

    /**
     * Framebuffers, viewport and scissor box come first, then textures, then blend, depth, mask,
     * face and clear state, then enable flags, and last the program, vertex array and array
     * buffer.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;

        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
        GlStateManager._viewport(viewportX, viewportY, viewportWidth, viewportHeight);
        GlStateManager._scissorBox(scissorX, scissorY, scissorWidth, scissorHeight);

        for (int unit = 0; unit < TRACKED_TEXTURE_UNITS; unit++) {
            GlStateManager._activeTexture(GL13.GL_TEXTURE0 + unit);
            GlStateManager._bindTexture(textureBindings[unit]);
        }
        // The loop leaves GL_TEXTURE0 + 2 active, so the saved unit must be reselected afterwards
        // or later callers would bind textures on unit 2.
        GlStateManager._activeTexture(activeTexture);

        GlStateManager._blendFuncSeparate(blendSrcRgb, blendDstRgb, blendSrcAlpha, blendDstAlpha);
        // Blend equation, cull face, front face and clear color are set with direct GL calls
        // rather than through GlStateManager.
        GL20.glBlendEquationSeparate(blendEquationRgb, blendEquationAlpha);
        GlStateManager._depthFunc(depthFunction);
        GlStateManager._depthMask(depthMask);
        GlStateManager._colorMask(colorMaskRed, colorMaskGreen, colorMaskBlue, colorMaskAlpha);
        GL11.glCullFace(cullFace);
        GL11.glFrontFace(frontFace);
        GL11.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);

        // Each flag goes through a helper that picks the enable or disable call.
        setBlend(blend);
        setDepthTest(depthTest);
        setCull(cull);
        setScissor(scissor);

        // The array buffer binding is not part of vertex array state, so it is rebound on its own
        // after the vertex array.
        GL20.glUseProgram(program);
        GL30.glBindVertexArray(vertexArray);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, arrayBuffer);
    }

    /**
     * Maps a saved flag to GlStateManager's enable or disable call; setDepthTest, setCull and
     * setScissor below follow the same pattern.
     */
    private static void setBlend(boolean enabled) {
        if (enabled) {
            GlStateManager._enableBlend();
        } else {
            GlStateManager._disableBlend();
        }
    }

    private static void setDepthTest(boolean enabled) {
        if (enabled) {
            GlStateManager._enableDepthTest();
        } else {
            GlStateManager._disableDepthTest();
        }
    }

    private static void setCull(boolean enabled) {
        if (enabled) {
            GlStateManager._enableCull();
        } else {
            GlStateManager._disableCull();
        }
    }

    private static void setScissor(boolean enabled) {
        if (enabled) {
            GlStateManager._enableScissorTest();
        } else {
            GlStateManager._disableScissorTest();
        }
    }
}
