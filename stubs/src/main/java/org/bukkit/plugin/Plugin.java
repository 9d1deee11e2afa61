// Stand-in for Bukkit's org.bukkit.plugin.Plugin (only the members this project calls).
package org.bukkit.plugin;

public interface Plugin {
	PluginDescriptionFile getDescription();

	boolean isEnabled();

	String getName();
}
