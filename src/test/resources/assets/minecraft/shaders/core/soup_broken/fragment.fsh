#version 150

void main() {
    fragColor = undeclared;
}
