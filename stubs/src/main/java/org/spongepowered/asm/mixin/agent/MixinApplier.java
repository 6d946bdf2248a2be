// Stand-in for SpongePowered Mixin, written for this project (see DESIGN.md, "stubs/").
package org.spongepowered.asm.mixin.agent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.*;

/**
 * Applies one mixin to one target class, both as ASM trees. Supports what this project's mixins
 * use: interfaces, non-@Shadow fields with their initialisers, copied methods, @Shadow members,
 * @Inject at HEAD/TAIL/RETURN (cancellable, with CallbackInfoReturnable), and accessor interfaces
 * with @Accessor (instance and static) and @Invoker.
 */
final class MixinApplier implements Opcodes {
    static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    static final String SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";
    static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
    static final String INVOKER = "Lorg/spongepowered/asm/mixin/gen/Invoker;";
    static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    static final String CIR = "org/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable";

    static ClassNode read(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_FRAMES);
        return node;
    }

    static void apply(ClassNode mixin, ClassNode target) {
        boolean accessor = (mixin.access & ACC_INTERFACE) != 0;
        for (String itf : accessor ? List.of(mixin.name) : mixin.interfaces) {
            if (!target.interfaces.contains(itf)) {
                target.interfaces.add(itf);
            }
        }
        if (accessor) {
            applyAccessors(mixin, target);
        } else {
            applyClass(mixin, target);
        }
    }

    private static MethodInsnNode call(int opcode, String owner, String name, String desc) {
        return new MethodInsnNode(opcode, owner, name, desc, false);
    }

    // ---- mixin classes ----

    private static void applyClass(ClassNode mixin, ClassNode target) {
        for (FieldNode field : mixin.fields) {
            boolean present = target.fields.stream().anyMatch(f -> f.name.equals(field.name));
            // @Shadow fields are skipped without checking that the target declares them, whereas
            // Mixin fails the application when a shadowed field cannot be found in the target.
            if (annotation(field.visibleAnnotations, SHADOW) == null && !present) {
                target.fields.add(field);
            }
        }
        List<MethodNode> handlers = new ArrayList<>();
        for (MethodNode method : mixin.methods) {
            remap(method, mixin.name, target.name);
            if (method.name.equals("<init>")) {
                addInitialisers(method, target);
            } else if (method.name.equals("<clinit>")) {
                // Mixin merges a mixin's static initialiser into the target's static initialiser,
                // while this stub rejects it outright.
                throw new IllegalStateException("static initialisers in mixins are not supported");
            } else if (annotation(method.visibleAnnotations, SHADOW) == null && (method.access & ACC_ABSTRACT) == 0) {
                // Copied as is; a method of the same name and descriptor in the target is replaced.
                target.methods.removeIf(m -> m.name.equals(method.name) && m.desc.equals(method.desc));
                // Handlers keep their own names here, whereas Mixin renames @Inject handler
                // methods when merging them. In this stub, two mixins with handlers of the same
                // name and descriptor therefore replace one another through the removeIf above.
                target.methods.add(method);
                if (annotation(method.visibleAnnotations, INJECT) != null) {
                    handlers.add(method);
                }
            }
        }
        for (MethodNode handler : handlers) {
            inject(target, handler, annotation(handler.visibleAnnotations, INJECT));
        }
    }

    /** Rewrites references to the mixin class into references to the target class. */
    private static void remap(MethodNode method, String from, String to) {
        method.desc = swap(method.desc, from, to);
        for (AbstractInsnNode insn : method.instructions) {
            if (insn instanceof FieldInsnNode f) {
                f.owner = owner(f.owner, from, to);
                f.desc = swap(f.desc, from, to);
            } else if (insn instanceof MethodInsnNode m) {
                m.owner = owner(m.owner, from, to);
                m.desc = swap(m.desc, from, to);
            } else if (insn instanceof TypeInsnNode t) {
                t.desc = owner(t.desc, from, to);
            } else if (insn instanceof LdcInsnNode ldc && ldc.cst instanceof Type type) {
                ldc.cst = Type.getType(swap(type.getDescriptor(), from, to));
            } else if (insn instanceof InvokeDynamicInsnNode indy) {
                indy.desc = swap(indy.desc, from, to);
                for (int i = 0; i < indy.bsmArgs.length; i++) {
                    if (indy.bsmArgs[i] instanceof Handle h) {
                        indy.bsmArgs[i] = new Handle(h.getTag(), owner(h.getOwner(), from, to), h.getName(),
                            swap(h.getDesc(), from, to), h.isInterface());
                    } else if (indy.bsmArgs[i] instanceof Type type) {
                        indy.bsmArgs[i] = Type.getType(swap(type.getDescriptor(), from, to));
                    }
                }
            }
        }
        if (method.localVariables != null) {
            for (LocalVariableNode local : method.localVariables) {
                local.desc = swap(local.desc, from, to);
            }
        }
    }

    private static String owner(String owner, String from, String to) {
        return owner.equals(from) ? to : swap(owner, from, to);
    }

    private static String swap(String desc, String from, String to) {
        return desc.replace("L" + from + ";", "L" + to + ";");
    }

    /** Copies the field initialisers of a mixin constructor into every target constructor. */
    private static void addInitialisers(MethodNode mixinInit, ClassNode target) {
        AbstractInsnNode superCall = superCall(mixinInit);
        List<AbstractInsnNode> code = new ArrayList<>();
        for (AbstractInsnNode insn = superCall.getNext(); insn != null; insn = insn.getNext()) {
            if (insn.getOpcode() != RETURN && !(insn instanceof LineNumberNode)) {
                code.add(insn);
            }
        }
        if (code.stream().allMatch(insn -> insn.getOpcode() < 0)) {
            return;
        }
        for (MethodNode init : target.methods) {
            AbstractInsnNode call = init.name.equals("<init>") ? superCall(init) : null;
            if (call == null || ((MethodInsnNode) call).owner.equals(target.name)) {
                continue; // a constructor calling this(...) gets the fields from that one
            }
            Map<LabelNode, LabelNode> labels = new HashMap<>();
            code.stream().filter(LabelNode.class::isInstance).forEach(l -> labels.put((LabelNode) l, new LabelNode()));
            InsnList copy = new InsnList();
            code.forEach(insn -> copy.add(insn.clone(labels)));
            init.instructions.insert(call, copy);
        }
    }

    /** The super(...) or this(...) call of a constructor: the first <init> call not paired with a NEW. */
    private static AbstractInsnNode superCall(MethodNode init) {
        int pending = 0;
        for (AbstractInsnNode insn : init.instructions) {
            if (insn.getOpcode() == NEW) {
                pending++;
            } else if (insn instanceof MethodInsnNode m && m.getOpcode() == INVOKESPECIAL && m.name.equals("<init>")) {
                if (pending-- == 0) {
                    return insn;
                }
            }
        }
        return null;
    }

    // ---- @Inject ----

    private static void inject(ClassNode target, MethodNode handler, AnnotationNode inject) {
        boolean cancellable = value(inject, "cancellable", false);
        List<AnnotationNode> ats = value(inject, "at", List.of());
        int found = 0;
        for (String spec : MixinApplier.<List<String>>value(inject, "method", List.of())) {
            int paren = spec.indexOf('(');
            String name = paren < 0 ? spec : spec.substring(0, paren);
            String desc = paren < 0 ? null : spec.substring(paren);
            for (MethodNode method : target.methods) {
                if (method == handler || !method.name.equals(name) || (desc != null && !desc.equals(method.desc))
                    || (method.access & (ACC_ABSTRACT | ACC_NATIVE | ACC_BRIDGE)) != 0) {
                    continue;
                }
                found++;
                for (AnnotationNode at : ats) {
                    injectAt(target, method, handler, value(at, "value", ""), cancellable);
                }
            }
        }
        if (found == 0) {
            throw new IllegalStateException("@Inject " + handler.name + ": no method "
                + value(inject, "method", List.of()) + " in " + target.name.replace('/', '.'));
        }
    }

    private static void injectAt(ClassNode target, MethodNode method, MethodNode handler, String at, boolean cancellable) {
        List<AbstractInsnNode> returns = new ArrayList<>();
        for (AbstractInsnNode insn : method.instructions) {
            if (insn.getOpcode() >= IRETURN && insn.getOpcode() <= RETURN) {
                returns.add(insn);
            }
        }
        List<AbstractInsnNode> points = switch (at) {
            case "HEAD" -> List.of(method.instructions.getFirst());
            case "TAIL" -> List.of(returns.get(returns.size() - 1));
            case "RETURN" -> returns;
            default -> throw new IllegalStateException("unsupported @At(\"" + at + "\") on " + handler.name);
        };
        int valueSlot = method.maxLocals;
        int ciSlot = valueSlot + 2;
        method.maxLocals += 3;
        for (AbstractInsnNode point : points) {
            InsnList code = callback(target, method, handler, cancellable, !at.equals("HEAD"), valueSlot, ciSlot);
            method.instructions.insertBefore(point, code);
        }
    }

    /**
     * Creates the CallbackInfo(Returnable), calls the handler with the target's arguments and,
     * when cancelled, returns. Before a return instruction the returned value is kept in a local
     * and handed to the CallbackInfoReturnable.
     */
    private static InsnList callback(ClassNode target, MethodNode method, MethodNode handler, boolean cancellable,
                                     boolean beforeReturn, int valueSlot, int ciSlot) {
        InsnList code = new InsnList();
        Type result = Type.getReturnType(method.desc);
        boolean hasResult = result.getSort() != Type.VOID;
        boolean withValue = beforeReturn && hasResult;
        String ci = hasResult ? CIR : CI;
        if (withValue) {
            code.add(new VarInsnNode(result.getOpcode(ISTORE), valueSlot));
        }
        code.add(new TypeInsnNode(NEW, ci));
        code.add(new InsnNode(DUP));
        code.add(new LdcInsnNode(method.name));
        code.add(new InsnNode(cancellable ? ICONST_1 : ICONST_0));
        if (withValue) {
            code.add(new VarInsnNode(result.getOpcode(ILOAD), valueSlot));
            box(code, result);
            code.add(call(INVOKESPECIAL, ci, "<init>", "(Ljava/lang/String;ZLjava/lang/Object;)V"));
        } else {
            code.add(call(INVOKESPECIAL, ci, "<init>", "(Ljava/lang/String;Z)V"));
        }
        code.add(new VarInsnNode(ASTORE, ciSlot));
        boolean handlerStatic = (handler.access & ACC_STATIC) != 0;
        if (!handlerStatic) {
            code.add(new VarInsnNode(ALOAD, 0));
        }
        if (Type.getArgumentTypes(handler.desc).length > 1) {
            loadArguments(code, method.desc, (method.access & ACC_STATIC) != 0 ? 0 : 1);
        }
        code.add(new VarInsnNode(ALOAD, ciSlot));
        int invoke = handlerStatic ? INVOKESTATIC : (handler.access & ACC_PRIVATE) != 0 ? INVOKESPECIAL : INVOKEVIRTUAL;
        code.add(call(invoke, target.name, handler.name, handler.desc));
        if (cancellable) {
            LabelNode proceed = new LabelNode();
            code.add(new VarInsnNode(ALOAD, ciSlot));
            code.add(call(INVOKEVIRTUAL, ci, "isCancelled", "()Z"));
            code.add(new JumpInsnNode(IFEQ, proceed));
            if (hasResult) {
                code.add(new VarInsnNode(ALOAD, ciSlot));
                code.add(call(INVOKEVIRTUAL, CIR, "getReturnValue", "()Ljava/lang/Object;"));
                unbox(code, result);
            }
            code.add(new InsnNode(result.getOpcode(IRETURN)));
            code.add(proceed);
        }
        if (withValue) {
            code.add(new VarInsnNode(result.getOpcode(ILOAD), valueSlot));
        }
        return code;
    }

    private static void loadArguments(InsnList code, String desc, int slot) {
        for (Type arg : Type.getArgumentTypes(desc)) {
            code.add(new VarInsnNode(arg.getOpcode(ILOAD), slot));
            slot += arg.getSize();
        }
    }

    private static final Map<Integer, String> BOXES = Map.of(Type.BOOLEAN, "java/lang/Boolean",
        Type.CHAR, "java/lang/Character", Type.BYTE, "java/lang/Byte", Type.SHORT, "java/lang/Short",
        Type.INT, "java/lang/Integer", Type.FLOAT, "java/lang/Float", Type.LONG, "java/lang/Long",
        Type.DOUBLE, "java/lang/Double");

    private static void box(InsnList code, Type type) {
        String box = BOXES.get(type.getSort());
        if (box != null) {
            code.add(call(INVOKESTATIC, box, "valueOf", "(" + type.getDescriptor() + ")L" + box + ";"));
        }
    }

    private static void unbox(InsnList code, Type type) {
        String box = BOXES.get(type.getSort());
        code.add(new TypeInsnNode(CHECKCAST, box != null ? box : type.getInternalName()));
        if (box != null) {
            code.add(call(INVOKEVIRTUAL, box, type.getClassName() + "Value", "()" + type.getDescriptor()));
        }
    }

    // ---- accessor interfaces ----

    static boolean isAccessorOrInvoker(MethodNode method) {
        return annotation(method.visibleAnnotations, ACCESSOR) != null
            || annotation(method.visibleAnnotations, INVOKER) != null;
    }

    /**
     * Implements the interface's instance accessors and invokers in the target. Members used by
     * static accessors are made public, since the interface itself reads them.
     */
    private static void applyAccessors(ClassNode itf, ClassNode target) {
        for (MethodNode method : itf.methods) {
            if (!isAccessorOrInvoker(method)) {
                continue;
            }
            boolean field = annotation(method.visibleAnnotations, ACCESSOR) != null;
            boolean isStatic = (method.access & ACC_STATIC) != 0;
            String name = memberName(method);
            String missing = method.name + ": no " + (field ? "field " + name : "method " + name + method.desc)
                + " in " + target.name.replace('/', '.');
            int memberAccess;
            if (field) {
                FieldNode f = target.fields.stream().filter(x -> x.name.equals(name)).findFirst()
                    .orElseThrow(() -> new IllegalStateException("@Accessor " + missing));
                memberAccess = f.access;
                f.access = isStatic ? publicAccess(f.access) : f.access;
            } else {
                MethodNode m = target.methods.stream().filter(x -> x.name.equals(name) && x.desc.equals(method.desc))
                    .findFirst().orElseThrow(() -> new IllegalStateException("@Invoker " + missing));
                memberAccess = m.access;
                m.access = isStatic ? publicAccess(m.access) : m.access;
            }
            if (!isStatic) {
                MethodNode impl = new MethodNode(ACC_PUBLIC, method.name, method.desc, method.signature, null);
                impl.instructions = accessCode(method, target.name, name, field, memberAccess);
                target.methods.removeIf(m -> m.name.equals(method.name) && m.desc.equals(method.desc));
                target.methods.add(impl);
            }
        }
    }

    private static int publicAccess(int access) {
        return access & ~(ACC_PRIVATE | ACC_PROTECTED) | ACC_PUBLIC;
    }

    /** Replaces the bodies of the static accessors and invokers of an accessor interface. */
    static void rewriteStaticAccessors(ClassNode itf, String target) {
        for (MethodNode method : itf.methods) {
            if ((method.access & ACC_STATIC) != 0 && isAccessorOrInvoker(method)) {
                boolean field = annotation(method.visibleAnnotations, ACCESSOR) != null;
                method.instructions = accessCode(method, target, memberName(method), field, ACC_STATIC);
                method.tryCatchBlocks.clear();
                method.localVariables = null;
            }
        }
    }

    /** Field get (no argument), field set (one argument) or method call, then return. */
    private static InsnList accessCode(MethodNode method, String owner, String name, boolean field, int memberAccess) {
        InsnList code = new InsnList();
        Type type = Type.getMethodType(method.desc);
        boolean memberStatic = (memberAccess & ACC_STATIC) != 0;
        if (!memberStatic) {
            code.add(new VarInsnNode(ALOAD, 0));
        }
        loadArguments(code, method.desc, (method.access & ACC_STATIC) != 0 ? 0 : 1);
        if (field) {
            boolean setter = type.getArgumentTypes().length == 1;
            String desc = (setter ? type.getArgumentTypes()[0] : type.getReturnType()).getDescriptor();
            int op = setter ? (memberStatic ? PUTSTATIC : PUTFIELD) : (memberStatic ? GETSTATIC : GETFIELD);
            code.add(new FieldInsnNode(op, owner, name, desc));
        } else {
            int op = memberStatic ? INVOKESTATIC : (memberAccess & ACC_PRIVATE) != 0 ? INVOKESPECIAL : INVOKEVIRTUAL;
            code.add(call(op, owner, name, method.desc));
        }
        code.add(new InsnNode(type.getReturnType().getOpcode(IRETURN)));
        return code;
    }

    /** The annotation's value, or the method name without its get/set/is/invoke/call prefix. */
    private static String memberName(MethodNode method) {
        AnnotationNode a = Objects.requireNonNullElse(annotation(method.visibleAnnotations, ACCESSOR),
            annotation(method.visibleAnnotations, INVOKER));
        String name = value(a, "value", "");
        if (!name.isEmpty()) {
            return name;
        }
        // Any of these five prefixes is stripped for both @Accessor and @Invoker methods. Mixin
        // instead takes get/set/is only for accessors and invoke/call only for invokers.
        for (String prefix : List.of("get", "set", "is", "invoke", "call")) {
            if (method.name.startsWith(prefix) && method.name.length() > prefix.length()) {
                String rest = method.name.substring(prefix.length());
                return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
            }
        }
        return method.name;
    }

    // ---- annotations ----

    static AnnotationNode annotation(List<AnnotationNode> annotations, String desc) {
        return annotations == null ? null : annotations.stream().filter(a -> a.desc.equals(desc)).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    static <T> T value(AnnotationNode annotation, String key, T fallback) {
        if (annotation.values != null) {
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (annotation.values.get(i).equals(key)) {
                    return (T) annotation.values.get(i + 1);
                }
            }
        }
        return fallback;
    }
}
