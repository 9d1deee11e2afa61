// Stand-in for Bukkit's org.bukkit.configuration.serialization.ConfigurationSerializable (only the members this project calls).
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
	Map<String, Object> serialize();
}
