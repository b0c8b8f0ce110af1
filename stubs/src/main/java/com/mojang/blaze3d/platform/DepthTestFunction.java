// Stand-in for Minecraft's DepthTestFunction (not Minecraft's code): the constants used.
package com.mojang.blaze3d.platform;

public enum DepthTestFunction {
    NO_DEPTH_TEST, LEQUAL_DEPTH_TEST
}
