// Stand-in for Minecraft's shader Defines (not Minecraft's code): only the empty set is used.
package net.minecraft;

public final class class_10149 {
    public static final class_10149 field_53930 = new class_10149();

    private class_10149() {
    }
}
