package net.ralmeza.data.bridge.events;

import java.util.UUID;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.maxgamer.quickshop.Shop.ShopPurchaseEvent;
import org.maxgamer.quickshop.Shop.ShopType;

/**
 * Listens for QuickShop purchases and, when the shop owner is not on this server, writes the
 * owner's side of the trade straight to the stored offline balance.
 */
public class QuickShopSupportOLD implements Listener {
	private PD pd;

	public QuickShopSupportOLD(PD pd) {
		this.pd = pd;
	}

	/**
	 * The work runs asynchronously one tick later, so any cancel set by listeners that run after
	 * this one is already visible when the check below reads it.
	 */
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onOfflineTransaction(org.maxgamer.quickshop.Shop.ShopPurchaseEvent event) {
		// runs the check one tick later
		// the buyer's balance is read now, before the shop takes the payment
		final double buyerBalance = PD.vault.getBalance(event.getPlayer());
		Bukkit.getScheduler().runTaskLaterAsynchronously(pd, new Runnable() {
			@Override
			public void run() {
				//check if the event has been canceled
				if (event.isCancelled()) {
					return;
				}
			//continue if the event has not been canceled
			UUID shopOwner = event.getShop().getOwner();
			// Bukkit.getPlayer returns null when the owner is not online here, so both the null
			// and the offline branch lead to the same stored-balance update.
			Player owner = Bukkit.getPlayer(shopOwner);
			if (event.getShop().getShopType() == ShopType.SELLING) {
				if (owner == null) {
					//run add money
					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) 
						PD.log.info("Economy Debug - QuickShop sell - " + "null" + " - " + "canceled " + event.isCancelled()); //debug
					// The trade value is price times amount, e.g. 2.5 × 16 = 40. If the buyer's
					// Vault balance before paying is below that value, the owner is not credited.
					double tradeValue = event.getShop().getPrice() * event.getAmount();
					if (tradeValue > buyerBalance) {
						//stop script if player does not have enough money to purchase
						return;
					} else {
					addMoney(shopOwner, event);
					}
				} else if (owner.isOnline() == false) {
					//run add money
					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) 
						PD.log.info("Economy Debug - QuickShop sell - " + "null" + " - " + "canceled " + event.isCancelled()); //debug
					double tradeValue = event.getShop().getPrice() * event.getAmount();
					if (tradeValue > buyerBalance) {
						//stop script if player does not have enough money to purchase
						return;
					} else {
					addMoney(shopOwner, event);
					}
				} else {
					//owner is online, nothing to sync
					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) 
						PD.log.info("Economy Debug - QuickShop sell - online:  " + owner.isOnline() + " | " + owner.getName());
				}
			} else if (event.getShop().getShopType() == ShopType.BUYING){	
				// Buying shops have no balance check. An owner who is not online is always charged
				// through takeMoney.
				if (owner == null) {
						//run take money
					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) 
						PD.log.info("Economy Debug - QuickShop buy - " + "null" + " - " + "canceled " + event.isCancelled()); //debug
					takeMoney(shopOwner, event);
					} else if (owner.isOnline() == false) {
						//run take money
						if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) 
							PD.log.info("Economy Debug - QuickShop buy - " + "null" + " - " + "canceled " + event.isCancelled()); //debug
						takeMoney(shopOwner, event);
					} else {
						//owner is online, nothing to sync
						if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) 
							PD.log.info("Economy Debug - QuickShop buy - online:  " + owner.isOnline() + " | " + owner.getName()); //debug
					}
				}
			}
		}, 1L);
	}

	/**
	 * Subtracts the trade value from the stored balance, after applying QuickShop-SalesTax when it
	 * is non-zero. For example, a tax of 0.05 on 40 takes 38. Nothing is written when the owner
	 * has no account.
	 */
	private void takeMoney(UUID uuid, org.maxgamer.quickshop.Shop.ShopPurchaseEvent event) {
		//check if the player is valid
		if (pd.getEconomyStorageHandler().hasAccount(uuid)) {
			//get the players current balance from the database
			Double offlineBalance = pd.getEconomyStorageHandler().getOfflineBalance(uuid);
			//get the transaction amount
			Double money = event.getAmount() * event.getShop().getPrice();
			//check if a sales tax config option is set
			if (pd.getConfigHandler().getDouble("General.economyOptions.QuickShop-SalesTax") != 0) {
				//set sales tax
				money = (1 - pd.getConfigHandler().getDouble("General.economyOptions.QuickShop-SalesTax")) * money;
			}
			//take money from database
			pd.getEconomyStorageHandler().addOfflineMoney(uuid, -money);
			if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
				PD.log.info("Economy Debug - QuickShop - taking offline money | " + uuid); //debug
				PD.log.info("Economy Debug - QuickShop - data snapshot | offline balance: " + offlineBalance + " | take money: " + money + " | " + uuid);
			}
		}
	}

	/**
	 * Adds the trade value to the stored balance, with the same tax rule as takeMoney. For
	 * example, a tax of 0.1 on 40 adds 36. Nothing is written when the owner has no account.
	 */
	private void addMoney(UUID uuid, org.maxgamer.quickshop.Shop.ShopPurchaseEvent event) {
		//check if the player is valid
		if (pd.getEconomyStorageHandler().hasAccount(uuid)) {
			//get the players current balance from the database
			Double offlineBalance = pd.getEconomyStorageHandler().getOfflineBalance(uuid);
			//get the transaction amount
			Double money = event.getAmount() * event.getShop().getPrice();
			//check if a sales tax config option is set
			if (pd.getConfigHandler().getDouble("General.economyOptions.QuickShop-SalesTax") != 0) {
				//set sales tax
				money = (1 - pd.getConfigHandler().getDouble("General.economyOptions.QuickShop-SalesTax")) * money;
			}
			//add money to database
			pd.getEconomyStorageHandler().addOfflineMoney(uuid, money);
			if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
				PD.log.info("Economy Debug - QuickShop - adding offline money | " + uuid); //debug
				PD.log.info("Economy Debug - QuickShop - data snapshot | offline balance: " + offlineBalance + " | add money: " + money + " | " + uuid);
			}
		}
	}
}
