// Stand-in for Bukkit's org.bukkit.configuration.file.FileConfiguration (only the members this project calls).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
	/**
	 * A missing file throws NoSuchFileException here, not Bukkit's FileNotFoundException.
	 */
	public void load(File file) throws IOException, InvalidConfigurationException {
		loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	// Stand-in: real Bukkit takes a Configuration; values of missing paths come from here
	public void setDefaults(ConfigurationSection defaults) {
		this.defaults = defaults;
	}

	public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
