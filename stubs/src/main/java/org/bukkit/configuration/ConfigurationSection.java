// Stand-in for Bukkit's org.bukkit.configuration.ConfigurationSection (only the members this project calls).
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {
	Set<String> getKeys(boolean deep);

	ConfigurationSection getConfigurationSection(String path);

	String getString(String path);

	boolean getBoolean(String path);

	double getDouble(String path);

	int getInt(String path);

	List<String> getStringList(String path);

	boolean contains(String path);

	void set(String path, Object value);

	Object get(String path);
}
