/*
 * Polls one player's enderchest row on each run until its status is "true" or until
 * General.syncTimeout seconds have passed since startTime. It then hands the row to the enderchest
 * data handler and cancels itself. The apply step is moved onto the main server thread and carries
 * the backup held in syncData. If the player has gone offline, the task stops without loading
 * anything.
 */
package net.ralmeza.data.bridge.runnables;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.objects.DatabaseEnderchestData;
import net.ralmeza.data.bridge.objects.EnderchestSyncData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Polls the enderchest row until another server has finished writing it ("true"), or the sync
 * timeout passes. The load itself runs on the main thread.
 */
public class EnderchestSyncTask extends BukkitRunnable {

	private PD pd;
	private long startTime;
	private Player player;
	private EnderchestSyncData syncData;

	public EnderchestSyncTask(PD pd, long startTime, Player player, EnderchestSyncData syncData) {
		this.pd = pd;
		this.startTime = startTime;
		this.player = player;
		this.syncData = syncData;
	}

	@Override
	public void run() {
		if (!player.isOnline()) {
			this.cancel();
			return;
		}
		DatabaseEnderchestData data = pd.getEnderchestStorageHandler().getData(player);
		// A null row, from no connection or an SQL error, never counts as finished. It only falls
		// through to the timeout check.
		if (data != null && data.getSyncStatus().matches("true")) {
			loadData(data);
			this.cancel();
		} else if (System.currentTimeMillis() - startTime > pd.getConfigHandler().getInt("General.syncTimeout") * 1000L) {
			//Timeout: load what is stored
			if (data != null) {
				// With a timeout of 10, the branch fires once more than 10000 ms have passed. If
				// the row is still null then, nothing is loaded, but the warning is logged and the
				// task stops.
				loadData(data);
			}
			PD.log.warning("Enderchest sync timed out for " + player.getName() + ", loaded the stored data.");
			this.cancel();
		}
	}

	/**
	 * Wraps the load in runTask so that setPlayerData runs on the main thread, whatever thread
	 * this poller runs on.
	 */
	private void loadData(final DatabaseEnderchestData data) {
		Bukkit.getScheduler().runTask(pd, new Runnable() {
			@Override
			public void run() {
				pd.getEnderchestDataHandler().setPlayerData(player, data, syncData, false, false);
			}
		});
	}
}
