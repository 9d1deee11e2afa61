// Stand-in for Bukkit's org.bukkit.event.EventPriority (only the members this project calls).
package org.bukkit.event;

public enum EventPriority {
	/**
	 * Only NORMAL exists here; Bukkit also defines LOWEST, LOW, HIGH, HIGHEST and MONITOR.
	 */
	NORMAL
}
