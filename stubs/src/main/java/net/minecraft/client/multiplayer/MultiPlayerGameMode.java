// Stand-in for Minecraft's client game mode: what the player does in the world, sent to the
// server (printed).
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {
        Main.print("sent container click: container " + containerId + " slot " + slot + " button " + button + " " + input);
    }

    /**
     * Attacks the entity unless an attack-entity listener answers other than PASS; the server's
     * answer to the attack hurts a living target that is alive.
     */
    public void attack(Player player, Entity target) {
        for (AttackEntityCallback l : AttackEntityCallback.EVENT.listeners()) {
            if (l.interact(player, Minecraft.getInstance().level, InteractionHand.MAIN_HAND, target, new EntityHitResult(target)) != InteractionResult.PASS) return;
        }
        // The attack is only printed here, unlike Minecraft, which also makes the player attack
        // the target on the client.
        Main.print("sent attack: " + target.getName().getString());
        if (target instanceof LivingEntity living && !living.isDeadOrDying()) living.hurtTime = 10;
    }

    /** Drops the selected hotbar item: the whole stack, or one item. */
    public void dropItem(Player player, boolean fullStack) {
        Main.print("sent drop: " + player.getName().getString() + (fullStack ? " stack" : " one"));
    }
}
