// Stand-in for Bukkit's org.bukkit.GameMode (only the members this project calls).
package org.bukkit;

public enum GameMode {
	SURVIVAL, CREATIVE
}
