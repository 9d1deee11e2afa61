// Stand-in for Bukkit's org.bukkit.Server (only the members this project calls).
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	BukkitScheduler getScheduler();

	PluginManager getPluginManager();

	ServicesManager getServicesManager();

	List<World> getWorlds();

	World getWorld(String name);

	Player getPlayer(UUID id);

	Player getPlayerExact(String name);

	OfflinePlayer getOfflinePlayer(UUID id);

	OfflinePlayer getOfflinePlayer(String name);

	Collection<? extends Player> getOnlinePlayers();

	String getBukkitVersion();

	ConsoleCommandSender getConsoleSender();

	Inventory createInventory(InventoryHolder owner, int size, String title);

	boolean dispatchCommand(CommandSender sender, String commandLine);

	PluginCommand getPluginCommand(String name);
}
