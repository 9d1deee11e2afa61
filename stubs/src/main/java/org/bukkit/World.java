// Stand-in for Bukkit's org.bukkit.World (only the members this project calls).
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;

public interface World {
	String getName();

	List<Player> getPlayers();
}
