// Stand-in for Bukkit's org.bukkit.plugin.PluginManager (only the members this project calls).
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
	void registerEvents(Listener listener, Plugin plugin);

	Plugin getPlugin(String name);

	void callEvent(Event event);
}
