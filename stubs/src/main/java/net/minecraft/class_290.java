// Stand-in for Minecraft's VertexFormats (not Minecraft's code): the formats the project uses.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.util.List;

public final class class_290 {
    public static final VertexFormat field_1592 = new VertexFormat(
            List.of(VertexFormatElement.POSITION), List.of("Position"));
    public static final VertexFormat field_1576 = new VertexFormat(
            List.of(VertexFormatElement.POSITION, VertexFormatElement.COLOR), List.of("Position", "Color"));
    public static final VertexFormat field_1585 = new VertexFormat(
            List.of(VertexFormatElement.POSITION, VertexFormatElement.UV0), List.of("Position", "UV0"));
    public static final VertexFormat field_1575 = new VertexFormat(
            List.of(VertexFormatElement.POSITION, VertexFormatElement.UV0, VertexFormatElement.COLOR),
            List.of("Position", "UV0", "Color"));
    public static final VertexFormat field_29337 = new VertexFormat(
            List.of(VertexFormatElement.POSITION, VertexFormatElement.COLOR, VertexFormatElement.NORMAL),
            List.of("Position", "Color", "Normal"));
    public static final VertexFormat field_63455 = new VertexFormat(
            List.of(VertexFormatElement.POSITION, VertexFormatElement.COLOR, VertexFormatElement.NORMAL,
                    VertexFormatElement.LINE_WIDTH),
            List.of("Position", "Color", "Normal", "LineWidth"));

    private class_290() {
    }
}
