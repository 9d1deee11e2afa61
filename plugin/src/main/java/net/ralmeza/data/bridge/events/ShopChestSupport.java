/*
 * Mirrors ShopChest trades into the stored offline balance of the shop's vendor while that vendor
 * is offline. onShopTransaction ignores admin shops and null or online vendors, then passes the
 * vendor's UUID, name and a shop price to takeMoney or addMoney. Those run asynchronously and
 * change the stored balance only when the economy storage has an account for that UUID.
 */
package net.ralmeza.data.bridge.events;

import de.epiceric.shopchest.event.ShopBuySellEvent;
import de.epiceric.shopchest.shop.Shop;

import java.util.UUID;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ShopChestSupport implements Listener {
	private PD pd;

	public ShopChestSupport(PD pd) {
		this.pd = pd;
	}

	@EventHandler
	public void onShopTransaction(ShopBuySellEvent event) {
		//shop type check
		if(event.getShop().getShopType() != Shop.ShopType.ADMIN) {  
			//event type check
			if (event.getType() == ShopBuySellEvent.Type.SELL) {
				OfflinePlayer owner = event.getShop().getVendor();
				if (owner != null) {
					// Online vendors are skipped, so only offline vendors have their stored
					// balance changed here.
					if (owner.isOnline() == false) { 
						takeMoney(owner.getUniqueId(), owner.getName(), event.getShop().getSellPrice());
					}
				}
			} else if (event.getType() == ShopBuySellEvent.Type.BUY) {
				OfflinePlayer owner = event.getShop().getVendor();
				if (owner != null) {
					if (owner.isOnline() == false) { 
						addMoney(owner.getUniqueId(), owner.getName(), event.getShop().getBuyPrice());
					}
				}
			}	
		}
	}
	
	/**
	 * The debit passes the negated amount to addOfflineMoney: a sell price of 12.5 adds -12.5. The
	 * task runs off the main thread, after the event handler has returned.
	 */
	private void takeMoney(UUID playerUUID, String playerName, double money) {
		Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
			@Override
			public void run() {
				//check if the player is valid
				if (pd.getEconomyStorageHandler().hasAccount(playerUUID)) {
					//get the players current balance from the database
					Double offlineBalance = pd.getEconomyStorageHandler().getOfflineBalance(playerUUID);
					//remove money from database
					pd.getEconomyStorageHandler().addOfflineMoney(playerUUID, -money);
					// offlineBalance is read before addOfflineMoney, so the logged snapshot is the
					// balance before this trade.
					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
						PD.log.info("Economy Debug - ShopChest - removing offline money | " + playerName); //debug
						PD.log.info("Economy Debug - ShopChest - data snapshot | offline balance: " + offlineBalance + " | remove money: " + money + " | " + playerName);
					}
				}
			}
		});
	}
	
	private void addMoney(UUID playerUUID, String playerName, double money) {
		Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
			@Override
			public void run() {
				//check if the player is valid
				if (pd.getEconomyStorageHandler().hasAccount(playerUUID)) {
					//get the players current balance from the database
					Double offlineBalance = pd.getEconomyStorageHandler().getOfflineBalance(playerUUID);
					//add money to database
					pd.getEconomyStorageHandler().addOfflineMoney(playerUUID, money);
					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
						PD.log.info("Economy Debug - ShopChest - adding offline money | " + playerName); //debug
						PD.log.info("Economy Debug - ShopChest - data snapshot | offline balance: " + offlineBalance + " | add money: " + money + " | " + playerName);
					}
				}
			}
		});
	}
}
