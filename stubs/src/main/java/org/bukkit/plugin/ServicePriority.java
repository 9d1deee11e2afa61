// Stand-in for Bukkit's org.bukkit.plugin.ServicePriority (only the members this project calls).
package org.bukkit.plugin;

public enum ServicePriority {
	Lowest, Low, Normal, High, Highest
}
