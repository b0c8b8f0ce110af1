// Stand-in for Minecraft's RenderSetup (not Minecraft's code): the pipeline and the textures bound
// to its samplers; the other settings are taken and not kept.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.HashMap;
import java.util.Map;

public record class_12247(RenderPipeline pipeline, Map<String, class_2960> textures) {
    public static Builder method_75927(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public static class Builder {
        private final RenderPipeline pipeline;
        private final Map<String, class_2960> textures = new HashMap<>();

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder method_75934(String sampler, class_2960 texture) {
            textures.put(sampler, texture);
            return this;
        }

        public Builder method_75937() {
            return this;
        }

        public Builder method_75929(int bufferSize) {
            return this;
        }

        public class_12247 method_75938() {
            return new class_12247(pipeline, Map.copyOf(textures));
        }
    }
}
