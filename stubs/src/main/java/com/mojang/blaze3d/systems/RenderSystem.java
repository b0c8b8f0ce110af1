// Stand-in for Minecraft's RenderSystem (not Minecraft's code): the render thread and the device.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static Thread renderThread;

    private RenderSystem() {
    }

    /** Called by the window once its GL context is current on this thread. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static void assertOnRenderThread() {
        if (Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Not on the render thread");
        }
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }
}
