// Stand-in for Bukkit's org.bukkit.Bukkit (only the members this project calls).
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	private static volatile Server server;

	public static Server getServer() {
		return server;
	}

	// Stand-in: the stand-in server sets itself here on start and clears it (null) on stop.
	public static void setServer(Server server) {
		// Bukkit throws when a server is already set; this stub lets the server be replaced or
		// cleared any number of times.
		Bukkit.server = server;
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	public static List<World> getWorlds() {
		return server.getWorlds();
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}

	public static Player getPlayer(UUID id) {
		return server.getPlayer(id);
	}

	public static Player getPlayerExact(String name) {
		return server.getPlayerExact(name);
	}

	public static OfflinePlayer getOfflinePlayer(UUID id) {
		return server.getOfflinePlayer(id);
	}

	public static OfflinePlayer getOfflinePlayer(String name) {
		return server.getOfflinePlayer(name);
	}

	public static Collection<? extends Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	public static String getBukkitVersion() {
		return server.getBukkitVersion();
	}

	public static ConsoleCommandSender getConsoleSender() {
		return server.getConsoleSender();
	}

	public static Inventory createInventory(InventoryHolder owner, int size, String title) {
		return server.createInventory(owner, size, title);
	}
}
