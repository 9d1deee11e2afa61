// Stand-in for Bukkit's org.bukkit.util.io.Wrapper: the serialized form of a ConfigurationSerializable object.
package org.bukkit.util.io;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

final class Wrapper implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The class name has its own field here; Bukkit keeps it inside the map under the "==" key.
	 */
	final String type;
	final LinkedHashMap<String, Object> map;

	Wrapper(String type, Map<String, Object> map) {
		this.type = type;
		this.map = new LinkedHashMap<>(map);
	}
}
