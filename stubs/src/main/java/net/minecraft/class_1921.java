// Stand-in for Minecraft's RenderLayer (not Minecraft's code). The world renderer is not rebuilt:
// a layer draws nothing and records each buffer it is handed.
package net.minecraft;

import java.util.Map;
import java.util.WeakHashMap;

public class class_1921 {
    private static final Map<class_9801, class_1921> HANDED = new WeakHashMap<>();

    private final String name;
    private final class_12247 setup;

    private class_1921(String name, class_12247 setup) {
        this.name = name;
        this.setup = setup;
    }

    public static class_1921 method_75940(String name, class_12247 setup) {
        return new class_1921(name, setup);
    }

    /** The layer that was handed the buffer, or null when none was. */
    public static class_1921 handedTo(class_9801 buffer) {
        return HANDED.get(buffer);
    }

    public void method_60895(class_9801 buffer) {
        HANDED.put(buffer, this);
    }

    public String name() {
        return name;
    }

    public class_12247 setup() {
        return setup;
    }
}
