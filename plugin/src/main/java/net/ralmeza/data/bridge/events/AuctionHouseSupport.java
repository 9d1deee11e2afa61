/*
 * Listens for AuctionHouse purchases, and when the seller is offline adds the sale price to that
 * seller's stored offline balance. The storage calls run on an async task. Sellers without a
 * stored account are not credited here.
 */
package net.ralmeza.data.bridge.events;

import java.util.UUID;

import com.spawnchunk.auctionhouse.events.PurchaseItemEvent;
import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Credits AuctionHouse sales to sellers who are not online, in their stored offline balance.
 */
public class AuctionHouseSupport implements Listener {
	private PD pd;

	public AuctionHouseSupport(PD pd) {
		this.pd = pd;
	}

	@EventHandler
	public void onPurchase(PurchaseItemEvent event) {
		OfflinePlayer seller = event.getSeller();
		// A null seller is skipped, and so is an online seller.
		if (seller != null && !seller.isOnline()) {
			addMoney(seller.getUniqueId(), seller.getName(), event.getPrice());
		}
	}

	private void addMoney(UUID playerUUID, String playerName, double money) {
		// The three storage calls run on one async task, off the main thread.
		Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
			@Override
			public void run() {
				// When the seller has no account row, the money is not recorded anywhere by this
				// listener.
				if (pd.getEconomyStorageHandler().hasAccount(playerUUID)) {
					// The balance is read before addOfflineMoney runs, so the debug log shows the
					// value before the sale is added.
					Double offlineBalance = pd.getEconomyStorageHandler().getOfflineBalance(playerUUID);
					pd.getEconomyStorageHandler().addOfflineMoney(playerUUID, money);
					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
						PD.log.info("Economy Debug - AuctionHouse - adding offline money | " + playerName);
						PD.log.info("Economy Debug - AuctionHouse - data snapshot | offline balance: " + offlineBalance + " | add money: " + money + " | " + playerName);
					}
				}
			}
		});
	}
}
