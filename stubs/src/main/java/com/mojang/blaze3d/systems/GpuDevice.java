// Stand-in for Minecraft's GpuDevice (not Minecraft's code).
package com.mojang.blaze3d.systems;

public class GpuDevice {
    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }
}
