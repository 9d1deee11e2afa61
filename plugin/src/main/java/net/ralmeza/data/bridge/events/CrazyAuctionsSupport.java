/*
 * Credits a CrazyAuctions sale to a seller who is not online. The handler finds the sold listing
 * in CrazyAuctions' data file and takes the seller from it. addMoney then adds the price to the
 * stored offline balance on an async task, and only when that seller has a stored account.
 */
package net.ralmeza.data.bridge.events;

import java.util.UUID;

import me.badbones69.crazyauctions.api.FileManager.Files;
import me.badbones69.crazyauctions.api.events.AuctionBuyEvent;
import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Credits CrazyAuctions sales to sellers who are not online, in their stored offline balance.
 */
public class CrazyAuctionsSupport implements Listener {
	private PD pd;

	public CrazyAuctionsSupport(PD pd) {
		this.pd = pd;
	}

	@EventHandler
	public void onAuctionBuy(AuctionBuyEvent event) {
		// The event names no seller. While it fires, the bought item is still listed in
		// CrazyAuctions' data (Items.<id>.Seller / .Price / .Item), so the seller is found there.
		FileConfiguration data = Files.DATA.getFile();
		ConfigurationSection items = data.getConfigurationSection("Items");
		// With no Items section there are no listings to match, so nothing is credited.
		if (items == null) {
			return;
		}
		for (String id : items.getKeys(false)) {
			String path = "Items." + id;
			// A listing matches only when both its price and its item equal the purchase. The
			// first match in key order wins, so two identical listings at the same price resolve
			// to whichever key comes first.
			if (data.getDouble(path + ".Price") == event.getPrice() && event.getItem().equals(data.get(path + ".Item"))) {
				// The stored Seller string goes to Bukkit.getOfflinePlayer(String), which looks a
				// player up by name.
				OfflinePlayer seller = Bukkit.getOfflinePlayer(data.getString(path + ".Seller"));
				if (!seller.isOnline()) {
					addMoney(seller.getUniqueId(), seller.getName(), event.getPrice());
				}
				// Returns on the first match, whether or not the seller was credited, so one
				// purchase credits at most one listing.
				return;
			}
		}
	}

	private void addMoney(UUID playerUUID, String playerName, double money) {
		Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
			@Override
			public void run() {
				if (pd.getEconomyStorageHandler().hasAccount(playerUUID)) {
					Double offlineBalance = pd.getEconomyStorageHandler().getOfflineBalance(playerUUID);
					pd.getEconomyStorageHandler().addOfflineMoney(playerUUID, money);
					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
						PD.log.info("Economy Debug - CrazyAuctions - adding offline money | " + playerName);
						PD.log.info("Economy Debug - CrazyAuctions - data snapshot | offline balance: " + offlineBalance + " | add money: " + money + " | " + playerName);
					}
				}
			}
		});
	}
}
