// Stand-in for Minecraft's frame timing: the host draws whole ticks.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = partial -> 1.0f;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
