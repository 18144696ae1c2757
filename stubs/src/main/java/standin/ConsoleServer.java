// Stand-in for a Paper server, not Paper: loads plug-in jars as Paper does and runs them
// from console lines (join, quit, op, tp, chat, cmd, complete, tablist, tick, stop) on its own clock.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer implements Server, PluginManager, BukkitScheduler {

    private record EventListener(Plugin plugin, Listener listener, Method method, EventPriority priority) {
    }

    private static final class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long nextRun;
        boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long nextRun, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private final File root;
    private final Consumer<String> out;
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Plugin> enabled = new ArrayList<>();
    private final List<EventListener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private boolean stopped;

    private final CommandSender console = new CommandSender() {
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String name) { return true; }
        @Override public void sendMessage(Component message) { out.accept("[to console] " + plain(message)); }
    };

    /** A server whose plugins/ folder is under root, printing every line to out. */
    public ConsoleServer(File root, Consumer<String> out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** The component's plain text as it is sent, § codes included, line breaks as " / ". */
    static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component).replace("\n", " / ");
    }

    /** Reads plugin.yml through the loader, creates the main class and calls onLoad. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        // Only name, main and the command labels are read from plugin.yml here; Paper also honours
        // depend and softdepend when ordering plug-ins.
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> own = new HashMap<>();
        Object declared = description.get("commands");
        if (declared instanceof Map) {
            for (Object label : ((Map<?, ?>) declared).keySet()) {
                own.put(label.toString(), new PluginCommand(label.toString()));
            }
        }
        commands.putAll(own);
        plugin.init(name, new File(root, "plugins/" + name), own);
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String text = record.getMessage();
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    text += "\n" + trace;
                }
                out.accept("[" + record.getLevel() + "] [" + name + "] " + ChatColor.stripColor(text));
            }

            @Override public void flush() { }
            @Override public void close() { }
        });
        plugins.add(plugin);
        plugin.onLoad();
        return plugin;
    }

    public void enablePlugins() {
        for (JavaPlugin plugin : plugins) {
            enabled.add(plugin);
            plugin.onEnable();
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player online named " + name);
        }
        return player;
    }

    /** Carries out one console line. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> { }
            case "join" -> {
                StandInPlayer player = new StandInPlayer(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0, out);
                players.put(player.getName(), player);
                fire(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                StandInPlayer player = player(words[1]);
                fire(new PlayerQuitEvent(player));
                players.remove(player.getName());
                player.online = false;
            }
            case "op" -> player(words[1]).op = true;
            case "tp" -> player(words[1]).location = new Location(StandInPlayer.WORLD,
                    Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "chat" -> chat(player(words[1]), line.trim().split("\\s+", 3)[2]);
            case "cmd" -> {
                CommandSender sender = sender(words[1]);
                PluginCommand command = commands.get(words[2].toLowerCase());
                if (command == null) {
                    sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
                } else {
                    command.execute(sender, words[2], Arrays.copyOfRange(words, 3, words.length));
                }
            }
            case "complete" -> {
                // A trailing space leaves an empty last argument: the next one is asked for
                String[] typed = line.stripLeading().split(" +", -1);
                PluginCommand command = commands.get(typed[2].toLowerCase());
                List<String> suggestions = command == null ? List.of()
                        : command.tabComplete(sender(typed[1]), typed[2], Arrays.copyOfRange(typed, 3, typed.length));
                out.accept("[complete] " + String.join(", ", suggestions));
            }
            case "tablist" -> out.accept(player(words[1]).tablist());
            case "tick" -> tick(words.length > 1 ? Long.parseLong(words[1]) : 1);
            case "stop" -> {
                for (int i = plugins.size() - 1; i >= 0; i--) {
                    disablePlugin(plugins.get(i));
                }
                stopped = true;
            }
            default -> out.accept("Unknown verb " + words[0]
                    + ": join, quit, op, tp, chat, cmd, complete, tablist, tick, stop");
        }
    }

    private CommandSender sender(String name) {
        return name.equalsIgnoreCase("console") ? console : player(name);
    }

    /**
     * The event is fired and rendered on the calling thread; Paper fires AsyncChatEvent for player
     * chat off the main thread.
     */
    private void chat(StandInPlayer source, String text) {
        AsyncChatEvent event = new AsyncChatEvent(source,
                (player, displayName, message, viewer) -> Component.text("<").append(displayName).append(Component.text("> ")).append(message),
                Component.text(text));
        fire(event);
        if (event.isCancelled()) {
            return;
        }
        List<CommandSender> viewers = new ArrayList<>(players.values());
        viewers.add(console);
        for (CommandSender viewer : viewers) {
            viewer.sendMessage(event.renderer().render(source, Component.text(source.getName()), event.message(), viewer));
        }
    }

    private void fire(Event event) {
        for (EventListener handler : new ArrayList<>(listeners)) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    handler.plugin().getLogger().log(Level.SEVERE, "Could not pass event "
                            + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), e);
                }
            }
        }
    }

    private void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                while (!task.cancelled && task.nextRun <= currentTick) {
                    // A task that throws stops this tick loop and reaches the caller; Paper's
                    // scheduler catches the exception, logs it and keeps ticking.
                    task.runnable.run();
                    task.nextRun += task.period;
                    // A period of 0 runs once here, while Paper turns 0 into 1 and repeats every
                    // tick; a negative period runs once in both.
                    task.cancelled |= task.period <= 0;
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here; Paper also registers the listener's own non-public
        // handler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                listeners.add(new EventListener(plugin, listener, method, annotation.priority()));
            }
        }
        listeners.sort(Comparator.comparing(EventListener::priority));
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (enabled.remove(plugin)) {
            plugin.onDisable();
        }
        listeners.removeIf(handler -> handler.plugin() == plugin);
        tasks.removeIf(task -> task.plugin == plugin);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, currentTick + delay, period);
        tasks.add(task);
        return task;
    }

    /** The stand-in has one thread: asynchronous tasks run on its clock too. */
    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable runnable, long delay, long period) {
        return runTaskTimer(plugin, runnable, delay, period);
    }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    /**
     * A snapshot copy is returned here, whereas Paper returns an unmodifiable view that follows
     * players joining and leaving.
     */
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    @Override public String getBukkitVersion() { return "1.21-standin"; }
    /**
     * Always 20 here, whereas Paper reports measured averages over 1, 5 and 15 minutes.
     */
    @Override public double[] getTPS() { return new double[] {20, 20, 20}; }

    @Override
    public Player getPlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** java -jar paper-standin.jar plugin.jar…: console lines from standard input until stop. */
    public static void main(String[] args) throws Exception {
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        ConsoleServer server = new ConsoleServer(new File("."), stdout::println);
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, ConsoleServer.class.getClassLoader()));
        }
        server.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.stopped && (line = in.readLine()) != null) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                stdout.println("Error: " + e);
            }
        }
        if (!server.stopped) {
            server.run("stop");
        }
    }
}
