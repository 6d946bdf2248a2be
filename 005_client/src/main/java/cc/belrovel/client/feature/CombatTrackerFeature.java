/*
 * Tags nearby living entities as in combat for 12 seconds after the local player lands a hit, and
 * shows the countdown both as a label floating above each entity and as a list in the lower-left
 * of the HUD. An attack only records a pending confirmation. The per-tick scan turns it into a tag
 * when that entity's hurtTime rises from zero within the window, refreshes tags on later fresh
 * hits, and drops expired or dead ones. The tick, the world renderer and the HUD all read the same
 * static maps, and sending /spawn empties the tag and pending maps.
 */
package cc.belrovel.client.feature;

import cc.belrovel.client.PPGuard;
import cc.belrovel.client.config.ModConfig;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class CombatTrackerFeature {
    private static final Identifier HUD_ID = Identifier.fromNamespaceAndPath("pphelper", "combat_tracker_hud");
    /**
     * Added to the wall-clock time in milliseconds, so a hit confirmed at time T expires once
     * System.currentTimeMillis() reaches T + 12000.
     */
    private static final long COMBAT_DURATION_MS = 12_000; // 12 seconds
    /**
     * Counted in client ticks, not milliseconds; the tick scan checks for a fresh hit before it
     * decrements, so a hit is accepted on any of the first six scans after the attack.
     */
    private static final int CONFIRM_WINDOW_TICKS = 6;     // 300ms to confirm a hit

    // uuid → expiry timestamp (ms)
    private static final Map<UUID, Long> combatExpiry = new LinkedHashMap<>();
    // uuid → display name (cached at hit time)
    private static final Map<UUID, String> combatNames = new HashMap<>();

    // Pending confirmation: entityId → ticks remaining before we discard
    private static final Map<Integer, Integer> pendingConfirm = new HashMap<>();
    // entityId → uuid + name cached at attack time (entity may become unavailable)
    private static final Map<Integer, UUID> pendingUuid = new HashMap<>();
    private static final Map<Integer, String> pendingName = new HashMap<>();

    // Previous hurtTime per entity ID — detects fresh hits only
    private static final Map<Integer, Integer> prevHurtTime = new HashMap<>();


    /**
     * Registers five hooks that share the static maps: the tick scan, the attack listener, the
     * /spawn listener, the world-label renderer and the HUD overlay.
     */
    public static void register() {
        PPGuard.tick(mc -> {
            if (mc.level == null) return;

            // One timestamp is taken per tick, so every expiry comparison and every new expiry in
            // this pass uses the same instant.
            long now = System.currentTimeMillis();

            // Expire old combat tags
            combatExpiry.entrySet().removeIf(e -> {
                // The name is removed here so that combatNames never outlives its tag; removeIf on
                // the entry set deletes the entry from combatExpiry itself.
                if (now >= e.getValue()) { combatNames.remove(e.getKey()); return true; }
                return false;
            });

            // Scan all entities
            for (Entity entity : mc.level.entitiesForRendering()) {
                if (!(entity instanceof LivingEntity living)) continue;
                // The local player is excluded, so self-damage never creates a tag.
                if (entity instanceof Player p && p == mc.player) continue;

                UUID uuid = entity.getUUID();
                int eid = entity.getId();
                int curHurt  = living.hurtTime;
                // An entity with no recorded history defaults to 0, so an entity first seen while
                // already hurting counts as a fresh hit.
                int prevHurt = prevHurtTime.getOrDefault(eid, 0);

                // Fresh hit = hurtTime just jumped from 0 to >0
                boolean freshHit = curHurt > 0 && prevHurt == 0;

                // Dead entities drop all state under both their UUID and their numeric id, so
                // their tag disappears at once instead of counting down.
                if (living.isDeadOrDying() || living.getHealth() <= 0) {
                    combatExpiry.remove(uuid);
                    combatNames.remove(uuid);
                    pendingConfirm.remove(eid);
                    pendingUuid.remove(eid);
                    pendingName.remove(eid);
                    prevHurtTime.remove(eid);
                    continue;
                }

                // Pending confirmation for a recent attack
                if (pendingConfirm.containsKey(eid)) {
                    // freshHit is computed before this branch, so a hit seen on the tick that
                    // would otherwise close the window still confirms.
                    if (freshHit) {
                        // Hit confirmed
                        combatExpiry.put(uuid, now + COMBAT_DURATION_MS);
                        // The name cached at attack time is preferred; the live name is only used
                        // when none was stored.
                        combatNames.put(uuid, pendingName.getOrDefault(eid, entity.getName().getString()));
                        pendingConfirm.remove(eid);
                        pendingUuid.remove(eid);
                        pendingName.remove(eid);
                    } else {
                        // Example: the window starts at 6, five scans without a hit leave 1, and
                        // the sixth such scan reaches 0 and discards the pending entry.
                        int ticks = pendingConfirm.get(eid) - 1;
                        if (ticks <= 0) {
                            pendingConfirm.remove(eid);
                            pendingUuid.remove(eid);
                            pendingName.remove(eid);
                        } else {
                            pendingConfirm.put(eid, ticks);
                        }
                    }
                }

                // Already tagged — refresh only on a fresh hit
                if (freshHit && combatExpiry.containsKey(uuid)) {
                    combatExpiry.put(uuid, now + COMBAT_DURATION_MS);
                }

                // Stored after all checks so the next tick compares against this tick's value;
                // entities that leave the rendered list keep their last value.
                prevHurtTime.put(eid, curHurt);
            }

            // Cap the map size to avoid unbounded growth
            if (prevHurtTime.size() > 500) prevHurtTime.clear();
        });

        // Each attack starts its hit confirmation; the attack itself goes on
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            // PASS lets the attack proceed normally; the callback only starts the confirmation
            // window.
            onPlayerAttack(entity);
            return InteractionResult.PASS;
        });

        // Clear everything when /spawn is sent
        ClientSendMessageEvents.COMMAND.register(command -> {
            String cmd = command.trim().toLowerCase();
            // The command arrives without its leading slash; "Spawn " becomes "spawn" and clears
            // everything, while "spawnpoint" matches neither test.
            if (cmd.equals("spawn") || cmd.startsWith("spawn ")) clearAll();
        });

        // Render floating text over all combat-tagged entities
        LevelRenderEvents.COLLECT_SUBMITS.register(ctx -> {
            // While the tracker is disabled nothing is drawn, but stored tags stay until the tick
            // expires them.
            if (!ModConfig.get().combatTrackerEnabled) return;
            if (combatExpiry.isEmpty()) return;
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null || mc.player == null) return;

            SubmitNodeCollector collector = ctx.submitNodeCollector();
            PoseStack poseStack  = ctx.poseStack();
            CameraRenderState cameraState = ctx.levelState().cameraRenderState;
            long now = System.currentTimeMillis();

            for (Entity entity : mc.level.entitiesForRendering()) {
                if (!(entity instanceof LivingEntity living)) continue;
                if (entity instanceof Player p && p == mc.player) continue;

                UUID uuid = entity.getUUID();
                Long expiry = combatExpiry.get(uuid);
                if (expiry == null) continue;
                long remaining = expiry - now;
                // Expired tags are removed only on the next tick, so a frame drawn in between can
                // still find one whose time has passed; it is skipped here.
                if (remaining <= 0) continue;

                // Rounded up so the label never reads 0s while time remains: 6500 ms left shows 7s
                // in red, and 3000 ms shows 3s in yellow.
                int secs = (int) Math.ceil(remaining / 1000.0);
                // Red >6s, orange 4–6s, yellow <=3s
                int color;
                int bgColor;
                if (secs > 6)      { color = 0xFFFF4444; bgColor = 0xC0550000; }
                else if (secs > 3) { color = 0xFFFFAA00; bgColor = 0xC0553300; }
                else               { color = 0xFFFFFF55; bgColor = 0xC0333300; }

                Component label = Component.literal("⚔ " + secs + "s");
                Vec3 cam = cameraState.pos;
                // The position is made relative to the camera for the name-tag submission, and the
                // label sits 0.35 blocks above the top of the entity's bounding box.
                Vec3 tagPos = new Vec3(entity.getX() - cam.x, entity.getY() + living.getBbHeight() + 0.35 - cam.y, entity.getZ() - cam.z);

                poseStack.pushPose();
                collector.submitNameTag(poseStack, tagPos, 0xF000F0,
                        label, true, bgColor,
                        cameraState);
                poseStack.popPose();
            }
        });

        // ── HUD overlay ───────────────────────────────────────────────────────
        PPGuard.hud(HUD_ID, (extractor, deltaTracker) -> {
            if (!ModConfig.get().combatTrackerEnabled) return;
            if (combatExpiry.isEmpty()) return;
            Minecraft mc = Minecraft.getInstance();
            Font font = mc.font;

            long now = System.currentTimeMillis();
            int x = 4;
            // Room is reserved for the header plus one row per stored tag above a 10-pixel bottom
            // margin; with a GUI height of 240 and two tags, the header is drawn at 210 and the
            // rows at 220 and 230.
            int y = extractor.guiHeight() - 10 - combatExpiry.size() * 10;

            extractor.text(font, "COMBAT TAGGED:", x, y, 0xFFFF4444, true);
            y += 10;

            // Iteration follows LinkedHashMap insertion order, so tags are listed oldest first.
            for (Map.Entry<UUID, Long> entry : combatExpiry.entrySet()) {
                long remaining = entry.getValue() - now;
                if (remaining <= 0) continue;
                int secs = (int) Math.ceil(remaining / 1000.0);
                // "???" is shown for a tag that has no name entry.
                String name = combatNames.getOrDefault(entry.getKey(), "???");
                // Red >6s, orange 4–6s, yellow <=3s
                int color = secs > 6 ? 0xFFFF5555 : secs > 3 ? 0xFFFFAA00 : 0xFFFFFF55;
                extractor.text(font, name + " - " + secs + "s", x, y, color, true);
                y += 10;
            }
        });
    }

    /**
     * Called when the player attacks an entity.
     * We don't tag immediately — we wait up to CONFIRM_WINDOW_TICKS for hurtTime
     * to actually change, confirming the hit landed (not just swung at air).
     */
    public static void onPlayerAttack(Entity target) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // The setting is checked here, so while it is off no pending entries, and therefore no new
        // tags, are created.
        if (!ModConfig.get().combatTrackerEnabled) return;
        if (!(target instanceof LivingEntity)) return;
        if (target instanceof Player p && p == mc.player) return;

        int eid = target.getId();
        // A repeat attack on an entity that is already pending restarts its window at the full
        // count and overwrites the cached UUID and name.
        pendingConfirm.put(eid, CONFIRM_WINDOW_TICKS);
        pendingUuid.put(eid, target.getUUID());
        pendingName.put(eid, target.getName().getString());
    }

    /**
     * Empties the tags and pending confirmations but keeps prevHurtTime, so fresh-hit detection
     * still compares against the last recorded hurt values after a clear.
     */
    public static void clearAll() {
        combatExpiry.clear();
        combatNames.clear();
        pendingConfirm.clear();
        pendingUuid.clear();
        pendingName.clear();
    }
}
