/*
 * Drives the game through Main.play with scripted commands and checks the lines it prints. Each
 * "frame" prints one "quad" line per face drawn, giving its direction, texture and centre.
 * Counting textures in those lines and comparing slices of them shows which disguise each face got
 * and whether two frames differ. The temporary directory serves as the game folder for each test.
 */
package cc.belrovel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test starts the game with the mod and reads what it prints. */
class CamoBlocksModTest {
    @TempDir
    Path dir;

    /**
     * Keeps only the "quad" lines, so each frame adds exactly six lines per block and slices by
     * multiples of six line up with frames.
     */
    private List<String> quads(String... commands) throws Exception {
        return Main.play(dir, commands).stream().filter(l -> l.startsWith("quad ")).toList();
    }

    /**
     * Counts the lines that contain the fragment, such as a texture path like block/stone.
     */
    private static long count(List<String> lines, String part) {
        return lines.stream().filter(l -> l.contains(part)).count();
    }

    @Test
    void creativeTabShowsTitleAndFourBlocksInOrder() throws Exception {
        assertEquals(List.of("tab Camo Blocks icon camo-blocks-mod:camo_glass",
                "item camo-blocks-mod:camo_glass Camo Glass", "item camo-blocks-mod:camo_door Camo Door",
                "item camo-blocks-mod:camo_trapdoor Camo Trapdoor", "item camo-blocks-mod:fake_block Fake Block"),
                Main.play(dir, "tab camo-blocks-mod:camo_blocks"));
    }

    @Test
    void camoGlassDrawsEachFaceAsItsDisguiseAndIgnoresAnEmptyHand() throws Exception {
        // North gets stone and up gets dirt. The last "use" carries no item, so it must leave
        // every face as it was.
        List<String> out = quads("place camo-blocks-mod:camo_glass 0 64 0", "use 0 64 0 north minecraft:stone",
                "use 0 64 0 up minecraft:dirt", "frame", "use 0 64 0 east", "frame");
        // Its own model is hidden: only the renderer's six faces, in each frame.
        assertEquals(12, out.size());
        assertTrue(out.contains("quad north minecraft:block/stone at 0.50 64.50 0.00"));
        assertTrue(out.contains("quad up minecraft:block/dirt at 0.50 65.00 0.50"));
        // Four of the six faces were never disguised, and they are expected to still show glass.
        assertEquals(4, count(out.subList(0, 6), "block/glass"));
        // The empty-hand use falls through and changes nothing, so the second frame must match the
        // first line for line.
        assertEquals(out.subList(0, 6), out.subList(6, 12));
    }

    @Test
    void camoDoorDrawsBothHalvesRetexturedAndOpens() throws Exception {
        // The click at y 65 hits the upper half and reaches the lower half's entity as the top
        // disguise. The final empty-hand click on the top opens the door.
        List<String> out = quads("place camo-blocks-mod:camo_door 0 64 0 north", "use 0 64 0 north minecraft:stone",
                "use 0 65 0 north minecraft:oak_planks", "frame", "use 0 65 0 north", "frame");
        // Each frame draws twelve quads, six per half, so the first twelve lines are the closed
        // door and the next twelve the open one.
        List<String> closed = out.subList(0, 12), open = out.subList(12, 24);
        assertEquals(24, out.size());
        assertTrue(closed.contains("quad north minecraft:block/stone at 0.50 64.50 0.00"));
        assertTrue(closed.contains("quad north minecraft:block/oak_planks at 0.50 65.50 0.00"));
        assertEquals(6, count(open, "block/stone"));
        assertEquals(6, count(open, "block/oak_planks"));
        // Opening keeps both textures but moves the quads, so the two frames must differ.
        assertNotEquals(closed, open);
    }

    @Test
    void camoTrapdoorDrawsRetexturedOpenAndClosed() throws Exception {
        // Three frames are drawn: disguised and closed, open after one empty-hand use, then closed
        // again after a second one.
        List<String> out = quads("place camo-blocks-mod:camo_trapdoor 0 64 0 east", "use 0 64 0 up minecraft:stone", "frame",
                "use 0 64 0 up", "frame", "use 0 64 0 up", "frame");
        // All eighteen quads over the three six-quad frames carry stone, whether the trapdoor is
        // open or closed.
        assertEquals(18, count(out, "block/stone"));
        assertNotEquals(out.subList(0, 6), out.subList(6, 12));
        // Closing again reproduces the first frame exactly.
        assertEquals(out.subList(0, 6), out.subList(12, 18));
    }

    @Test
    void fakeBlockDrawsGlassUntilDisguisedThenTheWholeStoredModel() throws Exception {
        List<String> out = quads("place camo-blocks-mod:fake_block 0 64 0", "frame", "use 0 64 0 north minecraft:stone", "frame");
        // Before any use, all six faces are glass. After one use with stone on the north face, all
        // six switch, not only the clicked one.
        assertEquals(6, count(out.subList(0, 6), "block/glass"));
        assertEquals(6, count(out.subList(6, 12), "block/stone"));
    }

    @Test
    void disguisesSurviveSaveAndLoadIntoTheClientCopy() throws Exception {
        // Four blocks are disguised and drawn, then saved. Two disguises are changed and drawn
        // again. Last, the save is loaded and drawn a third time.
        List<String> out = Main.play(dir, "place camo-blocks-mod:camo_glass 0 64 0", "use 0 64 0 north minecraft:stone",
                "place camo-blocks-mod:camo_door 1 64 0", "use 1 64 0 north minecraft:dirt", "use 1 65 0 north minecraft:stone",
                "place camo-blocks-mod:camo_trapdoor 2 64 0", "use 2 64 0 up minecraft:dirt",
                "place camo-blocks-mod:fake_block 3 64 0", "use 3 64 0 up minecraft:gold_block", "frame", "save",
                "use 0 64 0 north minecraft:dirt", "use 3 64 0 up minecraft:diamond_block", "frame", "load", "frame");
        // Finds the position of the first line the save step prints; the frame slices below are
        // measured from it.
        int saved = out.indexOf(out.stream().filter(l -> l.startsWith("saved ")).findFirst().orElseThrow());
        // Each frame here has 30 quads: 6 glass, 12 door, 6 trapdoor and 6 fake block. The changed
        // frame is the 30 lines starting four after the saved line, and everything after those is
        // the reloaded frame.
        List<String> before = out.subList(0, saved), changed = out.subList(saved + 4, saved + 34), after = out.subList(saved + 34, out.size());
        // The line after the saved line must hold the door's lower disguise, written as a block
        // state name.
        assertTrue(out.get(saved + 1).contains("BottomCamo:{Name:\"minecraft:dirt\"}"));
        assertEquals(30, before.size());
        assertEquals(6, count(before, "block/gold_block"));
        assertEquals(6, count(changed, "block/diamond_block"));
        // Loading must undo both changes made after the save and reproduce the first frame
        // exactly.
        assertEquals(before, after);
    }
}
