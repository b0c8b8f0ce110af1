// Stand-in for Minecraft's DestFactor (not Minecraft's code): the constants used.
package com.mojang.blaze3d.platform;

public enum DestFactor {
    ZERO, ONE, ONE_MINUS_SRC_ALPHA, ONE_MINUS_SRC_COLOR, ONE_MINUS_DST_ALPHA, ONE_MINUS_CONSTANT_ALPHA
}
