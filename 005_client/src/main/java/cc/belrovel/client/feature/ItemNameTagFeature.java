package cc.belrovel.client.feature;

/**
 * Item Name Tags feature; currently registers nothing.
 */
public class ItemNameTagFeature {
    /**
     * No handlers are registered, so calling this has no effect.
     */
    public static void register() {}
}
