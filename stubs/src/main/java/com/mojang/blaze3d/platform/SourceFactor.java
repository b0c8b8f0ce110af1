// Stand-in for Minecraft's SourceFactor (not Minecraft's code): the constants used.
package com.mojang.blaze3d.platform;

public enum SourceFactor {
    ONE, SRC_ALPHA, DST_ALPHA, ONE_MINUS_DST_COLOR
}
