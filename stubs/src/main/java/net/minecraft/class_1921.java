// Stand-in for Minecraft's RenderLayer (not Minecraft's code). The world renderer is not rebuilt:
// a layer draws nothing and records each buffer it is handed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1921 {
    private final String name;
    private final class_12247 setup;
    private final List<class_9801> drawn = new ArrayList<>();

    private class_1921(String name, class_12247 setup) {
        this.name = name;
        this.setup = setup;
    }

    public static class_1921 method_75940(String name, class_12247 setup) {
        return new class_1921(name, setup);
    }

    public void method_60895(class_9801 buffer) {
        drawn.add(buffer);
    }

    public String name() {
        return name;
    }

    public class_12247 setup() {
        return setup;
    }

    public List<class_9801> drawn() {
        return drawn;
    }
}
