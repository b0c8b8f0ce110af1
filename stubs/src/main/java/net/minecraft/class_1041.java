// Stand-in for Minecraft's Window (not Minecraft's code): a headless GL 3.3 core context made
// current through EGL on Mesa's software renderer, with no X server.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.IntBuffer;

import org.lwjgl.PointerBuffer;
import org.lwjgl.egl.EGL;
import org.lwjgl.egl.EGL10;
import org.lwjgl.egl.EGL14;
import org.lwjgl.egl.EGL15;
import org.lwjgl.egl.EXTDeviceEnumeration;
import org.lwjgl.egl.EXTPlatformBase;
import org.lwjgl.egl.EXTPlatformDevice;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryStack;

public class class_1041 {
    private final int width;
    private final int height;

    public class_1041(int width, int height) {
        this.width = width;
        this.height = height;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer count = stack.mallocInt(1);
            PointerBuffer devices = stack.mallocPointer(8);
            if (!EXTDeviceEnumeration.eglQueryDevicesEXT(devices, count) || count.get(0) == 0) {
                throw new IllegalStateException("No EGL device");
            }
            long display = EXTPlatformBase.eglGetPlatformDisplayEXT(
                    EXTPlatformDevice.EGL_PLATFORM_DEVICE_EXT, devices.get(0), (IntBuffer) null);
            IntBuffer major = stack.mallocInt(1);
            IntBuffer minor = stack.mallocInt(1);
            if (display == EGL10.EGL_NO_DISPLAY || !EGL10.eglInitialize(display, major, minor)) {
                throw new IllegalStateException("EGL display failed: " + EGL10.eglGetError());
            }
            EGL.createDisplayCapabilities(display, major.get(0), minor.get(0));
            EGL14.eglBindAPI(EGL14.EGL_OPENGL_API);
            PointerBuffer config = stack.mallocPointer(1);
            EGL10.eglChooseConfig(display, stack.ints(EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_BIT, EGL10.EGL_NONE), config, count);
            long context = EGL10.eglCreateContext(display, config.get(0), EGL10.EGL_NO_CONTEXT,
                    stack.ints(EGL15.EGL_CONTEXT_MAJOR_VERSION, 3, EGL15.EGL_CONTEXT_MINOR_VERSION, 3,
                            EGL15.EGL_CONTEXT_OPENGL_PROFILE_MASK, EGL15.EGL_CONTEXT_OPENGL_CORE_PROFILE_BIT,
                            EGL10.EGL_NONE));
            // The context is made current with no surface, so GL has no usable default
            // framebuffer; unlike Minecraft's window, anything drawn here must go to a bound
            // framebuffer.
            if (context == EGL10.EGL_NO_CONTEXT
                    || !EGL10.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, context)) {
                throw new IllegalStateException("EGL context failed: " + EGL10.eglGetError());
            }
        }
        GL.createCapabilities();
        GL11.glViewport(0, 0, width, height);
        RenderSystem.initRenderThread();
    }

    /**
     * Returns the constructor's width as it is, whereas Minecraft's window works it out from the
     * framebuffer size and the GUI scale.
     */
    public int method_4486() {
        return width;
    }

    public int method_4502() {
        return height;
    }
}
