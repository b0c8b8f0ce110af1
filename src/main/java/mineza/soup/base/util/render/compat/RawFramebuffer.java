/*
 * Binds a target's color and depth textures to one framebuffer object, which the class creates on
 * first use and shares across all calls. It also copies and clears targets through the render
 * device's command encoder. bind saves the current draw and read framebuffer bindings in a Binding
 * whose close puts them back, while bindDirect switches without saving anything. The framebuffer
 * name lives in a static field and is reused for every target, so each bind rewrites both
 * attachments.
 */
package mineza.soup.base.util.render.compat;

import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;

import net.minecraft.class_10868;
import net.minecraft.class_276;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public final class RawFramebuffer {
    /**
     * GL name of the shared framebuffer; 0 means it has not been generated yet, and bindDirect
     * creates it on first use.
     */
    private static int framebuffer;

    private RawFramebuffer() {
    }

    /**
     * The two queries must run before bindDirect, otherwise they would read back the shared
     * framebuffer instead of the caller's bindings; the caller closes the returned Binding to
     * restore them.
     */
    public static Binding bind(class_276 target) {
        RenderSystem.assertOnRenderThread();
        Binding previous = new Binding(
                GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING),
                GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING)
        );
        bindDirect(target);
        return previous;
    }

    /**
     * Binds to GL_FRAMEBUFFER, which sets both the draw and read binding. A null target, or a
     * texture that textureId maps to 0, detaches that attachment instead of leaving the previous
     * target's texture attached.
     */
    public static void bindDirect(class_276 target) {
        RenderSystem.assertOnRenderThread();
        if (framebuffer == 0) {
            framebuffer = GL30.glGenFramebuffers();
        }
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
        GL30.glFramebufferTexture2D(
                GL30.GL_FRAMEBUFFER,
                GL30.GL_COLOR_ATTACHMENT0,
                GL11.GL_TEXTURE_2D,
                textureId(target == null ? null : target.method_30277()),
                0
        );
        GL30.glFramebufferTexture2D(
                GL30.GL_FRAMEBUFFER,
                GL30.GL_DEPTH_ATTACHMENT,
                GL11.GL_TEXTURE_2D,
                textureId(target == null ? null : target.method_30278()),
                0
        );
        GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0);
    }

    /**
     * Checks only the draw binding, not the read binding; before the first bindDirect the name is
     * 0 and this returns false.
     */
    public static boolean hasManagedBinding() {
        return framebuffer != 0
                && GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING) == framebuffer;
    }

    /**
     * Copies from the origin of both textures over the smaller width and height, e.g. a 1920x1080
     * source into a 1280x720 target copies a 1280x720 region. Does nothing when either side fails
     * isUsable; depth is copied only when asked for and both sides have a depth texture.
     */
    public static void copy(class_276 source, class_276 target, boolean copyDepth) {
        if (!isUsable(source) || !isUsable(target)) {
            return;
        }

        int width = Math.min(source.field_1482, target.field_1482);
        int height = Math.min(source.field_1481, target.field_1481);
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        encoder.copyTextureToTexture(
                source.method_30277(),
                target.method_30277(),
                0,
                0,
                0,
                0,
                0,
                width,
                height
        );
        if (copyDepth && source.method_30278() != null && target.method_30278() != null) {
            encoder.copyTextureToTexture(
                    source.method_30278(),
                    target.method_30278(),
                    0,
                    0,
                    0,
                    0,
                    0,
                    width,
                    height
            );
        }
    }

    /**
     * Clears color to value 0 and, when a depth texture exists, depth to 1.0 in the same encoder
     * call; unusable targets are skipped.
     */
    public static void clear(class_276 target) {
        if (!isUsable(target)) {
            return;
        }

        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        if (target.method_30278() != null) {
            encoder.clearColorAndDepthTextures(target.method_30277(), 0, target.method_30278(), 1.0);
        } else {
            encoder.clearColorTexture(target.method_30277(), 0);
        }
    }

    /**
     * A depth texture may be absent, but if present it must be open, just like the required color
     * texture.
     */
    public static boolean isUsable(class_276 target) {
        return target != null
                && target.method_30277() != null
                && !target.method_30277().isClosed()
                && (target.method_30278() == null || !target.method_30278().isClosed());
    }

    /**
     * Yields 0 for a null, closed or non-class_10868 texture, which bindDirect passes on to detach
     * that attachment.
     */
    public static int textureId(GpuTexture texture) {
        return texture instanceof class_10868 glTexture && !glTexture.isClosed()
                ? glTexture.method_68427()
                : 0;
    }

    public static final class Binding implements AutoCloseable {
        private final int drawFramebuffer;
        private final int readFramebuffer;
        /**
         * Makes close idempotent, so a second close cannot rebind the saved names over bindings
         * made later.
         */
        private boolean closed;

        private Binding(int drawFramebuffer, int readFramebuffer) {
            this.drawFramebuffer = drawFramebuffer;
            this.readFramebuffer = readFramebuffer;
        }

        @Override
        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
        }
    }
}
