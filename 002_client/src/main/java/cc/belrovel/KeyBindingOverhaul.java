package cc.belrovel;

import net.fabricmc.api.ModInitializer;

public class KeyBindingOverhaul implements ModInitializer {
    /**
     * Used as the mod identifier; server-side initialization registers nothing.
     */
    public static final String MOD_ID = "key-binding-overhaul";

    @Override
    public void onInitialize() {
        // Nothing needed here — all logic is client-side
    }
}
