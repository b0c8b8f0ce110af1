// Stand-in for Minecraft's VertexFormat (not Minecraft's code): elements laid out one after
// another, each with its attribute name.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;
import java.util.List;

public class VertexFormat {
    private final List<VertexFormatElement> elements;
    private final List<String> names;
    private final int[] offsetsByElement = new int[VertexFormatElement.ID_COUNT];
    private final int vertexSize;

    public VertexFormat(List<VertexFormatElement> elements, List<String> names) {
        this.elements = elements;
        this.names = names;
        Arrays.fill(offsetsByElement, -1);
        int offset = 0;
        for (VertexFormatElement element : elements) {
            offsetsByElement[element.id()] = offset;
            offset += element.byteSize();
        }
        vertexSize = offset;
    }

    public List<VertexFormatElement> getElements() {
        return elements;
    }

    public List<String> getElementAttributeNames() {
        return names;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    public int[] getOffsetsByElement() {
        return offsetsByElement;
    }

    /** Draw modes: lines, debug lines, debug line strip, triangles, strip, fan, quads, points. */
    public enum class_5596 {
        field_27377, field_29344, field_29345, field_27379, field_27380, field_27381, field_27382, field_63316
    }
}
