// Stand-in for Minecraft's standing / wall sign edit screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;

public class SignEditScreen extends AbstractSignEditScreen {
    public SignEditScreen() {
        super(Component.translatable("sign.edit"));
    }
}
