// Stand-in for Minecraft's MinecraftClient (not Minecraft's code). Creating it is the host's start:
// the window with its GL context, the main framebuffer and the texture manager.
package net.minecraft;

public class class_310 {
    private static class_310 instance;

    private final class_1041 window;
    private final class_276 framebuffer;
    private final class_1060 textureManager = new class_1060();

    public class_310(int width, int height) {
        window = new class_1041(width, height);
        framebuffer = new class_276(width, height, true);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1060 method_1531() {
        return textureManager;
    }
}
