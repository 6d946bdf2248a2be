// Stand-in for Minecraft's component JSON: a string, an array (the first part with the rest
// appended) or an object with "text", "color" (a name or #RRGGBB), "bold", "click_event"
// ({"action": "suggest_command" | "run_command", "command": ...}) and "extra".
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.ChatFormatting;

public final class ComponentSerialization {
    public static Component fromJson(String json) {
        return fromJson(JsonParser.parseString(json));
    }

    public static MutableComponent fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        if (json.isJsonArray()) {
            JsonArray parts = json.getAsJsonArray();
            MutableComponent first = fromJson(parts.get(0));
            for (int i = 1; i < parts.size(); i++) first.append(fromJson(parts.get(i)));
            return first;
        }
        // Other keys that Minecraft reads, such as translate, italic or hover_event, are ignored
        // here.
        JsonObject o = json.getAsJsonObject();
        MutableComponent out = Component.literal(o.has("text") ? o.get("text").getAsString() : "");
        Style style = Style.EMPTY;
        if (o.has("color")) {
            String color = o.get("color").getAsString();
            style = color.startsWith("#") ? style.withColor(Integer.parseInt(color.substring(1), 16))
                    : style.withColor(ChatFormatting.valueOf(color.toUpperCase()));
        }
        if (o.has("bold")) style = style.withBold(o.get("bold").getAsBoolean());
        JsonObject click = o.has("click_event") ? o.getAsJsonObject("click_event") : o.getAsJsonObject("clickEvent");
        if (click != null) {
            String command = (click.has("command") ? click.get("command") : click.get("value")).getAsString();
            // Any action other than run_command becomes a suggestion here, while Minecraft also
            // has open_url, copy_to_clipboard and others.
            style = style.withClickEvent(click.get("action").getAsString().equals("run_command")
                    ? new ClickEvent.RunCommand(command) : new ClickEvent.SuggestCommand(command));
        }
        out.setStyle(style);
        if (o.has("extra")) o.getAsJsonArray("extra").forEach(e -> out.append(fromJson(e)));
        return out;
    }
}
