package net.ralmeza.data.bridge.events;

import com.Acrobot.ChestShop.Events.TransactionEvent;
import com.Acrobot.ChestShop.Signs.ChestShopSign;

import java.util.UUID;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * ChestShopSupport for pre-1.13 servers: the older ChestShop API gives the owner as an
 * OfflinePlayer and the price as a double.
 */
public class ChestShopSupportOld implements Listener {
	private PD pd;

	public ChestShopSupportOld(PD pd) {
		this.pd = pd;
	}

	@EventHandler
	public void onShopTransaction(TransactionEvent event) {
		OfflinePlayer owner = event.getOwner();
		// The null check comes first, because the online and admin-shop checks read the owner. An
		// owner who is online here is skipped.
		if (owner == null || owner.isOnline() || ChestShopSign.isAdminShop(owner.getName())) {
			return;
		}
		// BUY: the client buys from the shop, so the owner gets the price. SELL: the owner pays it.
		if (event.getTransactionType() == TransactionEvent.TransactionType.BUY) {
			changeMoney(owner.getUniqueId(), owner.getName(), event.getPrice());
		} else if (event.getTransactionType() == TransactionEvent.TransactionType.SELL) {
			// The price is negated for SELL, so 12.0 is stored as -12.0.
			changeMoney(owner.getUniqueId(), owner.getName(), -event.getPrice());
		}
	}

	/**
	 * Adds the amount (negative: removes) to the stored offline balance, off the main thread.
	 */
	private void changeMoney(UUID playerUUID, String playerName, double money) {
		// Runs off the main thread. Owners without a stored account are skipped.
		Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
			@Override
			public void run() {
				if (pd.getEconomyStorageHandler().hasAccount(playerUUID)) {
					// Read before the change, so the debug log shows the old balance.
					Double offlineBalance = pd.getEconomyStorageHandler().getOfflineBalance(playerUUID);
					pd.getEconomyStorageHandler().addOfflineMoney(playerUUID, money);
					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
						PD.log.info("Economy Debug - ChestShop - changing offline money | " + playerName);
						PD.log.info("Economy Debug - ChestShop - data snapshot | offline balance: " + offlineBalance + " | change money: " + money + " | " + playerName);
					}
				}
			}
		});
	}
}
