// Stand-in for Minecraft's client: the game directory, GUI, font, world and player, the tick
// loop and the tasks queued for the main thread.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    /**
     * The open screen and setScreen sit on this Gui here, while Minecraft keeps both on the client
     * itself.
     */
    public final Gui gui;
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    public final Options options = new Options();
    public MultiPlayerGameMode gameMode;
    public ClientLevel level;
    public LocalPlayer player;
    private final Window window = new Window();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    /** The host clock: 50 ms a tick. */
    private long nanoTime;
    private ClientPacketListener connection;
    private ServerData currentServer;
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final Queue<Long> frameTimes = new ArrayDeque<>();

    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.gui = new Gui(this);
        this.keyboardHandler = new KeyboardHandler(this);
        this.mouseHandler = new MouseHandler(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    /** Frames drawn in the last second of the host clock. */
    public int getFps() {
        while (!frameTimes.isEmpty() && frameTimes.peek() <= nanoTime - 1_000_000_000L) frameTimes.poll();
        return frameTimes.size();
    }

    public void countFrame() {
        frameTimes.add(nanoTime);
    }

    /** Joins a server (only its address is recorded), entering its world, then builds the command tree. */
    public void join(String address) {
        leave();
        currentServer = new ServerData(address, address);
        connection = new ClientPacketListener(this);
        if (level == null) level = new ClientLevel();
        if (player == null) {
            player = new LocalPlayer("Player", 0, 64, 0);
            level.addEntity(player);
        }
        if (gameMode == null) gameMode = new MultiPlayerGameMode();
        ClientPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(connection, new PacketSender() {
        }, this));
        ClientCommands.build();
    }

    public void leave() {
        if (connection == null) return;
        ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(connection, this));
        connection = null;
        currentServer = null;
        level = null;
        player = null;
    }

    /**
     * Every task waits in the queue for runTasks, even one sent from the main thread, where
     * Minecraft's own execute runs it at once unless another task is already running.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public void tick() {
        runTasks();
        ClientTickEvents.START_CLIENT_TICK.listeners().forEach(l -> l.onStartTick(this));
        if (gui.screen() != null) gui.screen().tick();
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(this));
        // Time moves only here, 50 ms per tick, rather than from the system clock that the game
        // reads.
        nanoTime += 50_000_000L;
        if (level != null) level.tickTime();
        runTasks();
    }

    public long nanoTime() {
        return nanoTime;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }
}
