// Stand-in for Minecraft's GlTexture (not Minecraft's code): a real GL texture, RGBA8 for colour or
// 32-bit float depth, with nearest filtering.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class class_10868 extends GpuTexture {
    private final int id;
    private boolean closed;

    /**
     * Takes only a size and a depth flag; Minecraft's texture also records a format, usage flags,
     * a label and a mip count.
     */
    public class_10868(int width, int height, boolean depth) {
        id = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        if (depth) {
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_DEPTH_COMPONENT32F, width, height, 0,
                    GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, (ByteBuffer) null);
        } else {
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0,
                    GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    }

    public int method_68427() {
        return id;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            GL11.glDeleteTextures(id);
        }
    }

    @Override
    public boolean isClosed() {
        return closed;
    }
}
