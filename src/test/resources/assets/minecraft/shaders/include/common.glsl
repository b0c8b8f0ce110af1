vec4 soupTestColor() {
    return vec4(1.0);
}
