/*
 * Draws a filled vertex buffer, with an optional texture, by one of two paths chosen by the static
 * worldPass flag. When the flag is set, draw reads the buffer's vertex format and mode, picks a
 * cached class_1921 layer whose RenderPipeline has matching shaders, blend and depth settings, and
 * hands the buffer to it. When the flag is clear, it sets GL blend, depth and cull state by hand,
 * then draws through LegacyShaderProgram and RawShaderDraw. Pipelines and layers are built on
 * first request and kept in static maps, so each distinct combination is built only once.
 */
package mineza.soup.base.util.render.compat;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_10149;
import net.minecraft.class_10789;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_9801;
import net.minecraft.client.gl.ShaderProgramKey;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;

/**
 * Resolves raw SoupAPI drawing requests to cached pipelines.
 *
 * <p>The legacy color, textured quad and line formats map directly to Minecraft's
 * built-in position-color, position-texture(-color) and line shaders.</p>
 */
public final class LegacyRenderLayers {
    /**
     * Blend choices shared by both paths. blendFunction maps each one to a pipeline BlendFunction
     * and applyBlend maps it to GL factors, so a new constant needs a case in both switches.
     */
    public enum BlendMode {
        TRANSLUCENT,
        ADDITIVE,
        SCREEN,
        CONSTANT_ALPHA,
        DESTINATION_ALPHA,
        INVERT
    }

    /**
     * Color becomes src×srcAlpha + dst, and alpha keeps the source value because its factors are
     * ONE and ZERO. Example: source red 0.5 at alpha 0.4 over destination red 0.3 gives 0.2 + 0.3
     * = 0.5.
     */
    private static final BlendFunction LEGACY_ADDITIVE =
            new BlendFunction(SourceFactor.SRC_ALPHA, DestFactor.ONE, SourceFactor.ONE, DestFactor.ZERO);
    /**
     * Color becomes src + dst×(1 − src), which can only brighten. Source 0.5 over destination 0.5
     * gives 0.5 + 0.25 = 0.75.
     */
    private static final BlendFunction LEGACY_SCREEN =
            new BlendFunction(SourceFactor.ONE, DestFactor.ONE_MINUS_SRC_COLOR, SourceFactor.ONE, DestFactor.ZERO);
    /**
     * The destination weight comes from the alpha of the GL blend constant color, not from any
     * vertex value.
     */
    private static final BlendFunction LEGACY_CONSTANT_ALPHA =
            new BlendFunction(SourceFactor.SRC_ALPHA, DestFactor.ONE_MINUS_CONSTANT_ALPHA,
                    SourceFactor.ONE, DestFactor.ZERO);
    /**
     * The source is weighted by the alpha already in the target and the destination by its
     * complement. With destination alpha 0.25, source 0.8 over destination 0.4 gives 0.2 + 0.3 =
     * 0.5.
     */
    private static final BlendFunction LEGACY_DESTINATION_ALPHA =
            new BlendFunction(SourceFactor.DST_ALPHA, DestFactor.ONE_MINUS_DST_ALPHA, SourceFactor.ONE, DestFactor.ZERO);
    /**
     * Color becomes src×(1 − dst) + dst×(1 − src). A white source over destination 0.25 gives 0.75
     * + 0 = 0.75, the inverse of the destination.
     */
    private static final BlendFunction LEGACY_INVERT =
            new BlendFunction(SourceFactor.ONE_MINUS_DST_COLOR, DestFactor.ONE_MINUS_SRC_COLOR,
                    SourceFactor.ONE, DestFactor.ZERO);

    /**
     * The caches are keyed by records, so keys with equal field values reuse one entry. Entries
     * are created on first request and never removed here.
     */
    private static final Map<ColorPipelineKey, class_1921> COLOR_LAYERS = new HashMap<>();
    /**
     * Pipelines here are shared across textures, and TEXTURED_LAYERS adds one layer per texture on
     * top of each pipeline.
     */
    private static final Map<TexturePipelineKey, RenderPipeline> TEXTURE_PIPELINES = new HashMap<>();
    private static final Map<TexturedLayerKey, class_1921> TEXTURED_LAYERS = new HashMap<>();
    private static final Map<LinePipelineKey, class_1921> LINE_LAYERS = new HashMap<>();
    /**
     * Used on the GUI path. LegacyShaderProgram turns "core/soup_texture" into the resources
     * soup_texture.vsh and soup_texture.fsh under /assets/minecraft/shaders/core/.
     */
    private static final ShaderProgramKey IMMEDIATE_TEXTURE_SHADER = new ShaderProgramKey(
            class_2960.method_60655("minecraft", "core/soup_texture"),
            class_290.field_1575, class_10149.field_53930);
    private static final ShaderProgramKey IMMEDIATE_COLOR_SHADER = new ShaderProgramKey(
            class_2960.method_60655("minecraft", "core/soup_position_color"),
            class_290.field_1576, class_10149.field_53930);

    /**
     * Stays as last set until setWorldPass is called again. Every draw call reads it to choose
     * cached layers (true) or direct GL drawing (false).
     */
    private static boolean worldPass;

    private LegacyRenderLayers() {
    }

    public static void setWorldPass(boolean value) { worldPass = value; }

    /**
     * These accessors go through the same keyed caches as resolve, so they return the very layers
     * resolve would pick. The invert variants are built with depth testing off.
     */
    public static class_1921 colorTriangles() {
        return colorLayer(VertexFormat.class_5596.field_27379, BlendMode.TRANSLUCENT, true);
    }

    public static class_1921 colorQuads() {
        return colorLayer(VertexFormat.class_5596.field_27382, BlendMode.TRANSLUCENT, true);
    }

    public static class_1921 colorQuadsInvert() {
        return colorLayer(VertexFormat.class_5596.field_27382, BlendMode.INVERT, false);
    }

    public static class_1921 colorTrianglesInvert() {
        return colorLayer(VertexFormat.class_5596.field_27379, BlendMode.INVERT, false);
    }

    /**
     * Always uses the vertex-colored textured pipeline, the one resolve picks for the field_1575
     * format.
     */
    public static class_1921 texturedQuads(class_2960 texture) {
        return texturedLayer(texture, true, BlendMode.TRANSLUCENT, true);
    }

    /**
     * Built with format field_63455, so its pipeline name ends in "_width" and stays apart from
     * any field_29337 line layer.
     */
    public static class_1921 lines() {
        return lineLayer(class_290.field_63455, VertexFormat.class_5596.field_29344,
                BlendMode.TRANSLUCENT, true);
    }

    /**
     * Same result as the three-argument overload with additiveBlend false: translucent blending
     * with depth testing.
     */
    public static void draw(class_9801 buffer, class_2960 texture) {
        draw(buffer, texture, BlendMode.TRANSLUCENT, true);
    }

    public static void draw(class_9801 buffer, class_2960 texture, boolean additiveBlend) {
        draw(buffer, texture, additiveBlend ? BlendMode.ADDITIVE : BlendMode.TRANSLUCENT, true);
    }

    /**
     * A null buffer is ignored. On the world path the buffer is closed in finally even when no
     * layer matches or the draw throws, so callers must not reuse it. The GUI path does not use
     * depthTest.
     */
    public static void draw(class_9801 buffer, class_2960 texture,
                            BlendMode blendMode, boolean depthTest) {
        if (buffer == null) return;
        if (worldPass) {
            try {
                // A null layer means the format and mode pair is unsupported, and the buffer is
                // then only closed.
                class_1921 layer = resolve(buffer, texture, blendMode, depthTest);
                if (layer != null) layer.method_60895(buffer);
            } finally {
                buffer.close();
            }
        } else {
            drawImmediateGui(buffer, texture, blendMode);
        }
    }

    /**
     * Direct GUI path: binds Soup's own shader program and draws the buffer
     * immediately instead of going through a RenderPipeline.
     */
    private static void drawImmediateGui(class_9801 buffer, class_2960 texture,
                                         BlendMode blendMode) {
        // Only the vertex format chooses the shader here. Unlike resolve, the draw mode is not
        // checked.
        class_9801.class_4574 params = buffer.method_60822();
        VertexFormat format = params.comp_749();
        boolean textured = format == class_290.field_1575 || format == class_290.field_1585;
        ShaderProgramKey shaderKey;
        if (textured) {
            shaderKey = IMMEDIATE_TEXTURE_SHADER;
        } else if (format == class_290.field_1576
                || format == class_290.field_29337
                || format == class_290.field_63455) {
            shaderKey = IMMEDIATE_COLOR_SHADER;
        } else {
            buffer.close();
            return;
        }

        // The texture goes to unit 0, matching the Sampler0 value of 0 that LegacyShaderProgram
        // sets. A null texture leaves whatever is already bound there.
        if (textured && texture != null) GLCompat.setShaderTexture(0, texture);
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        GlStateManager._enableBlend();
        applyBlend(blendMode);
        // Depth testing and face culling are turned off for every GUI draw, so quads of either
        // winding stay visible.
        GlStateManager._disableDepthTest();
        GlStateManager._disableCull();
        // Binding must come after the state setup. bind reads the current GLCompat shader color
        // into ColorModulator, and the attribute lookup below queries the program that bind makes
        // current.
        LegacyShaderProgram.bind(shaderKey);
        // The position-texture format carries no color attribute, so supply a
        // constant opaque white for the shader's Color input.
        if (format == class_290.field_1585) {
            int program = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
            int colorLocation = GL20.glGetAttribLocation(program, "Color");
            if (colorLocation >= 0) GL20.glVertexAttrib4f(colorLocation, 1f, 1f, 1f, 1f);
        }
        RawShaderDraw.draw(buffer);
    }

    /**
     * Must match blendFunction case by case. TRANSLUCENT here is straight-alpha blending, with
     * alpha also weighted by one minus source alpha; the other five use the same factors as the
     * LEGACY_* constants.
     */
    private static void applyBlend(BlendMode mode) {
        switch (mode) {
            case TRANSLUCENT -> GlStateManager._blendFuncSeparate(
                    GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
            case ADDITIVE -> GlStateManager._blendFuncSeparate(
                    GL11.GL_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ONE, GL11.GL_ZERO);
            case SCREEN -> GlStateManager._blendFuncSeparate(
                    GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_COLOR, GL11.GL_ONE, GL11.GL_ZERO);
            case CONSTANT_ALPHA -> GlStateManager._blendFuncSeparate(
                    GL11.GL_SRC_ALPHA, GL14.GL_ONE_MINUS_CONSTANT_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
            case DESTINATION_ALPHA -> GlStateManager._blendFuncSeparate(
                    GL11.GL_DST_ALPHA, GL11.GL_ONE_MINUS_DST_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
            case INVERT -> GlStateManager._blendFuncSeparate(
                    GL11.GL_ONE_MINUS_DST_COLOR, GL11.GL_ONE_MINUS_SRC_COLOR, GL11.GL_ONE, GL11.GL_ZERO);
        }
    }

    /**
     * Returns null for any format and mode pair outside the cases below. The textured formats need
     * a non-null texture and mode field_27382; otherwise they match none of the later checks and
     * also yield null.
     */
    private static class_1921 resolve(class_9801 buffer, class_2960 texture,
                                      BlendMode blendMode, boolean depthTest) {
        class_9801.class_4574 params = buffer.method_60822();
        VertexFormat format = params.comp_749();
        VertexFormat.class_5596 mode = params.comp_752();

        if (format == class_290.field_1575 && texture != null
                && mode == VertexFormat.class_5596.field_27382) {
            return texturedLayer(texture, true, blendMode, depthTest);
        }
        if (format == class_290.field_1585 && texture != null
                && mode == VertexFormat.class_5596.field_27382) {
            return texturedLayer(texture, false, blendMode, depthTest);
        }
        // The layer is keyed by the mode itself, so each of the seven listed modes gets its own
        // pipeline.
        if (format == class_290.field_1576) {
            return switch (mode) {
                case field_27382, field_27379, field_27380, field_27381,
                     field_27377, field_29344, field_29345 ->
                        colorLayer(mode, blendMode, depthTest);
                default -> null;
            };
        }
        // The format is part of the key, so the same mode used with each of the two line formats
        // gives two pipelines.
        if (format == class_290.field_63455 || format == class_290.field_29337) {
            if (mode == VertexFormat.class_5596.field_27377
                    || mode == VertexFormat.class_5596.field_29344
                    || mode == VertexFormat.class_5596.field_29345) {
                return lineLayer(format, mode, blendMode, depthTest);
            }
            return null;
        }

        return null;
    }

    /**
     * Builds only on a cache miss. Depth writing is off, so these draws leave the depth buffer
     * unchanged for what is drawn after them.
     */
    private static class_1921 colorLayer(VertexFormat.class_5596 drawMode,
                                         BlendMode blendMode, boolean depthTest) {
        ColorPipelineKey key = new ColorPipelineKey(drawMode, blendMode, depthTest);
        return COLOR_LAYERS.computeIfAbsent(key, ignored -> {
            // Example: BlendMode.ADDITIVE with depthTest false gives the location
            // "soupapi/legacy_color_" plus the lowercased mode name plus "_additive_nodepth".
            String suffix = suffix(drawMode, blendMode, depthTest);
            RenderPipeline pipeline = RenderPipeline.builder()
                    .withLocation("soupapi/legacy_color_" + suffix)
                    .withVertexShader("core/position_color")
                    .withFragmentShader("core/position_color")
                    .withUniform("DynamicTransforms", class_10789.field_60031)
                    .withBlend(blendFunction(blendMode))
                    .withDepthTestFunction(depthFunction(depthTest))
                    .withDepthWrite(false)
                    .withCull(false)
                    .withVertexFormat(class_290.field_1576, drawMode)
                    .build();
            return class_1921.method_75940("soupapi_legacy_color_" + suffix,
                    class_12247.method_75927(pipeline).method_75937()
                            .method_75929(8192).method_75938());
        });
    }

    /**
     * Two-level cache. The pipeline depends only on vertexColor, blend and depth, while the layer
     * also binds the texture to Sampler0. Ten textures with one setting therefore share one
     * pipeline and get ten layers.
     */
    private static class_1921 texturedLayer(class_2960 texture, boolean vertexColor,
                                            BlendMode blendMode, boolean depthTest) {
        TexturePipelineKey pipelineKey = new TexturePipelineKey(vertexColor, blendMode, depthTest);
        RenderPipeline pipeline = TEXTURE_PIPELINES.computeIfAbsent(pipelineKey, ignored -> {
            // Example: vertexColor true, SCREEN and depth testing give the suffix
            // "color_screen_depth" and the location "soupapi/legacy_texture_color_screen_depth".
            String suffix = (vertexColor ? "color_" : "plain_")
                    + blendMode.name().toLowerCase(Locale.ROOT)
                    + (depthTest ? "_depth" : "_nodepth");
            return RenderPipeline.builder()
                    .withLocation("soupapi/legacy_texture_" + suffix)
                    .withVertexShader(vertexColor ? "core/position_tex_color" : "core/position_tex")
                    .withFragmentShader(vertexColor ? "core/position_tex_color" : "core/position_tex")
                    .withUniform("DynamicTransforms", class_10789.field_60031)
                    .withSampler("Sampler0")
                    .withBlend(blendFunction(blendMode))
                    .withDepthTestFunction(depthFunction(depthTest))
                    .withDepthWrite(false)
                    .withCull(false)
                    .withVertexFormat(vertexColor ? class_290.field_1575 : class_290.field_1585,
                            VertexFormat.class_5596.field_27382)
                    .build();
        });
        TexturedLayerKey layerKey = new TexturedLayerKey(texture, pipelineKey);
        return TEXTURED_LAYERS.computeIfAbsent(layerKey, ignored -> {
            String name = "soupapi_legacy_texture_"
                    + (vertexColor ? "color" : "plain") + "_"
                    + blendMode.name().toLowerCase(Locale.ROOT)
                    + (depthTest ? "_depth" : "_nodepth");
            return class_1921.method_75940(name,
                    class_12247.method_75927(pipeline).method_75934("Sampler0", texture)
                            .method_75937().method_75929(4096).method_75938());
        });
    }

    /**
     * The suffix gains "_width" for field_63455 and "_normal" for any other format, so the two
     * line formats get pipelines at distinct locations.
     */
    private static class_1921 lineLayer(VertexFormat format, VertexFormat.class_5596 drawMode,
                                        BlendMode blendMode, boolean depthTest) {
        LinePipelineKey key = new LinePipelineKey(format, drawMode, blendMode, depthTest);
        return LINE_LAYERS.computeIfAbsent(key, ignored -> {
            String suffix = suffix(drawMode, blendMode, depthTest)
                    + (format == class_290.field_63455 ? "_width" : "_normal");
            RenderPipeline pipeline = RenderPipeline.builder()
                    .withLocation("soupapi/legacy_lines_" + suffix)
                    .withVertexShader("core/rendertype_lines")
                    .withFragmentShader("core/rendertype_lines")
                    .withUniform("DynamicTransforms", class_10789.field_60031)
                    .withBlend(blendFunction(blendMode))
                    .withDepthTestFunction(depthFunction(depthTest))
                    .withDepthWrite(false)
                    .withCull(false)
                    .withVertexFormat(format, drawMode)
                    .build();
            return class_1921.method_75940("soupapi_legacy_lines_" + suffix,
                    class_12247.method_75927(pipeline).method_75937()
                            .method_75929(4096).method_75938());
        });
    }

    /**
     * Pipeline counterpart of applyBlend. The switch expression has no default, so a new BlendMode
     * will not compile until it is handled here.
     */
    private static BlendFunction blendFunction(BlendMode mode) {
        return switch (mode) {
            case TRANSLUCENT -> BlendFunction.TRANSLUCENT;
            case ADDITIVE -> LEGACY_ADDITIVE;
            case SCREEN -> LEGACY_SCREEN;
            case CONSTANT_ALPHA -> LEGACY_CONSTANT_ALPHA;
            case DESTINATION_ALPHA -> LEGACY_DESTINATION_ALPHA;
            case INVERT -> LEGACY_INVERT;
        };
    }

    /**
     * LEQUAL still draws a fragment whose depth equals the stored value, so shapes laid exactly
     * onto existing geometry are not rejected.
     */
    private static DepthTestFunction depthFunction(boolean depthTest) {
        return depthTest ? DepthTestFunction.LEQUAL_DEPTH_TEST : DepthTestFunction.NO_DEPTH_TEST;
    }

    private static String suffix(VertexFormat.class_5596 mode, BlendMode blendMode, boolean depthTest) {
        return mode.name().toLowerCase(Locale.ROOT) + "_"
                + blendMode.name().toLowerCase(Locale.ROOT)
                + (depthTest ? "_depth" : "_nodepth");
    }

    /**
     * Records give value-based equals and hashCode, which the HashMap caches rely on. Any input
     * that changes the built pipeline must be a component of the key.
     */
    private record ColorPipelineKey(VertexFormat.class_5596 drawMode,
                                    BlendMode blendMode, boolean depthTest) {
    }

    private record TexturePipelineKey(boolean vertexColor, BlendMode blendMode,
                                      boolean depthTest) {
    }

    /**
     * Pairs the texture with the pipeline settings, so two different textures with equal settings
     * become separate layers.
     */
    private record TexturedLayerKey(class_2960 texture, TexturePipelineKey pipelineKey) {
    }

    private record LinePipelineKey(VertexFormat format, VertexFormat.class_5596 drawMode,
                                   BlendMode blendMode, boolean depthTest) {
    }
}
