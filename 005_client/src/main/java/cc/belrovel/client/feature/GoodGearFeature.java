/*
 * Highlights dropped item entities whose stack has a custom name that looks like gear, drawing an
 * outline box and a name tag over each during level rendering. Each frame the callback scans every
 * rendered entity and strips formatting from the display name. It keeps an item only if a
 * GEAR_KEYWORDS word appears and no SKIP_TIERS word does. It then picks the outline and tag
 * background colours from the first tier word detectTier finds. A wall-clock pulse flag flips
 * every 350 ms and switches the colours and decorations, so all highlighted items blink in step.
 */
package cc.belrovel.client.feature;

import cc.belrovel.client.config.ModConfig;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

public class GoodGearFeature {

    /**
     * Substring matches on the upper-cased name; for example "PVP SWORD" is skipped.
     */
    private static final String[] SKIP_TIERS = {"STARTER", "PVP", "VOTE"};

    /**
     * Substring matches, so "AXE" also matches any name containing "PICKAXE".
     */
    private static final String[] GEAR_KEYWORDS = {
        "SWORD", "AXE", "BOW", "CROSSBOW", "TRIDENT", "MACE",
        "HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS",
        "PICKAXE", "SHOVEL", "HOE", "SHIELD", "SCYTHE",
        "BLADE", "DAGGER", "STAFF", "WAND", "ARMOR"
    };

    /**
     * Registers one level-render callback that does the whole scan per frame.
     */
    public static void register() {

        LevelRenderEvents.COLLECT_SUBMITS
            .register((ctx) -> {
                // Checked each frame, so toggling the option takes effect on the next frame.
                if (!ModConfig.get().goodGearEnabled) return;

                Minecraft mc = Minecraft.getInstance();
                if (mc.level == null || mc.player == null) return;

                SubmitNodeCollector collector = ctx.submitNodeCollector();
                PoseStack           poseStack  = ctx.poseStack();
                CameraRenderState   cameraState = ctx.levelState().cameraRenderState;
                Vec3 camPos = cameraState.pos;

                long now   = System.currentTimeMillis();
                // Example: 700 ms gives 2 (even, pulse on), 1050 ms gives 3 (pulse off).
                boolean pulse = (now / 350) % 2 == 0;

                // Checks every rendered entity, but only item entities go on.
                for (var entity : mc.level.entitiesForRendering()) {
                    if (!(entity instanceof ItemEntity itemEntity)) continue;

                    ItemStack stack = itemEntity.getItem();
                    // Only stacks with a custom name are considered, so drops with default names
                    // are skipped even if they are gear.
                    if (stack.getCustomName() == null) continue;

                    String raw   = stack.getHoverName().getString();
                    // The cleaned name feeds every later keyword and tier check and also the label
                    // text.
                    String clean = stripFormatting(raw);

                    // The gear check must pass before the skip-tier check is applied.
                    if (!isGear(clean)) continue;
                    if (isSkippedTier(clean)) continue;

                    // Both colour helpers recompute the tier from the same cleaned name.
                    int espColor     = getTierColor(clean, pulse);
                    int bgColor      = getTierBgColor(clean, pulse);

                    // Position relative to the camera
                    double dx = itemEntity.getX() - camPos.x;
                    // Camera-relative offsets, as the pose stack is in camera space.
                    double dy = itemEntity.getY() - camPos.y;
                    // No extra height is added, so the box and tag start at the entity's position.
                    double dz = itemEntity.getZ() - camPos.z;

                    // Wireframe outline around item AABB
                    double half = 0.55;
                    // Box 1.1 blocks wide and 1.2 tall, local to the item, starting slightly below
                    // it.
                    AABB localBox = new AABB(-half, -0.15, -half, half, 1.05, half);

                    poseStack.pushPose();
                    // Translating first lets the box be defined around the origin.
                    poseStack.translate(dx, dy, dz);
                    // Submits the box edges as lines with width 10 in the tier colour.
                    collector.submitShapeOutline(poseStack, Shapes.create(localBox), RenderTypes.LINES, espColor, 10.0f, false);
                    poseStack.popPose();

                    // Name tag above the item
                    Component label = Component.literal(
                        (pulse ? "★ " : "◆ ") + clean + (pulse ? " ★" : " ◆")
                    );
                    // The tag floats 1.3 blocks above the item, just over the top of the box.
                    Vec3 tagPos = new Vec3(
                        dx,
                        dy + 1.3,
                        dz
                    );
                    poseStack.pushPose();
                    // The background colour comes from the tier; the camera state lets the tag
                    // face the viewer.
                    collector.submitNameTag(poseStack, tagPos, 0xF000F0, label, true, bgColor, cameraState);
                    poseStack.popPose();
                }
            });
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** Detect the tier keyword in an upper-cased item name. */
    private static String detectTier(String upper) {
        // The first match wins, so a name with both "BEDROCK" and "GOLD" is BEDROCK. Returns null
        // when no tier word appears, which selects the default colours.
        if (upper.contains("PURPLEGOD")) return "PURPLEGOD";
        if (upper.contains("BEDROCK"))   return "BEDROCK";
        if (upper.contains("EMERALD"))   return "EMERALD";
        if (upper.contains("TNT"))       return "TNT";
        if (upper.contains("GOLD"))      return "GOLD";
        if (upper.contains("IRON"))      return "IRON";
        if (upper.contains("COAL"))      return "COAL";
        return null;
    }

    /** Outline colour per tier (ARGB). */
    private static int getTierColor(String clean, boolean pulse) {
        // Upper-cases again because detectTier only matches upper-case words.
        String upper = clean.toUpperCase();
        String tier  = detectTier(upper);
        if (tier == null)
            return pulse ? 0xFF00FF44 : 0xFFFFD700;

        // The default branch repeats the no-tier colours; detectTier returns only the listed tiers
        // or null.
        return switch (tier) {
            case "PURPLEGOD" -> pulse ? 0xFFCC44FF : 0xFF8800CC;
            case "BEDROCK"   -> pulse ? 0xFF444444 : 0xFF111111;
            case "EMERALD"   -> pulse ? 0xFF00FF55 : 0xFF00CC44;
            case "TNT"       -> pulse ? 0xFFFF1111 : 0xFFCC0000;
            case "GOLD"      -> pulse ? 0xFFFFD700 : 0xFFFFAA00;
            case "IRON"      -> pulse ? 0xFFDDDDDD : 0xFFAAAAAA;
            case "COAL"      -> pulse ? 0xFF999999 : 0xFF555555;
            default          -> pulse ? 0xFF00FF44 : 0xFFFFD700;
        };
    }

    /** Name tag background per tier — each colour has its own distinct dark tint. */
    private static int getTierBgColor(String clean, boolean pulse) {
        // Same tier lookup as the outline, with semi-transparent backgrounds.
        String upper = clean.toUpperCase();
        String tier  = detectTier(upper);
        if (tier == null)
            return pulse ? 0xC0003300 : 0xC0554400;

        return switch (tier) {
            case "PURPLEGOD" -> pulse ? 0xC0330055 : 0xC0220033; // deep purple
            // Bedrock ignores the pulse, so only its outline blinks.
            case "BEDROCK"   -> 0xC0000000;                       // pure black
            case "EMERALD"   -> pulse ? 0xC0004400 : 0xC0002200; // dark green
            case "TNT"       -> pulse ? 0xC0550000 : 0xC0330000; // dark red
            case "GOLD"      -> pulse ? 0xC0554400 : 0xC0332200; // dark orange
            case "IRON"      -> pulse ? 0xC0444444 : 0xC0222222; // grey
            case "COAL"      -> pulse ? 0xC0333333 : 0xC0111111; // dark grey
            default          -> pulse ? 0xC0003300 : 0xC0554400;
        };
    }

    /**
     * Unlike the crash helper's version, this also removes the single angle quotes and uses
     * literal replacements for the glyphs.
     */
    private static String stripFormatting(String text) {
        // Strip Minecraft colour codes (§x)
        String s = text.replaceAll("§[0-9a-fk-orA-FK-OR]", "");
        // Strip decorative characters
        s = s.replace("»", "").replace("«", "")
             .replace("›", "").replace("‹", "")
             .replace("◆", "").replace("★", "")
             .replace("✦", "").replace("✧", "")
             .replace(">", "").replace("<", "")
             .replace("|", "");
        return s.trim();
    }

    /**
     * Returns true if any skip word appears anywhere in the upper-cased name.
     */
    private static boolean isSkippedTier(String clean) {
        String upper = clean.toUpperCase();
        for (String tier : SKIP_TIERS) {
            if (upper.contains(tier)) return true;
        }
        return false;
    }

    /**
     * Returns true on the first gear keyword found in the upper-cased name.
     */
    private static boolean isGear(String clean) {
        String upper = clean.toUpperCase();
        for (String kw : GEAR_KEYWORDS) {
            if (upper.contains(kw)) return true;
        }
        return false;
    }

}
