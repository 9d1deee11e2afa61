// Stand-in for Bukkit's org.bukkit.event.HandlerList (only the members this project calls).
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

import standin.StandInServer;

public class HandlerList {
	public HandlerList() {
	}

	// Stand-in: listeners live in the stand-in server's plugin manager, not in per-event lists
	public static void unregisterAll(Plugin plugin) {
		// Under any other server this does nothing, unlike Bukkit.
		if (Bukkit.getServer() instanceof StandInServer) {
			((StandInServer) Bukkit.getServer()).unregisterListeners(plugin);
		}
	}
}
