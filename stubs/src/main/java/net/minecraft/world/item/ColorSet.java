// Stand-in for a set of items that come in each dye colour ("<colour>_<base>").
package net.minecraft.world.item;

public final class ColorSet {
    private final String base;

    ColorSet(String base) {
        this.base = base;
    }

    private Item of(String colour) {
        return Items.byId(colour + "_" + base);
    }

    public Item purple() {
        return of("purple");
    }

    public Item white() {
        return of("white");
    }

    public Item black() {
        return of("black");
    }

    public Item orange() {
        return of("orange");
    }

    public Item red() {
        return of("red");
    }
}
