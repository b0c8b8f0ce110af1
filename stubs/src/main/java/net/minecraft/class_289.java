// Stand-in for Minecraft's Tessellator (not Minecraft's code).
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

public class class_289 {
    private static final class_289 INSTANCE = new class_289();

    public static class_289 method_1348() {
        return INSTANCE;
    }

    /**
     * Unlike Minecraft's Tessellator, passes the new builder no shared memory allocator.
     */
    public class_287 method_60827(VertexFormat.class_5596 mode, VertexFormat format) {
        return new class_287(mode, format);
    }
}
