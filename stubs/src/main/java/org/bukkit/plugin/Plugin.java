// Stand-in for Bukkit's org.bukkit.plugin.Plugin (only the members this project calls).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
	PluginDescriptionFile getDescription();

	boolean isEnabled();

	String getName();

	File getDataFolder();

	Logger getLogger();

	Server getServer();
}
