// Stand-in for Minecraft's client world: the entities in it (and, from Level, its blocks).
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

import java.util.ArrayList;
import java.util.List;

public class ClientLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private long gameTime;

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(entities);
    }

    public List<Player> players() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void tickTime() {
        gameTime++;
        // Minecraft counts hurtTime down in each living entity's own tick, not in the level's time
        // tick.
        for (Entity e : entities) if (e instanceof LivingEntity l && l.hurtTime > 0) l.hurtTime--;
    }
}
