// Stand-in for Minecraft's RenderPipeline (not Minecraft's code): holds what a caller reads back;
// the rest of the builder's settings are taken and not kept.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_10789;

public class RenderPipeline {
    private String vertexShader;
    private BlendFunction blendFunction;
    private DepthTestFunction depthTestFunction;
    private VertexFormat vertexFormat;
    private VertexFormat.class_5596 vertexFormatMode;

    public static Builder builder() {
        return new Builder();
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public BlendFunction getBlendFunction() {
        return blendFunction;
    }

    public DepthTestFunction getDepthTestFunction() {
        return depthTestFunction;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    public VertexFormat.class_5596 getVertexFormatMode() {
        return vertexFormatMode;
    }

    public static class Builder {
        private final RenderPipeline pipeline = new RenderPipeline();

        /**
         * Minecraft's builder keeps the location, fragment shader, uniforms, samplers, depth write
         * and cull for the built pipeline; this builder drops all of them, so none can be read
         * back.
         */
        public Builder withLocation(String location) {
            return this;
        }

        public Builder withVertexShader(String shader) {
            pipeline.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(String shader) {
            return this;
        }

        public Builder withUniform(String name, class_10789 type) {
            return this;
        }

        public Builder withSampler(String name) {
            return this;
        }

        public Builder withBlend(BlendFunction blendFunction) {
            pipeline.blendFunction = blendFunction;
            return this;
        }

        public Builder withDepthTestFunction(DepthTestFunction function) {
            pipeline.depthTestFunction = function;
            return this;
        }

        public Builder withDepthWrite(boolean depthWrite) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.class_5596 mode) {
            pipeline.vertexFormat = format;
            pipeline.vertexFormatMode = mode;
            return this;
        }

        public RenderPipeline build() {
            return pipeline;
        }
    }
}
