package net.ralmeza.data.bridge.runnables;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.objects.DatabaseHealthData;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Polls the health row until another server has finished writing it ("true"), or the sync
 * timeout passes. setPlayerData schedules itself on the main thread.
 */
public class HealthSyncTask extends BukkitRunnable {

	private PD pd;
	private long startTime;
	private Player player;

	public HealthSyncTask(PD pd, long startTime, Player player) {
		this.pd = pd;
		this.startTime = startTime;
		this.player = player;
	}

	@Override
	public void run() {
		if (!player.isOnline()) {
			this.cancel();
			return;
		}
		DatabaseHealthData data = pd.getHealthStorageHandler().getData(player);
		// The status must equal true as a whole string. Until then, or until the timeout, each run
		// reads the row again.
		if (data != null && data.getSyncStatus().matches("true")) {
			pd.getHealthDataHandler().setPlayerData(player, data, false, false);
			this.cancel();
		} else if (System.currentTimeMillis() - startTime > pd.getConfigHandler().getInt("General.syncTimeout") * 1000L) {
			//Timeout: load what is stored
			if (data != null) {
				pd.getHealthDataHandler().setPlayerData(player, data, false, false);
			}
			// The warning is written whether or not a stored row was found.
			PD.log.warning("Health sync timed out for " + player.getName() + ", loaded the stored data.");
			this.cancel();
		}
	}
}
