// Stand-in for Minecraft's GpuTexture (not Minecraft's code).
package com.mojang.blaze3d.textures;

public abstract class GpuTexture implements AutoCloseable {
    @Override
    public abstract void close();

    public abstract boolean isClosed();
}
