// Stand-in for SpongePowered Mixin, written for this project (see DESIGN.md, "stubs/").
package org.spongepowered.asm.mixin.agent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * Java agent ({@code Premain-Class} of the stubs jar). At start it reads the mixins json files
 * named by every {@code fabric.mod.json} on the class path and the mixin classes they list (as
 * bytes, with ASM; none is loaded). When a target class loads, it applies that target's mixins
 * with {@link MixinApplier}; when an accessor interface with static accessors loads, it fills in
 * their bodies.
 */
public final class MixinAgent implements ClassFileTransformer {
    /** A mixin class or accessor interface as listed in a mixins json. */
    record MixinInfo(String name, byte[] bytes, int priority, List<String> targets) {
    }

    /**
     * Mixins by target internal name, in ascending priority. An accessor interface with static
     * accessors is also listed under its own name: its static method bodies are filled in.
     */
    private final Map<String, List<MixinInfo>> byTarget = new HashMap<>();

    public static void premain(String args, Instrumentation instrumentation) {
        MixinAgent agent = new MixinAgent();
        try {
            agent.readConfigs(ClassLoader.getSystemClassLoader());
        } catch (Throwable t) {
            System.err.println("[Mixin] could not read the mixin configs: " + t);
            t.printStackTrace();
        }
        instrumentation.addTransformer(agent);
    }

    private void readConfigs(ClassLoader loader) throws IOException {
        Set<String> mixinNames = new LinkedHashSet<>();
        for (URL modJson : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonArray configs = readJson(modJson).getAsJsonArray("mixins");
            if (configs == null) {
                continue;
            }
            for (JsonElement entry : configs) {
                String configName = entry.isJsonObject()
                    ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
                // The config lies next to fabric.mod.json, at the root of the same jar or folder.
                JsonObject config = readJson(new URL(modJson, configName));
                String pkg = config.get("package").getAsString();
                // Entries under "server" are never read here, while Mixin applies them on a
                // dedicated server.
                for (String key : List.of("mixins", "client")) {
                    JsonArray names = config.getAsJsonArray(key);
                    if (names != null) {
                        names.forEach(name -> mixinNames.add(pkg + "." + name.getAsString()));
                    }
                }
            }
        }
        for (String name : mixinNames) {
            try {
                addMixin(loader, name);
            } catch (Throwable t) {
                System.err.println("[Mixin] could not read mixin " + name + ": " + t);
            }
        }
        byTarget.values().forEach(list -> list.sort(Comparator.comparingInt(MixinInfo::priority)));
    }

    private void addMixin(ClassLoader loader, String name) throws IOException {
        String internalName = name.replace('.', '/');
        byte[] bytes;
        try (InputStream in = Objects.requireNonNull(loader.getResourceAsStream(internalName + ".class"), "no class file")) {
            bytes = in.readAllBytes();
        }
        ClassNode node = MixinApplier.read(bytes);
        AnnotationNode mixin = Objects.requireNonNull(
            MixinApplier.annotation(node.visibleAnnotations, MixinApplier.MIXIN), "no @Mixin annotation");
        List<String> targets = new ArrayList<>();
        for (Type type : MixinApplier.<List<Type>>value(mixin, "value", List.of())) {
            targets.add(type.getInternalName());
        }
        for (String target : MixinApplier.<List<String>>value(mixin, "targets", List.of())) {
            targets.add(target.replace('.', '/'));
        }
        int priority = MixinApplier.value(mixin, "priority", 1000);
        MixinInfo info = new MixinInfo(name, bytes, priority, targets);
        targets.forEach(target -> byTarget.computeIfAbsent(target, t -> new ArrayList<>()).add(info));
        boolean hasStatic = node.methods.stream().anyMatch(m -> (m.access & Opcodes.ACC_STATIC) != 0
            && MixinApplier.isAccessorOrInvoker(m));
        if ((node.access & Opcodes.ACC_INTERFACE) != 0 && hasStatic) {
            byTarget.computeIfAbsent(internalName, t -> new ArrayList<>()).add(info);
        }
    }

    private static JsonObject readJson(URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                            ProtectionDomain domain, byte[] bytes) {
        if (className == null) {
            return null;
        }
        List<MixinInfo> mixins = byTarget.get(className);
        if (mixins == null) {
            return null;
        }
        ClassLoader resources = loader != null ? loader : ClassLoader.getSystemClassLoader();
        byte[] result = bytes;
        // Each mixin is applied to the result of the previous one, so a failing mixin is skipped
        // without leaving the class half changed.
        for (MixinInfo mixin : mixins) {
            try {
                ClassNode node = MixinApplier.read(result);
                if (node.name.equals(mixin.name().replace('.', '/'))) {
                    MixinApplier.rewriteStaticAccessors(node, mixin.targets().get(0));
                } else {
                    MixinApplier.apply(MixinApplier.read(mixin.bytes()), node);
                }
                result = write(node, resources);
            } catch (Throwable t) {
                System.err.println("[Mixin] could not apply " + mixin.name() + " to " + className.replace('/', '.') + ": " + t);
                t.printStackTrace();
            }
        }
        return result;
    }

    /** Writes a class with computed frames, finding common super classes without loading classes. */
    private static byte[] write(ClassNode node, ClassLoader resources) {
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected String getCommonSuperClass(String a, String b) {
                // Interfaces and unreadable classes end in java/lang/Object, like the real answer.
                List<String> aChain = new ArrayList<>();
                for (String t = a; t != null; t = superName(resources, t)) {
                    aChain.add(t);
                }
                for (String t = b; t != null; t = superName(resources, t)) {
                    if (aChain.contains(t)) {
                        return t;
                    }
                }
                return "java/lang/Object";
            }
        };
        node.accept(writer);
        return writer.toByteArray();
    }

    /** The super class, read from the class file resource; null for java/lang/Object or when unreadable. */
    private static String superName(ClassLoader resources, String type) {
        try (InputStream in = resources.getResourceAsStream(type + ".class")) {
            return in == null ? null : new ClassReader(in).getSuperName();
        } catch (IOException e) {
            return null;
        }
    }
}
