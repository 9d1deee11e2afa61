// Stand-in for DungeonsXL's plugin class de.erethon.dungeonsxl.DungeonsXL: the "DungeonsXL" plugin object, whose game membership tests set.
package de.erethon.dungeonsxl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import de.erethon.dungeonsxl.api.DungeonsAPI;
import de.erethon.dungeonsxl.api.dungeon.Game;
import org.bukkit.entity.Player;
import standin.StandInPlugin;

public class DungeonsXL extends StandInPlugin implements DungeonsAPI {
	// The game each player is in (none: not in a game)
	public final Map<Player, Game> games = new ConcurrentHashMap<>();

	public DungeonsXL(String version, boolean enabled) {
		super("DungeonsXL", version, enabled);
	}

	@Override
	public Game getGame(Player player) {
		return games.get(player);
	}
}
