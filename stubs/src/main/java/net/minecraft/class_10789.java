// Stand-in for Minecraft's UniformType (not Minecraft's code).
package net.minecraft;

public enum class_10789 {
    field_60031
}
