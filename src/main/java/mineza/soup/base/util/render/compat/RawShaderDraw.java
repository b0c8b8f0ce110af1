/*
 * Draws a finished vertex buffer with whatever GL program is current, using a vertex array, vertex
 * buffer and quad index buffer that live in static fields and are created on the first draw. draw
 * makes sure a framebuffer is bound, uploads the vertex bytes, links each format element to a
 * shader attribute by name and issues the call that fits the draw mode. It then restores the
 * previous vertex array, array buffer and framebuffer, closes the buffer and calls
 * LegacyShaderProgram.restoreEngineProgram. shutdown deletes the GL objects so the next draw makes
 * new ones; all calls issue GL commands and belong on the render thread.
 */
package mineza.soup.base.util.render.compat;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.nio.IntBuffer;
import java.util.List;

import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_310;
import net.minecraft.class_9801;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

public final class RawShaderDraw {
    private static int vertexArray;
    private static int vertexBuffer;
    private static int indexBuffer;
    /**
     * Number of quads the index buffer holds indices for; 0 when it has not been filled or was
     * deleted.
     */
    private static int indexedQuadCapacity;

    private RawShaderDraw() {
    }

    /**
     * A null buffer is ignored; otherwise the buffer is closed in the finally block even when
     * drawing throws, so callers must not use it afterwards.
     */
    public static void draw(class_9801 buffer) {
        if (buffer == null) {
            return;
        }

        RenderSystem.assertOnRenderThread();
        RawFramebuffer.Binding mainTarget = null;
        // Only when RawFramebuffer's own framebuffer is not already the draw target does this bind
        // the target returned by client.method_1522(), and its Binding restores the earlier
        // bindings in the finally block.
        if (!RawFramebuffer.hasManagedBinding()) {
            class_310 client = class_310.method_1551();
            if (client != null && client.method_1522() != null) {
                mainTarget = RawFramebuffer.bind(client.method_1522());
            }
        }
        // Saved before ensureBuffers and the binds below so the finally block can put the caller's
        // vertex array and array buffer back.
        int previousVertexArray = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int previousArrayBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
        try {
            ensureBuffers();
            GL30.glBindVertexArray(vertexArray);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vertexBuffer);
            // Replaces the buffer's whole storage with this draw's bytes on every call.
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer.method_60818(), GL15.GL_STREAM_DRAW);

            class_9801.class_4574 parameters = buffer.method_60822();
            // Must follow both binds above, because glVertexAttribPointer records the bound array
            // buffer into the bound vertex array.
            configureAttributes(parameters.comp_749());
            drawArrays(parameters.comp_752(), parameters.comp_750());
        } finally {
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, previousArrayBuffer);
            GL30.glBindVertexArray(previousVertexArray);
            buffer.close();
            if (mainTarget != null) {
                mainTarget.close();
            }
            LegacyShaderProgram.restoreEngineProgram();
        }
    }

    /**
     * Deletes and zeroes each object so ensureBuffers recreates it later; the quad capacity is
     * reset with the index buffer so its indices are rebuilt too.
     */
    public static void shutdown() {
        if (vertexBuffer != 0) {
            GL15.glDeleteBuffers(vertexBuffer);
            vertexBuffer = 0;
        }
        if (indexBuffer != 0) {
            GL15.glDeleteBuffers(indexBuffer);
            indexBuffer = 0;
            indexedQuadCapacity = 0;
        }
        if (vertexArray != 0) {
            GL30.glDeleteVertexArrays(vertexArray);
            vertexArray = 0;
        }
    }

    /**
     * Submits four positions spanning -1 to 1 on x and y in the mode that drawArrays handles as
     * indexed quads, giving one quad of two triangles.
     */
    public static void drawFullscreenPosition() {
        class_287 builder = class_289.method_1348().method_60827(VertexFormat.class_5596.field_27382, class_290.field_1592);
        builder.method_22912(-1.0F, -1.0F, 0.0F);
        builder.method_22912(1.0F, -1.0F, 0.0F);
        builder.method_22912(1.0F, 1.0F, 0.0F);
        builder.method_22912(-1.0F, 1.0F, 0.0F);
        draw(builder.method_60800());
    }

    /**
     * Checks each name on its own, so any object that is still 0 gets created while existing ones
     * are kept.
     */
    private static void ensureBuffers() {
        if (vertexArray == 0) {
            vertexArray = GL30.glGenVertexArrays();
        }
        if (vertexBuffer == 0) {
            vertexBuffer = GL15.glGenBuffers();
        }
        if (indexBuffer == 0) {
            indexBuffer = GL15.glGenBuffers();
        }
    }

    private static void configureAttributes(VertexFormat format) {
        List<VertexFormatElement> elements = format.getElements();
        List<String> names = format.getElementAttributeNames();
        int stride = format.getVertexSize();
        int[] offsets = format.getOffsetsByElement();

        // Disables locations 0 to 15 first so attributes enabled for a previous format do not stay
        // on and read from this buffer.
        for (int location = 0; location < 16; location++) {
            GL20.glDisableVertexAttribArray(location);
        }

        // Elements with no matching attribute are skipped; the stride is the full vertex size and
        // each offset comes from the format by element id.
        for (int index = 0; index < elements.size(); index++) {
            VertexFormatElement element = elements.get(index);
            String name = names.get(index);
            int location = resolveAttributeLocation(element, name);
            if (location < 0) {
                continue;
            }
            GL20.glEnableVertexAttribArray(location);
            GL20.glVertexAttribPointer(
                    location,
                    element.count(),
                    toGlType(element.type()),
                    shouldNormalize(element),
                    stride,
                    offsets[element.id()]
            );
        }
    }

    /**
     * Looks up the element's own attribute name in the current program; only when that fails do UV
     * index 0, POSITION and COLOR fall back to TexCoord, Position and Color, and anything else or
     * a failed fallback gives -1.
     */
    private static int resolveAttributeLocation(VertexFormatElement element, String name) {
        int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int location = GL20.glGetAttribLocation(program, name);
        if (location >= 0) {
            return location;
        }
        if (element.usage() == VertexFormatElement.Usage.UV && element.index() == 0) {
            return GL20.glGetAttribLocation(program, "TexCoord");
        }
        if (element.usage() == VertexFormatElement.Usage.POSITION) {
            return GL20.glGetAttribLocation(program, "Position");
        }
        if (element.usage() == VertexFormatElement.Usage.COLOR) {
            return GL20.glGetAttribLocation(program, "Color");
        }
        return -1;
    }

    /**
     * field_27382 draws indexed triangles, six indices per four vertices: 10 vertices make 2 quads
     * and 12 indices, and the last 2 vertices are not drawn. field_27377 and field_29344 both draw
     * GL_LINES, and a mode not listed draws nothing.
     */
    private static void drawArrays(VertexFormat.class_5596 mode, int vertexCount) {
        switch (mode) {
            case field_27382:
                int quadCount = vertexCount / 4;
                ensureQuadIndices(quadCount);
                // The element array binding is stored in the bound vertex array, here the class's
                // own, so the caller's vertex array keeps its index buffer.
                GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
                GL11.glDrawElements(GL11.GL_TRIANGLES, quadCount * 6, GL11.GL_UNSIGNED_INT, 0L);
                break;
            case field_27379:
                GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, vertexCount);
                break;
            case field_27380:
                GL11.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, vertexCount);
                break;
            case field_27381:
                GL11.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, vertexCount);
                break;
            case field_27377:
            case field_29344:
                GL11.glDrawArrays(GL11.GL_LINES, 0, vertexCount);
                break;
            case field_29345:
                GL11.glDrawArrays(GL11.GL_LINE_STRIP, 0, vertexCount);
                break;
            case field_63316:
                GL11.glDrawArrays(GL11.GL_POINTS, 0, vertexCount);
                break;
        }
    }

    /**
     * Grows to the largest of the need, 16 and twice the old capacity: from 0, a need of 1 gives
     * 16; from 16, a need of 20 gives 32; from 32, a need of 100 gives 100.
     */
    private static void ensureQuadIndices(int quadCount) {
        if (quadCount <= indexedQuadCapacity) {
            return;
        }

        int newCapacity = Math.max(quadCount, Math.max(16, indexedQuadCapacity * 2));
        IntBuffer indices = MemoryUtil.memAllocInt(newCapacity * 6);
        try {
            // Quad q uses vertices 4q to 4q+3 as the triangles (4q, 4q+1, 4q+2) and (4q, 4q+2,
            // 4q+3).
            for (int quad = 0; quad < newCapacity; quad++) {
                int base = quad * 4;
                indices.put(base).put(base + 1).put(base + 2);
                indices.put(base).put(base + 2).put(base + 3);
            }
            // Sets the limit to the written count so exactly newCapacity * 6 ints are uploaded.
            indices.flip();
            GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
            GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indices, GL15.GL_STATIC_DRAW);
            // Capacity is updated only after the upload succeeds; the native buffer is freed in
            // finally because glBufferData has already copied its contents.
            indexedQuadCapacity = newCapacity;
        } finally {
            MemoryUtil.memFree(indices);
        }
    }

    private static int toGlType(VertexFormatElement.Type type) {
        return switch (type) {
            case FLOAT -> GL11.GL_FLOAT;
            case UBYTE -> GL11.GL_UNSIGNED_BYTE;
            case BYTE -> GL11.GL_BYTE;
            case USHORT -> GL11.GL_UNSIGNED_SHORT;
            case SHORT -> GL11.GL_SHORT;
            case UINT -> GL11.GL_UNSIGNED_INT;
            case INT -> GL11.GL_INT;
        };
    }

    /**
     * COLOR and NORMAL integer components are mapped into the normalized range, while GL ignores
     * the flag for FLOAT data.
     */
    private static boolean shouldNormalize(VertexFormatElement element) {
        return element.usage() == VertexFormatElement.Usage.COLOR
                || element.usage() == VertexFormatElement.Usage.NORMAL;
    }
}
