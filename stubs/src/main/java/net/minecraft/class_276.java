// Stand-in for Minecraft's Framebuffer (not Minecraft's code): a colour texture and an optional
// depth texture, both real GL textures.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;

public class class_276 {
    public int field_1482;
    public int field_1481;
    private final GpuTexture colorTexture;
    private final GpuTexture depthTexture;

    public class_276(int width, int height, boolean useDepth) {
        field_1482 = width;
        field_1481 = height;
        colorTexture = new class_10868(width, height, false);
        depthTexture = useDepth ? new class_10868(width, height, true) : null;
    }

    public GpuTexture method_30277() {
        return colorTexture;
    }

    public GpuTexture method_30278() {
        return depthTexture;
    }
}
