// Stand-in for Minecraft's VertexFormatElement (not Minecraft's code).
package com.mojang.blaze3d.vertex;

/**
 * Minecraft's class registers each element by id and throws on a reused id; these constants are
 * plain records and nothing is checked.
 */
public record VertexFormatElement(int id, int index, Type type, Usage usage, int count) {
    public static final VertexFormatElement POSITION = new VertexFormatElement(0, 0, Type.FLOAT, Usage.POSITION, 3);
    public static final VertexFormatElement COLOR = new VertexFormatElement(1, 0, Type.UBYTE, Usage.COLOR, 4);
    public static final VertexFormatElement UV0 = new VertexFormatElement(2, 0, Type.FLOAT, Usage.UV, 2);
    public static final VertexFormatElement NORMAL = new VertexFormatElement(3, 0, Type.BYTE, Usage.NORMAL, 3);
    public static final VertexFormatElement LINE_WIDTH = new VertexFormatElement(4, 0, Type.FLOAT, Usage.GENERIC, 1);
    /** One more than the highest element id. */
    static final int ID_COUNT = 5;

    public int byteSize() {
        return type.size * count;
    }

    public enum Type {
        FLOAT(4), UBYTE(1), BYTE(1), USHORT(2), SHORT(2), UINT(4), INT(4);

        private final int size;

        Type(int size) {
            this.size = size;
        }
    }

    public enum Usage {
        POSITION, NORMAL, COLOR, UV, GENERIC
    }
}
