// Stand-in for Bukkit's org.bukkit.configuration.MemorySection: nested maps addressed by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
	protected final Map<String, Object> map = new LinkedHashMap<>();
	// Root only: values looked up when a path is missing (the plugin's bundled config.yml)
	protected ConfigurationSection defaults;
	private final MemorySection root;
	private final String fullPath;

	protected MemorySection() {
		this.root = this;
		this.fullPath = "";
	}

	protected MemorySection(MemorySection parent, String key) {
		this.root = parent.root;
		this.fullPath = parent.fullPath.isEmpty() ? key : parent.fullPath + "." + key;
	}

	@Override
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			keys.add(entry.getKey());
			if (deep && entry.getValue() instanceof MemorySection) {
				for (String sub : ((MemorySection) entry.getValue()).getKeys(true)) {
					keys.add(entry.getKey() + "." + sub);
				}
			}
		}
		return keys;
	}

	// Section holding the last part of a path; missing sections are made when create is set
	private MemorySection parentOf(String[] parts, boolean create) {
		MemorySection section = this;
		for (int i = 0; i < parts.length - 1 && section != null; i++) {
			Object child = section.map.get(parts[i]);
			if (!(child instanceof MemorySection) && create) {
				child = new MemorySection(section, parts[i]);
				section.map.put(parts[i], child);
			}
			section = child instanceof MemorySection ? (MemorySection) child : null;
		}
		return section;
	}

	@Override
	public Object get(String path) {
		// An empty path finds no key here and falls through to the defaults, whereas Bukkit's get
		// returns this section itself.
		String[] parts = path.split("\\.");
		MemorySection section = parentOf(parts, false);
		Object value = section == null ? null : section.map.get(parts[parts.length - 1]);
		if (value == null && root.defaults != null) {
			value = root.defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
		}
		return value;
	}

	public void set(String path, Object value) {
		String[] parts = path.split("\\.");
		MemorySection section = parentOf(parts, value != null);
		if (section == null) {
			return;
		}
		if (value == null) {
			section.map.remove(parts[parts.length - 1]);
		} else {
			section.map.put(parts[parts.length - 1], value);
		}
	}

	public ConfigurationSection createSection(String path) {
		String[] parts = path.split("\\.");
		MemorySection parent = parentOf(parts, true);
		MemorySection section = new MemorySection(parent, parts[parts.length - 1]);
		parent.map.put(parts[parts.length - 1], section);
		return section;
	}

	/**
	 * When only the defaults hold a section at the path, this returns that default section itself;
	 * Bukkit instead creates and returns an empty section in this configuration.
	 */
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value != null ? value.toString() : null;
	}

	public boolean getBoolean(String path) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : false;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public List<String> getStringList(String path) {
		Object value = get(path);
		List<String> result = new ArrayList<>();
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				if (item instanceof String || item instanceof Number || item instanceof Boolean || item instanceof Character) {
					result.add(String.valueOf(item));
				}
			}
		}
		return result;
	}
}
