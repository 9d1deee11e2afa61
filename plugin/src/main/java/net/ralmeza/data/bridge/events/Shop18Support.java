/*
 * Listens for shop exchanges and adjusts the stored offline balance of a player-owned shop's owner
 * by the shop price, on a background task, whenever that owner is not online. SELL exchanges
 * credit the owner and BUY exchanges debit them. Admin shops, other exchange types and online
 * owners cause no change.
 */
package net.ralmeza.data.bridge.events;

import com.snowgears.shop.event.PlayerExchangeShopEvent;
import com.snowgears.shop.shop.ShopType;

import java.util.UUID;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class Shop18Support implements Listener {

	private PD pd;

	public Shop18Support(PD pd) {
		this.pd = pd;
	}

	@EventHandler
	public void onShopTransaction(final PlayerExchangeShopEvent event) {
		// Admin shops are skipped entirely, so their exchanges never touch any stored balance.
		if (!event.getShop().isAdmin()) {
			if (event.getType() == ShopType.SELL) {
				Player owner = Bukkit.getPlayer(event.getShop().getOwnerUUID());
				// A null lookup and a player who is not online take the same path. An online owner
				// gets no adjustment from this listener.
				if (owner == null) {
					addMoney(event.getShop().getOwnerUUID(), event.getShop().getOwnerName(), event.getShop().getPrice());
				} else if (!owner.isOnline()) {
					addMoney(event.getShop().getOwnerUUID(), event.getShop().getOwnerName(), event.getShop().getPrice());
				}
			} else if (event.getType() == ShopType.BUY) {
				Player owner = Bukkit.getPlayer(event.getShop().getOwnerUUID());
				if (owner == null) {
					takeMoney(event.getShop().getOwnerUUID(), event.getShop().getOwnerName(), event.getShop().getPrice());
				} else if (!owner.isOnline()) {
					takeMoney(event.getShop().getOwnerUUID(), event.getShop().getOwnerName(), event.getShop().getPrice());
				}
			}
		}
	}

	/**
	 * Runs off the main thread and changes the balance only when the owner has an account. It
	 * passes the negated price to addOfflineMoney, so a price of 5.0 is applied as -5.0.
	 */
	private void takeMoney(final UUID playerUUID, final String playerName, final double money) {
		Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
			@Override
			public void run() {
				if (pd.getEconomyStorageHandler().hasAccount(playerUUID)) {
					// Read before the update, so the debug snapshot shows the balance as it was
					// before the change.
					Double offlineBal = pd.getEconomyStorageHandler().getOfflineBalance(playerUUID);
					pd.getEconomyStorageHandler().addOfflineMoney(playerUUID, -money);
					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
						PD.log.info("Economy Debug - Shop - removing offline money | " + playerName);
						PD.log.info("Economy Debug - Shop - data snapshot | offline balance: " + offlineBal + " | remove money: " + money + " | " + playerName);
					}
				}
			}
		});
	}

	/**
	 * Mirrors takeMoney but passes the price unchanged, so 5.0 is applied as +5.0.
	 */
	private void addMoney(final UUID playerUUID, final String playerName, final double money) {
		Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
			@Override
			public void run() {
				if (pd.getEconomyStorageHandler().hasAccount(playerUUID)) {
					Double offlineBal = pd.getEconomyStorageHandler().getOfflineBalance(playerUUID);
					pd.getEconomyStorageHandler().addOfflineMoney(playerUUID, money);
					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
						PD.log.info("Economy Debug - Shop - adding offline money | " + playerName);
						PD.log.info("Economy Debug - Shop - data snapshot | offline balance: " + offlineBal + " | add money: " + money + " | " + playerName);
					}
				}
			}
		});
	}

}
