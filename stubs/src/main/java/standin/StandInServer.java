// Stand-in for the host server (CraftBukkit): runs one plugin with players, one world, a console, commands, a scheduler and events.
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.erethon.dungeonsxl.DungeonsXL;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class StandInServer implements Server {
	private static final Pattern PLAYER_LINE = Pattern.compile("^(\\w{1,16}): *(.*)$");

	private final String bukkitVersion;
	private final File dataDir;
	private final Set<String> ops = new HashSet<>();
	private final StandInScheduler scheduler = new StandInScheduler();
	private final Manager pluginManager = new Manager();
	private final Services services = new Services();
	private final Console console = new Console();
	private final World world = new StandInWorld();
	private final Map<String, StandInPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
	// Every player that ever joined, as it was in its last session
	private final Map<UUID, StandInPlayer> known = new ConcurrentHashMap<>();
	private final Map<String, CommandEntry> commands = new ConcurrentHashMap<>();
	private final List<String> dispatched = new CopyOnWriteArrayList<>();
	private StandInEconomy economy;
	private JavaPlugin plugin;
	private volatile boolean stopped;

	private StandInServer(Properties settings) {
		bukkitVersion = settings.getProperty("standin.bukkitVersion", "1.21-R0.1-SNAPSHOT");
		dataDir = new File(settings.getProperty("standin.dataDir", "server"));
		for (String op : settings.getProperty("standin.ops", "").split(",")) {
			if (!op.isBlank()) {
				ops.add(op.trim().toLowerCase(Locale.ROOT));
			}
		}
		for (String entry : settings.getProperty("standin.plugins", "").split(",")) {
			if (entry.isBlank()) {
				continue;
			}
			String[] parts = entry.trim().split(":");
			String version = parts.length > 1 ? parts[1] : "1.0";
			boolean enabled = parts.length < 3 || !parts[2].equalsIgnoreCase("disabled");
			StandInPlugin other = parts[0].equals("DungeonsXL") ? new DungeonsXL(version, enabled) : new StandInPlugin(parts[0], version, enabled);
			pluginManager.plugins.put(parts[0], other);
			if (parts[0].equals("Vault") && enabled) {
				economy = new StandInEconomy();
				services.register(Economy.class, economy);
			}
		}
	}

	// Starts a server with these settings (standin.*), loads and enables the plugin of the classpath's plugin.yml
	public static StandInServer start(Properties settings) {
		StandInServer server = new StandInServer(settings);
		Bukkit.setServer(server);
		server.scheduler.start();
		server.loadPlugin();
		return server;
	}

	private void loadPlugin() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = StandInServer.class.getClassLoader();
		}
		try {
			URL url = loader.getResource("plugin.yml");
			if (url == null) {
				System.out.println("[SEVERE] No plugin.yml on the classpath");
				return;
			}
			Map<?, ?> yml;
			try (InputStream in = url.openStream()) {
				yml = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
			}
			PluginDescriptionFile description = new PluginDescriptionFile(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")), String.valueOf(yml.get("main")));
			File folder = new File(dataDir, "plugins/" + description.getName());
			folder.mkdirs();
			plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
			plugin.init(this, description, folder);
			pluginManager.plugins.put(description.getName(), plugin);
			Object declared = yml.get("commands");
			if (declared instanceof Map) {
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) declared).entrySet()) {
					addCommand(String.valueOf(entry.getKey()), entry.getValue() instanceof Map ? (Map<?, ?>) entry.getValue() : Map.of());
				}
			}
		} catch (Exception e) {
			System.out.println("[SEVERE] Could not load the plugin of plugin.yml");
			e.printStackTrace(System.out);
			return;
		}
		System.out.println("[INFO] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
		sync(() -> {
			try {
				setEnabled(plugin, true);
			} catch (Throwable e) {
				System.out.println("[SEVERE] Error occurred while enabling " + plugin.getName());
				e.printStackTrace(System.out);
			}
			return null;
		});
	}

	private void addCommand(String name, Map<?, ?> properties) {
		CommandEntry entry = new CommandEntry();
		entry.command = new PluginCommand(plugin);
		entry.permission = properties.get("permission") == null ? null : String.valueOf(properties.get("permission"));
		entry.permissionMessage = properties.get("permission-message") == null ? null : String.valueOf(properties.get("permission-message"));
		entry.usage = properties.get("usage") == null ? "/" + name : String.valueOf(properties.get("usage"));
		commands.put(name.toLowerCase(Locale.ROOT), entry);
		Object aliases = properties.get("aliases");
		for (Object alias : aliases instanceof List ? (List<?>) aliases : aliases == null ? List.of() : List.of(aliases)) {
			commands.putIfAbsent(String.valueOf(alias).toLowerCase(Locale.ROOT), entry);
		}
	}

	// JavaPlugin.setEnabled is protected, as in Bukkit: the loader reaches it this way
	private static void setEnabled(JavaPlugin plugin, boolean enabled) throws Throwable {
		Method method = JavaPlugin.class.getDeclaredMethod("setEnabled", boolean.class);
		method.setAccessible(true);
		try {
			method.invoke(plugin, enabled);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	// Disables the plugin on the main thread, then stops the loop and the pool; Bukkit's server is cleared
	public void stop() {
		if (stopped) {
			return;
		}
		stopped = true;
		if (plugin != null) {
			sync(() -> {
				System.out.println("[INFO] Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
				try {
					setEnabled(plugin, false);
				} catch (Throwable e) {
					System.out.println("[SEVERE] Error occurred while disabling " + plugin.getName());
					e.printStackTrace(System.out);
				}
				scheduler.cancelTasks(plugin);
				unregisterListeners(plugin);
				return null;
			});
		}
		scheduler.shutdown();
		System.out.println("[INFO] Server stopped");
		if (Bukkit.getServer() == this) {
			Bukkit.setServer(null);
		}
	}

	// Runs call on the main thread and waits for its result
	public <T> T sync(Callable<T> call) {
		return scheduler.sync(call);
	}

	// Polls condition every 20 ms until it holds (true) or millis have passed (false)
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}

	public StandInPlayer join(String name) {
		return join(name, null);
	}

	// Logs a player in; prepare gives it local state before the events. Null when the login is refused
	public StandInPlayer join(String name, Consumer<StandInPlayer> prepare) {
		return sync(() -> {
			// A name that is already online is refused here. A Bukkit server instead disconnects
			// the old session and lets the new login through.
			if (getPlayerExact(name) != null) {
				System.out.println(name + " is already online");
				return null;
			}
			StandInPlayer player = new StandInPlayer(this, name);
			StandInPlayer last = known.get(player.getUniqueId());
			if (last != null) {
				player.restore(last);
			}
			if (prepare != null) {
				prepare.accept(player);
			}
			// No AsyncPlayerPreLoginEvent is fired first, as it is on Bukkit, so a listener for it
			// never runs. Only the login and join events are fired, both on the main thread.
			PlayerLoginEvent login = new PlayerLoginEvent(player);
			pluginManager.callEvent(login);
			if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
				System.out.println(name + " could not log in: " + login.getKickMessage());
				return null;
			}
			known.put(player.getUniqueId(), player);
			player.setOnline(true);
			online.put(name.toLowerCase(Locale.ROOT), player);
			System.out.println(name + " joined the game");
			pluginManager.callEvent(new PlayerJoinEvent(player));
			return player;
		});
	}

	public void quit(String name) {
		sync(() -> {
			StandInPlayer player = online.get(name.toLowerCase(Locale.ROOT));
			if (player == null) {
				System.out.println(name + " is not online");
			} else {
				leave(player);
			}
			return null;
		});
	}

	void kick(StandInPlayer player, String message) {
		sync(() -> {
			// No PlayerKickEvent is fired, so a listener cannot cancel the kick or change its
			// message as on Bukkit. The player goes straight to the quit path.
			if (online.get(player.getName().toLowerCase(Locale.ROOT)) == player) {
				System.out.println(player.getName() + " was kicked: " + message);
				leave(player);
			}
			return null;
		});
	}

	private void leave(StandInPlayer player) {
		player.closeInventory();
		pluginManager.callEvent(new PlayerQuitEvent(player));
		online.remove(player.getName().toLowerCase(Locale.ROOT));
		player.setOnline(false);
		System.out.println(player.getName() + " left the game");
	}

	// An online player, or null
	public StandInPlayer player(String name) {
		return online.get(name.toLowerCase(Locale.ROOT));
	}

	// One console line: join <name>, quit <name>, <name>: <command>, stop, or a console command
	public void line(String consoleLine) {
		String line = consoleLine.trim();
		Matcher playerLine = PLAYER_LINE.matcher(line);
		if (line.isEmpty()) {
			return;
		} else if (line.startsWith("join ")) {
			join(line.substring(5).trim());
		} else if (line.startsWith("quit ")) {
			quit(line.substring(5).trim());
		} else if (line.equals("stop")) {
			sync(() -> {
				pluginManager.callEvent(new ServerCommandEvent(line));
				return null;
			});
			stop();
		} else if (playerLine.matches()) {
			String command = playerLine.group(2).startsWith("/") ? playerLine.group(2).substring(1) : playerLine.group(2);
			sync(() -> {
				StandInPlayer player = player(playerLine.group(1));
				if (player == null) {
					System.out.println(playerLine.group(1) + " is not online");
					return null;
				}
				PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, "/" + command);
				pluginManager.callEvent(event);
				if (!event.isCancelled()) {
					dispatchCommand(player, event.getMessage().substring(1));
				}
				return null;
			});
		} else {
			sync(() -> {
				ServerCommandEvent event = new ServerCommandEvent(line);
				pluginManager.callEvent(event);
				if (!event.isCancelled()) {
					dispatchCommand(console, event.getCommand());
				}
				return null;
			});
		}
	}

	// Every command line dispatched on this server (console, players, plugins)
	public List<String> dispatched() {
		return new ArrayList<>(dispatched);
	}

	// Every message sent to the console
	public List<String> consoleMessages() {
		return new ArrayList<>(console.messages);
	}

	// The Vault economy (null when Vault is not installed)
	public StandInEconomy economy() {
		return economy;
	}

	// The plugin loaded from plugin.yml
	public Plugin plugin() {
		return plugin;
	}

	boolean isOp(String name) {
		return ops.contains(name.toLowerCase(Locale.ROOT));
	}

	// Removes the plugin's listeners (HandlerList.unregisterAll)
	public void unregisterListeners(Plugin owner) {
		synchronized (pluginManager.handlers) {
			pluginManager.handlers.removeIf(handler -> handler.plugin == owner);
		}
	}

	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		dispatched.add(commandLine);
		String[] parts = commandLine.split(" ");
		String label = parts[0];
		String[] args = Arrays.copyOfRange(parts, 1, parts.length);
		// Labels are looked up in lower case by bare name or alias only. Bukkit also accepts the
		// plugin-prefixed form, such as pluginname:label, which gives Unknown command here.
		CommandEntry entry = commands.get(label.toLowerCase(Locale.ROOT));
		if (entry == null) {
			// The unknown command is only printed to standard output. A Bukkit server also sends
			// the sender an unknown-command message.
			System.out.println("Unknown command: " + commandLine);
			return false;
		}
		if (entry.permission != null && Arrays.stream(entry.permission.split(";")).noneMatch(sender::hasPermission)) {
			sender.sendMessage(entry.permissionMessage != null ? entry.permissionMessage : ChatColor.RED
					+ "I'm sorry, but you do not have permission to perform this command. Please contact the server administrators if you believe that this is in error.");
			return true;
		}
		try {
			CommandExecutor executor = entry.command.getExecutor();
			if ((executor == null || !executor.onCommand(sender, entry.command, label, args)) && !entry.usage.isEmpty()) {
				for (String usage : entry.usage.replace("<command>", label).split("\n")) {
					sender.sendMessage(usage);
				}
			}
		} catch (Throwable e) {
			// Exceptions from the executor are logged and swallowed, and true is still returned.
			// Bukkit wraps them in a CommandException that propagates out of dispatchCommand.
			System.out.println("[SEVERE] Unhandled exception executing command '" + commandLine + "' in plugin " + plugin.getName());
			e.printStackTrace(System.out);
		}
		return true;
	}

	@Override
	public PluginCommand getPluginCommand(String name) {
		CommandEntry entry = commands.get(name.toLowerCase(Locale.ROOT));
		return entry == null ? null : entry.command;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public ServicesManager getServicesManager() {
		return services;
	}

	@Override
	public List<World> getWorlds() {
		return List.of(world);
	}

	@Override
	public World getWorld(String name) {
		// The name must match exactly. Bukkit looks worlds up ignoring case, so getWorld("World")
		// finds the world there but gives null here.
		return world.getName().equals(name) ? world : null;
	}

	private List<Player> onlineList() {
		synchronized (online) {
			return new ArrayList<>(online.values());
		}
	}

	@Override
	public Player getPlayer(UUID id) {
		for (Player player : onlineList()) {
			if (player.getUniqueId().equals(id)) {
				return player;
			}
		}
		return null;
	}

	@Override
	public Player getPlayerExact(String name) {
		return online.get(name.toLowerCase(Locale.ROOT));
	}

	@Override
	public OfflinePlayer getOfflinePlayer(UUID id) {
		Player player = getPlayer(id);
		if (player != null) {
			return player;
		}
		StandInPlayer last = known.get(id);
		return new Offline(id, last == null ? null : last.getName());
	}

	@Override
	public OfflinePlayer getOfflinePlayer(String name) {
		Player player = getPlayerExact(name);
		// The id comes from StandInEconomy.uuid for the name, with no profile lookup such as a
		// Bukkit server in online mode may make for a player it has not seen.
		return player != null ? player : new Offline(StandInEconomy.uuid(name), name);
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		// This is a copy taken at the call, so later joins and quits do not show in it. Bukkit
		// returns a live unmodifiable view of the online list.
		return Collections.unmodifiableList(onlineList());
	}

	@Override
	public String getBukkitVersion() {
		return bukkitVersion;
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	@Override
	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		if (size < 9 || size > 54 || size % 9 != 0) {
			throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (" + size + ")");
		}
		return new StandInInventory(size, title == null ? "Chest" : title);
	}

	private static class CommandEntry {
		PluginCommand command;
		String permission;
		String permissionMessage;
		String usage;
	}

	// A player that is not online (name null when never seen)
	private class Offline implements OfflinePlayer {
		private final UUID id;
		private final String name;

		Offline(UUID id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public UUID getUniqueId() {
			return id;
		}

		@Override
		public boolean isOnline() {
			return getPlayer() != null;
		}

		public Player getPlayer() {
			return StandInServer.this.getPlayer(id);
		}
	}

	private class StandInWorld implements World {
		@Override
		public String getName() {
			return "world";
		}

		@Override
		public List<Player> getPlayers() {
			return onlineList();
		}
	}

	private static class Console implements ConsoleCommandSender {
		final List<String> messages = new CopyOnWriteArrayList<>();

		@Override
		public void sendMessage(String message) {
			messages.add(message);
			System.out.println("[to CONSOLE] " + message);
		}

		@Override
		public boolean hasPermission(String name) {
			return true;
		}
	}

	private static class Handler {
		Plugin plugin;
		Listener listener;
		Method method;
		EventPriority priority;
		boolean ignoreCancelled;
	}

	private static class Manager implements PluginManager {
		final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
		final List<Handler> handlers = new ArrayList<>();

		@Override
		public void registerEvents(Listener listener, Plugin plugin) {
			if (!plugin.isEnabled()) {
				throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
			}
			Set<Method> methods = new HashSet<>(Arrays.asList(listener.getClass().getMethods()));
			methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
			List<Method> sorted = new ArrayList<>(methods);
			sorted.sort(Comparator.comparing(Method::getName));
			for (Method method : sorted) {
				EventHandler annotation = method.getAnnotation(EventHandler.class);
				// Any method taking an Event subclass is accepted, and callEvent matches it by
				// instanceof. Bukkit routes events through each class's HandlerList, so a handler
				// for a parent type without one, such as PlayerEvent, is refused at registration
				// there rather than called for its subclasses.
				if (annotation == null || method.isBridge() || method.isSynthetic() || method.getParameterCount() != 1
						|| !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
					continue;
				}
				method.setAccessible(true);
				Handler handler = new Handler();
				handler.plugin = plugin;
				handler.listener = listener;
				handler.method = method;
				handler.priority = annotation.priority();
				handler.ignoreCancelled = annotation.ignoreCancelled();
				synchronized (handlers) {
					handlers.add(handler);
				}
			}
		}

		@Override
		public Plugin getPlugin(String name) {
			return plugins.get(name);
		}

		@Override
		public void callEvent(Event event) {
			// Any thread may fire any event here. Bukkit throws IllegalStateException when a
			// synchronous event is fired off the main thread, and when an asynchronous one is
			// fired on it.
			List<Handler> snapshot;
			synchronized (handlers) {
				snapshot = new ArrayList<>(handlers);
			}
			snapshot.sort(Comparator.comparing(handler -> handler.priority));
			for (Handler handler : snapshot) {
				if (!handler.method.getParameterTypes()[0].isInstance(event)
						|| handler.ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
					continue;
				}
				try {
					handler.method.invoke(handler.listener, event);
				} catch (Throwable e) {
					Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
					System.out.println("[SEVERE] Could not pass event " + event.getEventName() + " to " + handler.plugin.getName());
					cause.printStackTrace(System.out);
				}
			}
		}
	}

	private static class Services implements ServicesManager {
		private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new HashMap<>();

		public synchronized <T> void register(Class<T> service, T provider) {
			providers.put(service, new RegisteredServiceProvider<>(provider));
		}

		@SuppressWarnings("unchecked")
		@Override
		public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
			return (RegisteredServiceProvider<T>) providers.get(service);
		}
	}
}
