package net.ralmeza.data.bridge.events;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerDisconnect implements Listener {

	private PD pd;

	public PlayerDisconnect(PD pd) {
		this.pd = pd;
	}

	/**
	 * Saves every module with status "true" and drops the player from the handlers. The shutdown
	 * save handles quits while disabling.
	 */
	@EventHandler
	public void onDisconnect(PlayerQuitEvent event) {
		if (PD.isDisabling) {
			return;
		}
		// Declared final so the async task can capture it.
		final Player player = event.getPlayer();
		// The player object stays readable after the quit, so the save runs off the main thread.
		Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
			@Override
			public void run() {
				// All modules are saved in this order on one task. An exception thrown by one
				// module stops the saves after it.
				pd.getInventoryDataHandler().onDataSaveFunction(player, true, "true", null, null, false, false);
				pd.getEnderchestDataHandler().onDataSaveFunction(player, true, "true", null, false, false);
				pd.getExperienceDataHandler().onDataSaveFunction(player, true, "true", false, false);
				pd.getPotionEffectsDataHandler().onDataSaveFunction(player, true, "true", false, false);
				pd.getHealthDataHandler().onDataSaveFunction(player, true, "true", false, false);
				pd.getLocationDataHandler().onDataSaveFunction(player, true, "true", false, false);
				// "Player quit" is the reason passed with the economy save.
				pd.getEconomyDataHandler().onDataSaveFunction(player, true, "true", null, "Player quit", false, true, false);
			}
		});
	}
}
