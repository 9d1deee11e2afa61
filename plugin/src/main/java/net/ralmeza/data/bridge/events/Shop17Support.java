/*
 * Moves Shop plugin exchanges into the stored offline balance of a shop owner who is not online,
 * and skips admin shops. The handler picks the direction from the shop type. addMoney or takeMoney
 * then apply the shop's price to storage on an async task, each only when the owner has a stored
 * account.
 */
package net.ralmeza.data.bridge.events;

import com.snowgears.shop.ShopType;
import com.snowgears.shop.event.PlayerExchangeShopEvent;

import java.util.UUID;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class Shop17Support implements Listener {
	private PD pd;

	public Shop17Support(PD pd) {
		this.pd = pd;
	}

	@EventHandler
	public void onShopTransaction(PlayerExchangeShopEvent event) {
		if(!event.getShop().isAdminShop()) {
			// A SELL shop sells to the customer, so the owner is credited the price; the BUY
			// branch below charges the owner instead.
			if (event.getType() == ShopType.SELL) {
				Player owner = Bukkit.getPlayer(event.getShop().getOwnerUUID());
				// Bukkit.getPlayer returns only online players, so null already means the owner is
				// not here. The isOnline check covers any other non-null case.
				if (owner == null) { 
					// The shop's price is applied as it is, with no amount factor and no tax.
					addMoney(event.getShop().getOwnerUUID(), event.getShop().getOwnerName(), event.getShop().getPrice());
				} else if (owner.isOnline() == false) {
					addMoney(event.getShop().getOwnerUUID(), event.getShop().getOwnerName(), event.getShop().getPrice());
				} 
			} else if (event.getType() == ShopType.BUY) {
				Player owner = Bukkit.getPlayer(event.getShop().getOwnerUUID());
				if (owner == null) { 
					takeMoney(event.getShop().getOwnerUUID(), event.getShop().getOwnerName(), event.getShop().getPrice());
				} else if (owner.isOnline() == false) {
					takeMoney(event.getShop().getOwnerUUID(), event.getShop().getOwnerName(), event.getShop().getPrice());
				} 
			}	
		}
	}
	
	/**
	 * Removes the price by adding its negative, for example a price of 25.0 lowers a stored 100.0
	 * to 75.0.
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
					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
						PD.log.info("Economy Debug - Shop - removing offline money | " + playerName); //debug
						PD.log.info("Economy Debug - Shop - data snapshot | offline balance: " + offlineBalance + " | remove money: " + money + " | " + playerName);
					}
				}
			}
		});
	}
	
	/**
	 * Works like takeMoney but adds the price. Both read the balance first only for the debug
	 * snapshot.
	 */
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
						PD.log.info("Economy Debug - Shop - adding offline money | " + playerName); //debug
						PD.log.info("Economy Debug - Shop - data snapshot | offline balance: " + offlineBalance + " | add money: " + money + " | " + playerName);
					}
				}
			}
		});
	}
}
