package net.ralmeza.data.bridge.runnables;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.objects.DatabasePotionEffectsData;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Polls the potion effects row until another server has finished writing it, or the timeout passes.
 * The handler's setPlayerData moves to the main thread itself.
 */
public class PotionEffectsSyncTask extends BukkitRunnable {
	
	private PD pd;
	private long startTime;
	private Player player;
	
	public PotionEffectsSyncTask(PD pd, long startTime, Player player) {
		this.pd = pd;
		this.startTime = startTime;
		this.player = player;
	}
	
	@Override
	public void run() {
		// Polling ends without loading once the player is offline.
		if (!player.isOnline()) {
			this.cancel();
			return;
		}
		DatabasePotionEffectsData dbData = pd.getPotionEffectStorageHandler().getData(player);
		// matches requires the whole status to be true. Until then the row is read again on each
		// run, until the elapsed time exceeds the timeout in seconds times 1000.
		if (dbData != null && dbData.getSyncStatus().matches("true")) {
			pd.getPotionEffectsDataHandler().setPlayerData(player, dbData, false, false);
			this.cancel();
		} else if (System.currentTimeMillis() - startTime > pd.getConfigHandler().getInt("General.syncTimeout") * 1000L) {
			// Timed out: load what is stored.
			if (dbData != null) {
				pd.getPotionEffectsDataHandler().setPlayerData(player, dbData, false, false);
			}
			PD.log.warning("Potion effects sync timed out for " + player.getName() + ", loaded the stored data.");
			this.cancel();
		}
	}
}
