/*
 * Polls one player's inventory row on each run until its status is "true" or until
 * General.syncTimeout seconds have passed since startTime. It then loads the row through the
 * inventory data handler and cancels itself. If the player has gone offline, the task stops
 * without loading. The load itself is scheduled on the main thread and carries the inventory and
 * armor backup held in syncData.
 */
package net.ralmeza.data.bridge.runnables;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.objects.DatabaseInventoryData;
import net.ralmeza.data.bridge.objects.InventorySyncData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Polls the inventory row until another server has finished writing it, or the timeout passes.
 */
public class InventorySyncTask extends BukkitRunnable {
	
	private PD pd;
	private long startTime;
	private Player player;
	private InventorySyncData syncData;
	
	public InventorySyncTask(PD pd, long startTime, Player player, InventorySyncData syncData) {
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
		final DatabaseInventoryData dbData = pd.getInventoryStorageHandler().getData(player);
		// A null row means no connection or an SQL error. It is not treated as finished and only
		// falls through to the timeout check.
		if (dbData != null && dbData.getSyncStatus().matches("true")) {
			load(dbData);
			this.cancel();
		} else if (System.currentTimeMillis() - startTime > pd.getConfigHandler().getInt("General.syncTimeout") * 1000L) {
			// Timed out: load what is stored.
			if (dbData != null) {
				// On timeout the last read is used even when its status is not "true". A null read
				// loads nothing, but the warning is still logged.
				load(dbData);
			}
			PD.log.warning("Inventory sync timed out for " + player.getName() + ", loaded the stored data.");
			this.cancel();
		}
	}
	
	/**
	 * setPlayerData is run through runTask, so the inventory change happens on the main thread.
	 */
	private void load(final DatabaseInventoryData dbData) {
		Bukkit.getScheduler().runTask(pd, new Runnable() {
			@Override
			public void run() {
				pd.getInventoryDataHandler().setPlayerData(player, dbData, syncData, false, false);
			}
		});
	}
}
