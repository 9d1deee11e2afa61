// Stand-in for Bukkit's org.bukkit.configuration.ConfigurationSection (only the members this project calls).
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
	Set<String> getKeys(boolean deep);

	Object get(String path);
}
