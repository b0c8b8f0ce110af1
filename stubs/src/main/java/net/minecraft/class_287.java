// Stand-in for Minecraft's BufferBuilder (not Minecraft's code): writes each vertex's elements at
// the offsets its format gives.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.lwjgl.BufferUtils;

public class class_287 {
    private final VertexFormat.class_5596 mode;
    private final VertexFormat format;
    private ByteBuffer data = ByteBuffer.allocate(256).order(ByteOrder.nativeOrder());
    private int vertexCount;
    private int vertexStart;

    class_287(VertexFormat.class_5596 mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    /**
     * Minecraft's builder throws when a vertex starts before every element of the previous vertex
     * is filled; here an element left unset stays zero.
     */
    public class_287 method_22912(float x, float y, float z) {
        vertexStart = vertexCount++ * format.getVertexSize();
        if (vertexStart + format.getVertexSize() > data.capacity()) {
            ByteBuffer grown = ByteBuffer.allocate(data.capacity() * 2).order(ByteOrder.nativeOrder());
            data = grown.put(data.array());
        }
        return putFloats(VertexFormatElement.POSITION, x, y, z);
    }

    public class_287 method_22915(float red, float green, float blue, float alpha) {
        int offset = offset(VertexFormatElement.COLOR);
        if (offset >= 0) {
            float[] values = {red, green, blue, alpha};
            // Rounds, so 0.5 gives 128, whereas Minecraft's float colour call truncates with an
            // int cast and gives 127.
            for (int i = 0; i < 4; i++) data.put(offset + i, (byte) Math.round(values[i] * 255f));
        }
        return this;
    }

    public class_287 method_22913(float u, float v) {
        return putFloats(VertexFormatElement.UV0, u, v);
    }

    public class_287 method_22914(float x, float y, float z) {
        int offset = offset(VertexFormatElement.NORMAL);
        if (offset >= 0) {
            data.put(offset, (byte) (x * 127f)).put(offset + 1, (byte) (y * 127f)).put(offset + 2, (byte) (z * 127f));
        }
        return this;
    }

    public class_9801 method_60800() {
        if (vertexCount == 0) throw new IllegalStateException("BufferBuilder was empty");
        ByteBuffer vertices = BufferUtils.createByteBuffer(vertexCount * format.getVertexSize());
        vertices.put(0, data, 0, vertices.capacity());
        int indexCount = mode == VertexFormat.class_5596.field_27382 ? vertexCount / 4 * 6 : vertexCount;
        return new class_9801(vertices, new class_9801.class_4574(format, vertexCount, indexCount, mode));
    }

    private class_287 putFloats(VertexFormatElement element, float... values) {
        int offset = offset(element);
        if (offset >= 0) {
            for (int i = 0; i < values.length; i++) data.putFloat(offset + 4 * i, values[i]);
        }
        return this;
    }

    /** Where the element lies in the current vertex, or -1 when the format has none. */
    private int offset(VertexFormatElement element) {
        int offset = format.getOffsetsByElement()[element.id()];
        return offset < 0 ? -1 : vertexStart + offset;
    }
}
