// Stand-in for Minecraft's CommandEncoder (not Minecraft's code): copies and clears textures with GL.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;

import net.minecraft.class_10868;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL43;
import org.lwjgl.opengl.GL44;

public class CommandEncoder {
    public void copyTextureToTexture(GpuTexture source, GpuTexture target, int mipLevel,
                                     int targetX, int targetY, int sourceX, int sourceY,
                                     int width, int height) {
        GL43.glCopyImageSubData(id(source), GL11.GL_TEXTURE_2D, mipLevel, sourceX, sourceY, 0,
                id(target), GL11.GL_TEXTURE_2D, mipLevel, targetX, targetY, 0, width, height, 1);
    }

    /** The colour is packed ARGB, as Minecraft packs it. */
    public void clearColorTexture(GpuTexture texture, int argb) {
        // Minecraft's encoder throws for a closed texture; this one has no such check and hands
        // the id straight to GL.
        GL44.glClearTexImage(id(texture), 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, new int[] {
                (argb >>> 16 & 0xFF) | (argb & 0xFF00) | (argb & 0xFF) << 16 | (argb >>> 24) << 24});
    }

    public void clearColorAndDepthTextures(GpuTexture color, int argb, GpuTexture depth, double value) {
        clearColorTexture(color, argb);
        GL44.glClearTexImage(id(depth), 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, new float[] {(float) value});
    }

    private static int id(GpuTexture texture) {
        return ((class_10868) texture).method_68427();
    }
}
