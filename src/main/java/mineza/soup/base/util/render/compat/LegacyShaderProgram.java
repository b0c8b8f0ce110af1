/*
 * Compiles and links GLSL programs read from the classpath, caches them by resource id, and makes
 * one current for direct drawing. The static bind records the GL program that was current at the
 * first bind, builds the program on a cache miss, and then calls the instance bind. The instance
 * bind uploads an orthographic projection, an identity model-view, the shader color and sampler
 * unit 0. restoreEngineProgram puts the recorded program back and clears the flag, so the next
 * static bind records again.
 */
package mineza.soup.base.util.render.compat;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.client.gl.ShaderProgramKey;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL20;
import org.lwjgl.system.MemoryStack;

/**
 * Minimal GL shader loader for SoupAPI's own GLSL files.
 *
 * <p>Compiles the vertex and fragment sources from the core shader resources,
 * caches programs by id and exposes by-name uniform lookup.</p>
 */
public final class LegacyShaderProgram {
    /**
     * Keyed by the resource id alone, so two keys with the same id but a different vertex format
     * or other component share one program.
     */
    private static final Map<class_2960, LegacyShaderProgram> CACHE = new HashMap<>();
    private static final Matrix4f IDENTITY = new Matrix4f();
    /**
     * Shared scratch matrix that every bind rewrites; glUniformMatrix4fv copies the values into GL
     * before it is reused.
     */
    private static final Matrix4f ORTHOGRAPHIC = new Matrix4f();
    /**
     * Meaningful only while directProgramBound is true.
     */
    private static int previousProgram;
    private static boolean directProgramBound;

    private final int programId;
    private final Map<String, LegacyUniform> uniformCache = new HashMap<>();

    /**
     * Example: "core/soup_texture" becomes "soup_texture" and is read as soup_texture.vsh and
     * soup_texture.fsh. A path ending in "/data", such as "x/data", instead reads x/vertex.vsh and
     * x/fragment.fsh.
     */
    private LegacyShaderProgram(ShaderProgramKey key) {
        class_2960 id = key.id();
        String path = stripCorePrefix(id.method_12832());
        String vertex = path.endsWith("/data") ? path.substring(0, path.length() - 4) + "vertex" : path;
        String fragment = path.endsWith("/data") ? path.substring(0, path.length() - 4) + "fragment" : path;
        int programId = GL20.glCreateProgram();
        int vertexId = 0;
        try {
            vertexId = createShader(preprocess(readSource(vertex + ".vsh")), GL20.GL_VERTEX_SHADER);
            int fragmentId = createShader(preprocess(readSource(fragment + ".fsh")), GL20.GL_FRAGMENT_SHADER);

            GL20.glAttachShader(programId, vertexId);
            GL20.glAttachShader(programId, fragmentId);
            GL20.glLinkProgram(programId);
            // Deleting shaders right after linking is allowed in GL. The linked program keeps
            // working, and the shader objects are freed once the program no longer holds them.
            GL20.glDeleteShader(vertexId);
            GL20.glDeleteShader(fragmentId);

            if (GL20.glGetProgrami(programId, GL20.GL_LINK_STATUS) == 0) {
                throw new IllegalStateException("Shader link failed: " + GL20.glGetProgramInfoLog(programId));
            }
        } catch (Exception exception) {
            // The half-built program and a vertex shader compiled before the failure are freed.
            // Because the exception escapes computeIfAbsent, nothing is cached and the next bind
            // tries again.
            GL20.glDeleteShader(vertexId);
            GL20.glDeleteProgram(programId);
            throw new RuntimeException("Failed to create Soup shader " + id, exception);
        }
        this.programId = programId;
    }

    public static LegacyShaderProgram bind(ShaderProgramKey key) {
        RenderSystem.assertOnRenderThread();
        // Remember the GL program that was current before Soup binds its own,
        // so restoreEngineProgram() can put it back.
        if (!directProgramBound) {
            previousProgram = GL20.glGetInteger(GL20.GL_CURRENT_PROGRAM);
            directProgramBound = true;
        }
        LegacyShaderProgram shader = CACHE.computeIfAbsent(key.id(), ignored -> new LegacyShaderProgram(key));
        shader.bind();
        return shader;
    }

    /** Restores the GL program that was current before Soup's shader was bound. */
    static void restoreEngineProgram() {
        if (!directProgramBound) return;
        GL20.glUseProgram(previousProgram);
        previousProgram = 0;
        directProgramBound = false;
    }

    /**
     * Matrices are set only when the client and its window exist; otherwise the program keeps its
     * earlier uniform values.
     */
    public void bind() {
        GL20.glUseProgram(programId);
        class_310 client = class_310.method_1551();
        if (client != null && client.method_22683() != null) {
            // setOrtho takes left, right, bottom and top, so y runs from 0 at the top to
            // method_4502() at the bottom, and depth spans -1000 to 1000.
            ORTHOGRAPHIC.setOrtho(0f, client.method_22683().method_4486(),
                    client.method_22683().method_4502(), 0f, -1000f, 1000f);
            setMatrix("ModelViewMat", IDENTITY.identity());
            setMatrix("ProjMat", ORTHOGRAPHIC);
        }

        // A tint must be stored in GLCompat before bind is called; a change made afterwards does
        // not reach the shader until the next bind.
        LegacyUniform color = getUniform("ColorModulator");
        if (color.location >= 0) color.set(GLCompat.getShaderRed(), GLCompat.getShaderGreen(),
                GLCompat.getShaderBlue(), GLCompat.getShaderAlpha());

        // Both sampler names point at unit 0, the unit where drawImmediateGui binds its texture.
        LegacyUniform sampler = getUniform("Sampler0");
        if (sampler.location >= 0) sampler.set(0);
        LegacyUniform input = getUniform("InputSampler");
        if (input.location >= 0) input.set(0);
    }

    /**
     * A missing uniform is cached with location -1, so the GL lookup runs once per name and later
     * setters on it do nothing.
     */
    public LegacyUniform getUniform(String name) {
        return uniformCache.computeIfAbsent(name, key -> new LegacyUniform(GL20.glGetUniformLocation(programId, key)));
    }

    /**
     * Behaves exactly like getUniform: a missing name gives a no-op uniform, never null.
     */
    public LegacyUniform getUniformOrDefault(String name) {
        return getUniform(name);
    }

    public void setMatrices(Matrix4f modelView, Matrix4f projection) {
        setMatrix("ModelViewMat", modelView);
        setMatrix("ProjMat", projection);
    }

    /**
     * JOML writes the matrix column-major into 16 stack floats, which is why transpose is false.
     * The stack memory is released when the try block ends.
     */
    private void setMatrix(String name, Matrix4f value) {
        LegacyUniform uniform = getUniform(name);
        if (uniform.location < 0) return;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            GL20.glUniformMatrix4fv(uniform.location, false, value.get(stack.mallocFloat(16)));
        }
    }

    private static String stripCorePrefix(String path) {
        return path.startsWith("core/") ? path.substring("core/".length()) : path;
    }

    private static String readSource(String path) throws IOException {
        String resource = "/assets/minecraft/shaders/core/" + path;
        try (InputStream stream = LegacyShaderProgram.class.getResourceAsStream(resource)) {
            if (stream == null) throw new IOException("Shader file not found: " + resource);
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Only that exact import line is replaced, by the text of common.glsl; any other #moj_import
     * line reaches the compiler unchanged.
     */
    private static String preprocess(String source) throws IOException {
        String token = "#moj_import <minecraft:common.glsl>";
        if (source.contains(token)) source = source.replace(token, readInclude("common.glsl"));
        return source;
    }

    private static String readInclude(String name) throws IOException {
        String resource = "/assets/minecraft/shaders/include/" + name;
        try (InputStream stream = LegacyShaderProgram.class.getResourceAsStream(resource)) {
            if (stream == null) throw new IOException("Shader include not found: " + resource);
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * On failure the shader is deleted here before throwing, so callers only clean up shaders that
     * compiled. At most 4096 characters of the log are read.
     */
    private static int createShader(String source, int type) {
        int shaderId = GL20.glCreateShader(type);
        GL20.glShaderSource(shaderId, source);
        GL20.glCompileShader(shaderId);
        if (GL20.glGetShaderi(shaderId, GL20.GL_COMPILE_STATUS) == 0) {
            String log = GL20.glGetShaderInfoLog(shaderId, 4096);
            GL20.glDeleteShader(shaderId);
            throw new IllegalStateException("Shader compile failed: " + log);
        }
        return shaderId;
    }

    /**
     * Location -1 turns every setter into a no-op, so callers may set uniforms a program lacks.
     */
    public static final class LegacyUniform {
        private final int location;

        private LegacyUniform(int location) { this.location = location; }
        public void set(int value) { if (location >= 0) GL20.glUniform1i(location, value); }
        public void set(float value) { if (location >= 0) GL20.glUniform1f(location, value); }
        public void set(float x, float y) { if (location >= 0) GL20.glUniform2f(location, x, y); }
        public void set(float x, float y, float z) { if (location >= 0) GL20.glUniform3f(location, x, y, z); }
        public void set(float x, float y, float z, float w) { if (location >= 0) GL20.glUniform4f(location, x, y, z, w); }
        public void set(Vector4f value) { set(value.x, value.y, value.z, value.w); }
        /**
         * Uploads value.length floats as a float-array uniform.
         */
        public void set(float[] value) { if (location >= 0) GL20.glUniform1fv(location, value); }
    }
}
