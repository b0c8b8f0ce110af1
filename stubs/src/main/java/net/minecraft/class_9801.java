// Stand-in for Minecraft's BuiltBuffer (not Minecraft's code): the vertex bytes and how to draw them.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;

public class class_9801 implements AutoCloseable {
    private final ByteBuffer vertices;
    private final class_4574 parameters;
    private boolean closed;

    class_9801(ByteBuffer vertices, class_4574 parameters) {
        this.vertices = vertices;
        this.parameters = parameters;
    }

    public class_4574 method_60822() {
        return parameters;
    }

    public ByteBuffer method_60818() {
        return vertices;
    }

    /**
     * Closing only sets a flag here and the vertex bytes stay readable, unlike Minecraft's
     * BuiltBuffer, which frees them.
     */
    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public record class_4574(VertexFormat comp_749, int comp_750, int comp_751, VertexFormat.class_5596 comp_752) {
    }
}
