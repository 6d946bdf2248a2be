// Stand-in for Minecraft's translated component contents: the key is looked up in the language
// files and %s / %d are filled with the arguments in order.
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String key, Object[] args) implements ComponentContents {
    @Override
    public String text() {
        String format = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            // "%1$s" and "%%" are copied as plain text here, unlike Minecraft.
            if (c == '%' && i + 1 < format.length() && "sd".indexOf(format.charAt(i + 1)) >= 0 && next < args.length) {
                Object arg = args[next++];
                out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
                i++;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
