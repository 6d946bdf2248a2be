// Stand-in for Minecraft's client start: loads the mods, then reads host commands from standard
// input until "quit" or end of input, printing what the game shows.
package net.minecraft.client.main;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import org.polyfrost.oneconfig.api.config.v1.Config;
import org.polyfrost.oneconfig.api.hud.v1.Hud;
import org.polyfrost.oneconfig.api.hud.v1.HudManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class Main {
    private static Minecraft mc;

    public static void main(String[] args) throws Exception {
        String gameDir = "run";
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--gameDir")) gameDir = args[i + 1];
        boot(Path.of(gameDir));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            if (line.isBlank() || line.startsWith("#")) continue;
            try {
                run(line.trim());
            } catch (RuntimeException e) {
                print("error: " + e);
            }
        }
        System.out.flush();
        System.exit(0);
    }

    public static void boot(Path gameDir) throws Exception {
        mc = new Minecraft(gameDir.toFile());
        FabricLoader.load(gameDir);
        Config.preloadAll();
        mc.runTasks();
    }

    public static void print(String line) {
        System.out.println(line);
    }

    /** Runs one host command. */
    public static void run(String line) {
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "tick" -> {
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) mc.tick();
            }
            case "frame" -> frame(a.length > 1 ? a[1] : null);
            case "bind" -> {
                KeyMapping mapping = KeyMapping.byName(a[1]);
                mapping.setKey(com.mojang.blaze3d.platform.InputConstants.Type.KEYBOARD.getOrCreate(Integer.parseInt(a[2])));
                KeyMapping.resetMapping();
            }
            case "key", "release" -> mc.keyboardHandler.keyPress(Integer.parseInt(a[1]), a[0].equals("key"));
            case "entity" -> {
                double x = Double.parseDouble(a[3]), y = Double.parseDouble(a[4]), z = Double.parseDouble(a[5]);
                Entity entity = a[1].equals("zombie") ? new Zombie(a[2], x, y, z) : new Player(a[2], x, y, z);
                entity.setInvisible(List.of(a).contains("invisible"));
                level().addEntity(entity);
            }
            default -> print("unknown command: " + a[0]);
        }
        mc.runTasks();
    }

    private static ClientLevel level() {
        if (mc.level == null) mc.level = new ClientLevel();
        return mc.level;
    }

    /** Draws the world, the HUD and the open screen, printing what is drawn. */
    private static void frame(String file) {
        SubmitNodeStorage world = new SubmitNodeStorage();
        if (mc.level != null) {
            for (Entity entity : mc.level.entitiesForRendering()) submit(entity, world);
        }
        world.lines.forEach(Main::print);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        for (HudElement element : HudElementRegistry.elements()) element.extractRenderState(graphics, DeltaTracker.ONE);
        for (Hud hud : HudManager.huds()) hud.extract(graphics, mc.nanoTime());
        if (mc.gui.screen() != null) mc.gui.screen().extractRenderState(graphics, 0, 0, 1f);
        for (GuiGraphicsExtractor.Op op : graphics.ops) {
            if (op instanceof GuiGraphicsExtractor.Text t) print("text " + t.x() + " " + t.y() + " " + t.text());
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Entity> void submit(E entity, SubmitNodeStorage world) {
        EntityRenderer<E, EntityRenderState> renderer = (EntityRenderer<E, EntityRenderState>) mc.getEntityRenderDispatcher().getRenderer(entity);
        if (renderer != null) renderer.submit(renderer.createRenderState(entity, 1f), world);
    }

    /**
     * Starts the game in a new process, with the same class path and agent as this one, pipes the
     * commands in and returns the lines it printed.
     */
    public static List<String> play(Path gameDir, String... commands) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (arg.startsWith("-javaagent:") || arg.startsWith("-D")) cmd.add(arg);
        }
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), Main.class.getName(), "--gameDir", gameDir.toString()));
        Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (Writer w = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            for (String c : commands) w.write(c + "\n");
        }
        List<String> out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).lines().toList();
        process.waitFor();
        return out;
    }
}
