// Stand-in for DungeonsXL's de.erethon.dungeonsxl.api.DungeonsAPI (only the members this project calls).
package de.erethon.dungeonsxl.api;

import de.erethon.dungeonsxl.api.dungeon.Game;
import org.bukkit.entity.Player;

// The DungeonsXL plugin instance implements it.
public interface DungeonsAPI {
	// null when the player is in no game
	Game getGame(Player player);
}
