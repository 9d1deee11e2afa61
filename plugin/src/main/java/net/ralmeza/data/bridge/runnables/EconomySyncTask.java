package net.ralmeza.data.bridge.runnables;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.objects.DatabaseEconomyData;
import net.ralmeza.data.bridge.objects.EconomySyncData;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Polls the economy row until another server has finished writing it ("true"), or the sync
 * timeout passes. setPlayerData schedules itself on the main thread.
 */
public class EconomySyncTask extends BukkitRunnable {

	private PD pd;
	private long startTime;
	private Player player;
	private EconomySyncData syncData;

	public EconomySyncTask(PD pd, long startTime, Player player, EconomySyncData syncData) {
		this.pd = pd;
		this.startTime = startTime;
		this.player = player;
		this.syncData = syncData;
	}

	@Override
	public void run() {
		// A player who logged off ends the polling without anything being loaded.
		if (!player.isOnline()) {
			this.cancel();
			return;
		}
		DatabaseEconomyData data = pd.getEconomyStorageHandler().getData(player);
		// matches needs the whole status to be exactly true. Any other value keeps the task
		// polling until more than General.syncTimeout seconds have passed since startTime; e.g. 10
		// gives 10000 ms.
		if (data != null && data.getSyncStatus().matches("true")) {
			pd.getEconomyDataHandler().setPlayerData(player, data, syncData, false, false);
			this.cancel();
		} else if (System.currentTimeMillis() - startTime > pd.getConfigHandler().getInt("General.syncTimeout") * 1000L) {
			//Timeout: load what is stored
			if (data != null) {
				pd.getEconomyDataHandler().setPlayerData(player, data, syncData, false, false);
			}
			PD.log.warning("Economy sync timed out for " + player.getName() + ", loaded the stored data.");
			this.cancel();
		}
	}
}
