// Stand-in for Minecraft's input constants: keyboard keys are SDL scancodes, named
// "key.keyboard.<name>"; mouse buttons count from 0 and are named "key.mouse.<name>".
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class InputConstants {
    public static final int KEY_B = 5;
    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();
    private static final Map<String, Key> BY_NAME = new HashMap<>();
    private static final Set<Integer> DOWN = new HashSet<>();

    static {
        for (int i = 0; i < 26; i++) KEY_NAMES.put(4 + i, String.valueOf((char) ('a' + i)));
        for (int i = 0; i < 10; i++) KEY_NAMES.put(30 + i, String.valueOf((i + 1) % 10));
        for (int i = 0; i < 12; i++) KEY_NAMES.put(58 + i, "f" + (i + 1));
        for (int i = 0; i < 10; i++) KEY_NAMES.put(89 + i, "keypad." + (i + 1) % 10);
        String[] named = {"40 enter", "41 escape", "42 backspace", "43 tab", "44 space", "45 minus", "46 equal",
                "47 left.bracket", "48 right.bracket", "49 backslash", "51 semicolon", "52 apostrophe",
                "53 grave.accent", "54 comma", "55 period", "56 slash", "57 caps.lock", "70 print.screen",
                "71 scroll.lock", "72 pause", "73 insert", "74 home", "75 page.up", "76 delete", "77 end",
                "78 page.down", "79 right", "80 left", "81 down", "82 up", "83 num.lock", "84 keypad.divide",
                "85 keypad.multiply", "86 keypad.subtract", "87 keypad.add", "88 keypad.enter",
                "99 keypad.decimal", "224 left.control", "225 left.shift", "226 left.alt", "227 left.win",
                "228 right.control", "229 right.shift", "230 right.alt", "231 right.win"};
        for (String n : named) {
            String[] p = n.split(" ");
            KEY_NAMES.put(Integer.parseInt(p[0]), p[1]);
        }
    }

    public static final Key UNKNOWN = Type.KEYBOARD.getOrCreate(-1);

    public static Key getKey(String name) {
        Key key = BY_NAME.get(name);
        if (key != null) return key;
        for (Type type : new Type[]{Type.KEYBOARD, Type.MOUSE}) {
            if (name.startsWith(type.prefix + ".")) {
                String rest = name.substring(type.prefix.length() + 1);
                for (int code = -1; code < 256; code++) {
                    if (type.nameOf(code).equals(name)) return type.getOrCreate(code);
                }
                if (rest.matches("\\d+")) return type.getOrCreate(Integer.parseInt(rest) - (type == Type.MOUSE ? 1 : 0));
            }
        }
        // Names that match no known key give UNKNOWN in this stub, unlike Minecraft, which throws
        // IllegalArgumentException for an unknown key name.
        return UNKNOWN;
    }

    public static Key getKey(net.minecraft.client.input.KeyEvent event) {
        return Type.KEYBOARD.getOrCreate(event.key());
    }

    /**
     * Reads a set that the host fills through setDown, whereas Minecraft asks the window system
     * whether the key is pressed.
     */
    public static boolean isKeyDown(int code) {
        return DOWN.contains(code);
    }

    /** The host's record of which keyboard keys are held. */
    public static void setDown(int code, boolean down) {
        if (down) DOWN.add(code); else DOWN.remove(code);
    }

    public static final class Type {
        public static final Type KEYBOARD = new Type("key.keyboard");
        public static final Type KEYSYM = KEYBOARD;
        public static final Type MOUSE = new Type("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        private Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int code) {
            // Not computeIfAbsent: the first BY_NAME use starts InputConstants, which makes UNKNOWN here.
            Key key = keys.get(code);
            if (key == null) {
                key = new Key(this, code, nameOf(code));
                keys.put(code, key);
                BY_NAME.put(key.getName(), key);
            }
            return key;
        }

        private String nameOf(int code) {
            if (code < 0) return prefix + ".unknown";
            if (this == MOUSE) {
                String[] names = {"left", "right", "middle"};
                return prefix + "." + (code < 3 ? names[code] : String.valueOf(code + 1));
            }
            return prefix + "." + KEY_NAMES.getOrDefault(code, String.valueOf(code));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;

        private Key(Type type, int value, String name) {
            this.type = type;
            this.value = value;
            this.name = name;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** The readable name: "A", "Left Shift", "Keypad 1", "Left Button". */
        public Component getDisplayName() {
            String rest = name.substring(type.prefix.length() + 1);
            StringBuilder out = new StringBuilder();
            for (String word : rest.split("\\.")) {
                if (!out.isEmpty()) out.append(' ');
                out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return Component.literal(type == Type.MOUSE && value < 3 ? out + " Button" : out.toString());
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
