package net.ralmeza.data.bridge.events;

import com.Zrips.CMI.events.CMIUserBalanceChangeEvent;

import java.util.UUID;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Moves a CMI balance change of a player who is not online here into the stored offline balance,
 * as the difference. Changes made by our own economy load (cmiPauseList) are ignored.
 */
public class CMI_Support implements Listener {
	private PD pd;

	public CMI_Support(PD pd) {
		this.pd = pd;
	}

	@EventHandler
	public void onBalanceChange(CMIUserBalanceChangeEvent event) {
		UUID uuid = event.getUser().getUniqueId();
		// UUIDs in cmiPauseList are skipped, so balance changes made while our own economy load
		// runs are not written back as offline money.
		if (pd.getEconomyDataHandler().cmiPauseList().contains(uuid)) {
			return;
		}
		// Only a player who is not online here has the change stored.
		Player player = Bukkit.getPlayer(uuid);
		if (player != null && player.isOnline()) {
			return;
		}
		// For example, a change from 100.0 to 75.0 gives -25.0, which is removed from the offline
		// balance. A zero change is dropped.
		double difference = event.getTo() - event.getFrom();
		if (difference != 0.0) {
			changeMoney(uuid, event.getUser().getName(), difference);
		}
	}

	/**
	 * Adds the difference (negative: removes) to the stored offline balance, off the main thread.
	 */
	private void changeMoney(UUID playerUUID, String playerName, double money) {
		Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
			@Override
			public void run() {
				if (pd.getEconomyStorageHandler().hasAccount(playerUUID)) {
					// Read before the change, so the debug log shows the old balance.
					Double offlineBalance = pd.getEconomyStorageHandler().getOfflineBalance(playerUUID);
					pd.getEconomyStorageHandler().addOfflineMoney(playerUUID, money);
					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
						PD.log.info("Economy Debug - CMI - changing offline money | " + playerName);
						PD.log.info("Economy Debug - CMI - data snapshot | offline balance: " + offlineBalance + " | change money: " + money + " | " + playerName);
					}
				}
			}
		});
	}
}
