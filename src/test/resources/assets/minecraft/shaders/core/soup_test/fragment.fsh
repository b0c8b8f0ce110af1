#version 150

#moj_import <minecraft:common.glsl>

out vec4 fragColor;

void main() {
    fragColor = soupTestColor();
}
