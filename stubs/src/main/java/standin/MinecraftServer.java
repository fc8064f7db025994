// Stand-in for a Minecraft server, not the game: it loads the plug-in jars in plugins/, lets typed
// lines play players and the console, and ticks 20 times a second.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class MinecraftServer implements Server, PluginManager, BukkitScheduler {
	private record Task(long tick, Runnable run) {
	}

	private record Handled(JavaPlugin plugin, String usage) {
	}

	private final File folder;
	private final PrintStream out;
	private final CommandSender console;
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, Handled> commands = new HashMap<>();
	private final Set<String> everyone = new HashSet<>();
	private final List<Listener> listeners = new ArrayList<>();
	private final List<Task> tasks = new ArrayList<>();
	private final Map<String, Player> online = new LinkedHashMap<>();
	private long ticks;

	public MinecraftServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		this.console = new CommandSender() {
			public void sendMessage(String message) {
				out.println(message);
			}

			public String getName() {
				return "CONSOLE";
			}

			/** The console holds every permission. */
			public boolean hasPermission(String permission) {
				return true;
			}
		};
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		MinecraftServer server = new MinecraftServer(new File("."), System.out);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(jar);
		}
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			Scanner in = new Scanner(System.in);
			while (in.hasNextLine()) {
				lines.add(in.nextLine());
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			for (String line; (line = lines.poll()) != null;) {
				if (line.trim().equals("stop")) {
					server.stop();
					return;
				}
				try {
					server.line(line);
				} catch (Exception e) {
					System.out.println("Could not do \"" + line + "\": " + e);
				}
			}
			server.tick(1);
			Thread.sleep(50);
		}
	}

	/** Loads a plug-in from a jar or class folder holding plugin.yml, and enables it. */
	@SuppressWarnings("unchecked")
	public void load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> yml;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			yml = new Yaml().load(in);
		}
		String name = (String) yml.get("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getConstructor().newInstance();
		plugin.init(name, new File(folder, "plugins/" + name), this);
		((Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of()))
				.forEach((command, keys) -> commands.put(command.toLowerCase(), new Handled(plugin, (String) keys.get("usage"))));
		((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of())).forEach((permission, keys) -> {
			if (Boolean.TRUE.equals(keys.get("default"))) {
				everyone.add(permission);
			}
		});
		Logger logger = plugin.getLogger();
		logger.setUseParentHandlers(false);
		for (Handler handler : logger.getHandlers()) {
			logger.removeHandler(handler);
		}
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				out.println("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		plugins.add(plugin);
		plugin.onEnable();
	}

	public void stop() {
		plugins.forEach(JavaPlugin::onDisable);
	}

	/** One typed line: join <name> <host> [op], quit <name>, <name> /<command> or /<command>. */
	public void line(String line) throws Exception {
		String[] words = line.trim().split("\\s+", 2);
		String[] rest = words.length > 1 ? words[1].split("\\s+") : new String[0];
		if (words[0].equals("join")) {
			join(rest[0], rest[1], rest.length > 2 && rest[2].equals("op"));
		} else if (words[0].equals("quit")) {
			// Quitting only drops the player from the online map; unlike Bukkit's PlayerQuitEvent,
			// no event reaches listeners.
			online.remove(rest[0]);
		} else if (words[0].startsWith("/")) {
			command(console, line.trim().substring(1));
		} else if (online.containsKey(words[0]) && words.length > 1 && words[1].startsWith("/")) {
			command(online.get(words[0]), words[1].substring(1));
		} else {
			out.println("Unknown line; type join <name> <host> [op], quit <name>, <name> /<command>, /<command> or stop");
		}
	}

	private void join(String name, String host, boolean op) throws Exception {
		Player player = new Person(name, host, op);
		online.put(name, player);
		out.println(name + " joined from " + host);
		PlayerJoinEvent event = new PlayerJoinEvent(player);
		for (Listener listener : listeners) {
			// getMethods finds public methods only, so a non-public @EventHandler is never called
			// here, while Bukkit also registers a listener's declared non-public handlers.
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					method.invoke(listener, event);
				}
			}
		}
	}

	private void command(CommandSender sender, String text) {
		String[] words = text.trim().split("\\s+");
		Handled handled = commands.get(words[0].toLowerCase());
		if (handled == null) {
			sender.sendMessage("Unknown command: /" + words[0]);
			return;
		}
		try {
			if (!handled.plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length))) {
				sender.sendMessage(handled.usage.replace("<command>", words[0]));
			}
		} catch (RuntimeException e) {
			// A runtime failure is reported to the sender with the exception itself, where Bukkit
			// sends a generic internal-error message.
			sender.sendMessage("/" + words[0] + " failed in " + handled.plugin.getClass().getName() + ": " + e);
		}
	}

	public void tick(int count) {
		for (int i = 0; i < count; i++) {
			ticks++;
			for (Task task : new ArrayList<>(tasks)) {
				if (task.tick <= ticks) {
					tasks.remove(task);
					task.run.run();
				}
			}
		}
	}

	@Override
	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(new Task(ticks + delay, task));
	}

	@Override
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public Player getPlayerExact(String name) {
		return online.get(name);
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return new ArrayList<>(online.values());
	}

	@Override
	public void broadcast(String message, String permission) {
		for (Player player : getOnlinePlayers()) {
			if (player.hasPermission(permission)) {
				player.sendMessage(message);
			}
		}
	}

	private class Person implements Player {
		private final String name;
		private final String host;
		private final boolean op;

		Person(String name, String host, boolean op) {
			this.name = name;
			this.host = host;
			this.op = op;
		}

		public String getName() {
			return name;
		}

		public InetSocketAddress getAddress() {
			// Returns an unresolved address holding the joined host and the fixed port 25565,
			// unlike Bukkit's resolved client address. getHostString gives the host, and
			// getAddress() on it gives null.
			return InetSocketAddress.createUnresolved(host, 25565);
		}

		public Player getPlayer() {
			return this;
		}

		public boolean hasPermission(String permission) {
			// Ops pass every check, and other players only pass permissions declared default true.
			// So, unlike Bukkit, an op holds default-false permissions here and notop defaults are
			// ignored.
			return op || everyone.contains(permission);
		}

		public void sendMessage(String message) {
			out.println("[to " + name + "] " + message);
		}

		public void kickPlayer(String message) {
			online.remove(name, this);
			out.println(name + " was kicked: " + message);
		}
	}
}
