package net.ralmeza.data.bridge.events;

import de.erethon.dungeonsxl.api.DungeonsAPI;

import net.ralmeza.data.bridge.PD;

import org.bukkit.entity.Player;

/**
 * Uses the DungeonsXL API (no events): a player in a dungeon game has his sync paused.
 */
public class DungeonsXL_Support {
	private PD pd;
	private DungeonsAPI dxl;

	public DungeonsXL_Support(PD pd) {
		this.pd = pd;
		// This cast requires the DungeonsXL plugin to be loaded.
		this.dxl = (DungeonsAPI) pd.getServer().getPluginManager().getPlugin("DungeonsXL");
	}

	/**
	 * Either pauses or resumes, so it can be called whenever a player's game state may have
	 * changed.
	 */
	public void checkPlayer(Player player) {
		if (dxl.getGame(player) != null) {
			pd.pausePlayerSync(player);
		} else {
			pd.resumePlayerSync(player);
		}
	}
}
