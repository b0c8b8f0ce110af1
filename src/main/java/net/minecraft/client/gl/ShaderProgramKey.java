package net.minecraft.client.gl;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_10149;
import net.minecraft.class_2960;

/**
 * Names one of Soup's own shader programs. LegacyShaderProgram caches programs by the id alone.
 */
public record ShaderProgramKey(class_2960 id, VertexFormat format, class_10149 defines) {
}
