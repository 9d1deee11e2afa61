package net.ralmeza.data.bridge.api;

import net.ralmeza.data.bridge.PD;

import org.bukkit.entity.Player;

/**
 * Surface for other plugins, reachable through PD.api once the plugin is enabled.
 */
public class API {
	
	private PD pd;
	
	public API(PD pd) {
		this.pd = pd;
	}
	
	/**
	 * True when every data handler reports the player loaded.
	 */
	public boolean isSyncComplete(Player player) {
		// The && chain stops at the first handler that reports false, and later handlers are not
		// asked. The result is true only when all seven agree.
		return pd.getInventoryDataHandler().isSyncComplete(player)
				&& pd.getEnderchestDataHandler().isSyncComplete(player)
				&& pd.getExperienceDataHandler().isSyncComplete(player)
				&& pd.getPotionEffectsDataHandler().isSyncComplete(player)
				&& pd.getHealthDataHandler().isSyncComplete(player)
				&& pd.getLocationDataHandler().isSyncComplete(player)
				&& pd.getEconomyDataHandler().isSyncComplete(player);
	}
	
}
