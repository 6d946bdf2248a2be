// Stand-in for Minecraft's options: a small set of the game's own key mappings, with their
// default keys (SDL scancodes; attack and use on the mouse).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

public class Options {
    private static final KeyMapping.Category MOVEMENT = KeyMapping.Category.register(Identifier.withDefaultNamespace("movement"));
    private static final KeyMapping.Category GAMEPLAY = KeyMapping.Category.register(Identifier.withDefaultNamespace("gameplay"));
    private static final KeyMapping.Category INVENTORY = KeyMapping.Category.register(Identifier.withDefaultNamespace("inventory"));
    private static final KeyMapping.Category MULTIPLAYER = KeyMapping.Category.register(Identifier.withDefaultNamespace("multiplayer"));

    /**
     * Minecraft's own defaults are GLFW key codes, not these scancodes, so a number here does not
     * name the same key as that number there.
     */
    public final KeyMapping keyUp = new KeyMapping("key.forward", 26, MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", 4, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", 22, MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", 7, MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", 44, MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 225, MOVEMENT);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, GAMEPLAY);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 8, INVENTORY);
    public final KeyMapping keyDrop = new KeyMapping("key.drop", 20, INVENTORY);
    public final KeyMapping keyChat = new KeyMapping("key.chat", 23, MULTIPLAYER);
}
