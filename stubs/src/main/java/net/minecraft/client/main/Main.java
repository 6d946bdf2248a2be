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
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.SignEditScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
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
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public final class Main {
    private static Minecraft mc;
    private static IntegratedServer server;
    private static int containerId;

    /**
     * Minecraft's entry point parses its full set of launch options and opens the game window;
     * here only --gameDir and --without are read, and any other argument is ignored.
     */
    public static void main(String[] args) throws Exception {
        String gameDir = "run";
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--gameDir")) gameDir = args[i + 1];
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--without")) System.setProperty(FabricLoader.WITHOUT, args[i + 1]);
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
        String rest = line.substring(a[0].length()).trim();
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
            case "screen" -> mc.gui.setScreen(switch (a[1]) {
                case "keybinds" -> new KeyBindsScreen(mc.gui.screen(), mc.options);
                case "death" -> new DeathScreen();
                case "sign" -> new SignEditScreen();
                default -> null;
            });
            case "join" -> mc.join(a[1]);
            case "leave" -> mc.leave();
            case "oneconfig" -> print("oneconfig " + a[1] + " " + a[2] + " = " + Config.option(a[1], a[2], a.length > 3 ? a[3] : null));
            case "chat" -> mc.getConnection().handleSystemChat(rest.matches("^(\\{|\\[[{\"]).*")
                    ? ComponentSerialization.fromJson(rest) : Component.literal(rest), false);
            case "say" -> {
                if (rest.startsWith("/")) mc.getConnection().sendCommand(rest.substring(1)); else mc.getConnection().sendChat(rest);
            }
            case "suggest" -> print("suggestions: " + String.join(" ", ClientCommands.getActiveDispatcher().suggest(rest.substring(1), new FabricClientCommandSource(mc))));
            case "type" -> mc.keyboardHandler.charTyped(line.substring(line.indexOf(' ') + 1));
            case "click" -> mc.mouseHandler.click(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0);
            case "scroll" -> mc.mouseHandler.scroll(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "player" -> {
                mc.player = new LocalPlayer("Player", Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                level().addEntity(mc.player);
                mc.gameMode = new MultiPlayerGameMode();
                if (a.length > 4) mc.player.setYRot(Float.parseFloat(a[4]));
                if (a.length > 5) mc.player.setHealth(Float.parseFloat(a[5]));
            }
            case "hold" -> mc.player.setItemSlot(EquipmentSlot.valueOf(a[1].toUpperCase()), damaged(new ItemStack(Items.byId(a[2])), a.length > 3 ? Integer.parseInt(a[3]) : 0));
            case "container" -> mc.gui.setScreen(new ContainerScreen(new ChestMenu(++containerId, Integer.parseInt(a[1]), mc.player.getInventory()),
                    mc.player.getInventory(), Component.literal(a.length > 2 ? line.split("\\s+", 3)[2] : "")));
            case "slot" -> ((AbstractContainerScreen<?>) mc.gui.screen()).getMenu().slots.get(Integer.parseInt(a[1])).set(stack(line.split("\\s+", 3)[2]));
            case "scoreboard" -> sidebar(rest.split(" \\| "));
            case "tooltip" -> stack(rest).getTooltipLines(Item.TooltipContext.EMPTY, mc.player, TooltipFlag.NORMAL).forEach(l -> print("tooltip: " + l.getString()));
            case "entity" -> {
                double x = Double.parseDouble(a[3]), y = Double.parseDouble(a[4]), z = Double.parseDouble(a[5]);
                int holding = List.of(a).indexOf("holding");
                ItemStack held = new ItemStack(Items.byId(holding > 0 ? a[holding + 1] : "stone"));
                if (a[1].equals("item")) held.set(DataComponents.CUSTOM_NAME, Component.literal(a[2]));
                Entity entity = a[1].equals("zombie") ? new Zombie(a[2], x, y, z) : a[1].equals("item") ? new ItemEntity(held, x, y, z) : new Player(a[2], x, y, z);
                entity.setInvisible(List.of(a).contains("invisible"));
                if (holding > 0 && entity instanceof LivingEntity living) living.setItemSlot(EquipmentSlot.MAINHAND, held);
                level().addEntity(entity);
            }
            case "attack" -> mc.gameMode.attack(mc.player, entity(a[1]));
            case "kill" -> ((LivingEntity) entity(a[1])).setHealth(0);
            case "die" -> mc.player.setHealth(0);
            case "wait" -> {
                try {
                    Thread.sleep((long) (Double.parseDouble(a[1]) * 1000));
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            case "place" -> server().place(Identifier.parse(a[1]), pos(a, 2), a.length > 5 ? Direction.byName(a[5]) : null);
            case "use" -> server().use(pos(a, 1), Direction.byName(a[4]), a.length > 5 ? Identifier.parse(a[5]) : null);
            case "save" -> server().save();
            case "load" -> server().load();
            case "tab" -> tab(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.parse(a[1])));
            default -> print("unknown command: " + a[0]);
        }
        mc.runTasks();
    }

    private static Entity entity(String name) {
        for (Entity e : level().entitiesForRendering()) if (e.getName().getString().equals(name)) return e;
        throw new IllegalArgumentException("no entity " + name);
    }

    private static ItemStack damaged(ItemStack stack, int damage) {
        stack.setDamageValue(damage);
        return stack;
    }

    /** "<item id> [count] [name] [| lore line]...": a stack with that custom name and lore. */
    private static ItemStack stack(String spec) {
        String[] parts = spec.split(" \\| "), w = parts[0].trim().split("\\s+", 3);
        boolean counted = w.length > 1 && w[1].matches("\\d+");
        String name = String.join(" ", Arrays.copyOfRange(w, counted ? 2 : 1, w.length));
        ItemStack stack = new ItemStack(Items.byId(w[0]), counted ? Integer.parseInt(w[1]) : 1);
        if (!name.isEmpty()) stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        if (parts.length > 1) stack.set(DataComponents.LORE, new ItemLore(Arrays.stream(parts, 1, parts.length).map(l -> (Component) Component.literal(l)).toList()));
        return stack;
    }

    /** Shows the lines in the sidebar, top to bottom (their scores count down to 1). */
    private static void sidebar(String[] lines) {
        Scoreboard board = level().getScoreboard();
        Objective objective = board.addObjective("sidebar", Component.literal("sidebar"));
        board.setDisplayObjective(DisplaySlot.SIDEBAR, objective);
        for (int i = 0; i < lines.length; i++) board.setScore(lines[i], objective, lines.length - i);
    }

    private static IntegratedServer server() {
        if (server == null) server = new IntegratedServer(mc);
        return server;
    }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    /** Prints a creative tab: its title and icon, then each item with its name. */
    private static void tab(CreativeModeTab tab) {
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters());
        print("tab " + tab.getDisplayName().getString() + " icon " + BuiltInRegistries.ITEM.getKey(tab.getIconItem().getItem()));
        for (ItemStack stack : tab.getDisplayItems()) print("item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " " + stack.getHoverName().getString());
    }

    private static ClientLevel level() {
        if (mc.level == null) mc.level = new ClientLevel();
        return mc.level;
    }

    /** Draws the world, the HUD and the open screen, printing what is drawn. */
    private static void frame(String file) {
        SubmitNodeStorage world = new SubmitNodeStorage();
        LevelRenderState levelState = new LevelRenderState();
        if (mc.player != null) world.camera = levelState.cameraRenderState.pos = mc.player.position();
        if (mc.level != null) {
            for (Entity entity : mc.level.entitiesForRendering()) submit(entity, world);
            mc.getBlockEntityRenderDispatcher().submitLevel(mc.level, world, world.camera);
            LevelRenderEvents.COLLECT_SUBMITS.listeners().forEach(l -> l.collectSubmits(new LevelRenderContext(world, new PoseStack(), levelState)));
        }
        mc.countFrame();
        world.lines.forEach(Main::print);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        for (HudElement element : HudElementRegistry.elements()) element.extractRenderState(graphics, DeltaTracker.ONE);
        for (Hud hud : HudManager.huds()) hud.extract(graphics, mc.nanoTime());
        Screen screen = mc.gui.screen();
        if (screen != null) {
            screen.extractRenderStateWithTooltipAndSubtitles(graphics, 0, 0, 1f);
            ScreenEvents.afterForeground(screen).listeners().forEach(l -> l.afterForeground(screen, graphics, 0, 0, 1f));
        }
        for (GuiGraphicsExtractor.Op op : graphics.ops) {
            if (op instanceof GuiGraphicsExtractor.Text t) print("text " + t.x() + " " + t.y() + " " + t.text());
            if (op instanceof GuiGraphicsExtractor.ItemIcon i) print("item " + i.x() + " " + i.y() + " " + i.stack().getItem().id() + " " + i.stack().getCount() + " "
                    + i.stack().getHoverName().getString() + (i.stack().get(DataComponents.LORE) == null ? ""
                    : i.stack().get(DataComponents.LORE).lines().stream().map(l -> " | " + l.getString()).collect(Collectors.joining())));
        }
        if (file != null) {
            try {
                FramePainter.paint(graphics, mc.gameDirectory.toPath().resolve(file).toFile());
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Entity> void submit(E entity, SubmitNodeStorage world) {
        EntityRenderer<E, EntityRenderState> renderer = (EntityRenderer<E, EntityRenderState>) mc.getEntityRenderDispatcher().getRenderer(entity);
        PoseStack poseStack = new PoseStack();
        poseStack.translate(entity.getX() - world.camera.x, entity.getY() - world.camera.y, entity.getZ() - world.camera.z);
        if (renderer != null) renderer.submit(renderer.createRenderState(entity, 1f), poseStack, world);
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
        if (System.getProperty(FabricLoader.WITHOUT) != null) cmd.add("-D" + FabricLoader.WITHOUT + "=" + System.getProperty(FabricLoader.WITHOUT));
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
