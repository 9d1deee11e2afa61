/*
 * Mirrors QuickShop purchases into the stored economy balance of a shop owner who is not online on
 * this server. One tick after a purchase, the listener returns if the event was cancelled, then
 * calls addMoney for a selling shop or takeMoney for a buying shop; an online owner only gets a
 * debug line. Both helpers scale the trade value by the configured sales tax and apply it to the
 * stored offline balance. They then move the owner's Vault balance to the stored balance plus the
 * new offline balance.
 */
package net.ralmeza.data.bridge.events;

import java.util.UUID;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.maxgamer.quickshop.Event.ShopPurchaseEvent;
import org.maxgamer.quickshop.Shop.ShopType;

public class QuickShopSupport implements Listener {
	
	/**
	 * Plugin instance, used as the scheduler owner and to reach the config and economy storage
	 * handlers.
	 */
	private PD pd;
	
	public QuickShopSupport(PD pd) {
		this.pd = pd;
	}
	
	@EventHandler
	public void onOfflineTransaction(ShopPurchaseEvent event) {
		// The check waits one tick, so a cancellation set later in the same tick is seen and the
		// purchase is then ignored. The buyer's balance is read now, before the shop takes the
		// payment.
		final double buyerBalance = PD.vault.getBalance(event.getPlayer());
		Bukkit.getScheduler().runTaskLaterAsynchronously(pd, new Runnable() {

			@Override
			public void run() {
				if (event.isCancelled() == true) {
					return;
				}
				UUID owner = event.getShop().getOwner();
				// Bukkit.getPlayer returns null when the owner is not on this server, and that
				// case takes the same path as an offline owner.
				Player player = Bukkit.getPlayer(owner);
				// Selling shop: the buyer pays the owner, so the owner is credited.
				if (event.getShop().getShopType() == ShopType.SELLING) {
					if (player != null) {
						// An online owner's money is not changed here.
						if (player.isOnline()) {
							if (pd.getConfigHandler().getBoolean("Debug.EconomySync") == true) {
								PD.log.info("Economy Debug - QuickShop sell - online:  " + player.isOnline()+" | "+player.getName());
							}
						} else {
							if (pd.getConfigHandler().getBoolean("Debug.EconomySync") == true) {
								PD.log.info("Economy Debug - QuickShop sell - null - canceled " + event.isCancelled());
							}
							// The owner is not credited if price × amount exceeds the buyer's
							// balance before paying, e.g. 5.0 × 10 = 50.0 against 30.0 is skipped.
							if (((event.getShop().getPrice() * event.getAmount()) > buyerBalance) == true){
								return;
							}
							addMoney(owner, event);
						}
					} else {
						if (pd.getConfigHandler().getBoolean("Debug.EconomySync") == true) {
							PD.log.info("Economy Debug - QuickShop sell - null - canceled " + event.isCancelled());
						}
						// Same buyer-balance guard as in the offline branch, for an owner not
						// found on this server.
						if (((event.getShop().getPrice() * event.getAmount()) > buyerBalance) == true){
							return;
						}
						addMoney(owner, event);
					}
				} else if (event.getShop().getShopType() == ShopType.BUYING) {	
					if (player != null) {
						if (player.isOnline()) {
							if (pd.getConfigHandler().getBoolean("Debug.EconomySync") == true) {
								PD.log.info("Economy Debug - QuickShop buy - online:  " + player.isOnline()+" | "+player.getName());
							}
						} else {
							if (pd.getConfigHandler().getBoolean("Debug.EconomySync") == true) {
								PD.log.info("Economy Debug - QuickShop buy - null - canceled " + event.isCancelled());
							}
							takeMoney(owner, event);
						}
					} else {
						if (pd.getConfigHandler().getBoolean("Debug.EconomySync") == true) {
							PD.log.info("Economy Debug - QuickShop buy - null - canceled " + event.isCancelled());
						}
						takeMoney(owner, event);
					}
				}
			}
			
		}, 1L);
	}
	
	private void takeMoney(UUID uuid, ShopPurchaseEvent event) {
		// Nothing happens when the storage has no account for the owner.
		if (pd.getEconomyStorageHandler().hasAccount(uuid) == true) {
			Double offlineBalance = pd.getEconomyStorageHandler().getOfflineBalance(uuid);
			// The trade value is amount × price, e.g. 10 × 5.0 = 50.0; with a tax of 0.1 it
			// becomes 50.0 × 0.9 = 45.0, which is the amount taken.
			Double money = event.getAmount() * event.getShop().getPrice();
			
			if (pd.getConfigHandler().getDouble("General.economyOptions.QuickShop-SalesTax") != 0) {
				money = money * (1 - pd.getConfigHandler().getDouble("General.economyOptions.QuickShop-SalesTax"));
			}
			
			// Taken after the tax step, so Vault follows the taxed amount that is stored.
			Double newOfflineBalance =  offlineBalance - money;
			// Stored as a negative addition, so the storage handler subtracts it.
			pd.getEconomyStorageHandler().addOfflineMoney(uuid, -money);
			OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
			
			// The Vault target is the stored balance plus the updated offline balance, e.g. 100.0
			// + (20.0 − 45.0) = 75.0.
			double totalBalance = pd.getEconomyStorageHandler().getBalance(uuid) + newOfflineBalance;
			double balance = PD.vault.getBalance(offlinePlayer);
			// Only the gap is moved, so Vault ends at the target; with Vault at 120.0 and a target
			// of 75.0, 45.0 is withdrawn, and a zero gap does nothing.
			double difference = totalBalance - balance;
			
			if (difference > 0.0) {
				PD.vault.depositPlayer(offlinePlayer, difference);
			} else if (difference < 0.0) {
				PD.vault.withdrawPlayer(offlinePlayer, -difference);
			}
			
			// Debug output appears only when Debug.EconomySync is on.
			if (pd.getConfigHandler().getBoolean("Debug.EconomySync") == true) {
				PD.log.info("Economy Debug - QuickShop - taking offline money | "+uuid);
				PD.log.info("Economy Debug - QuickShop - data snapshot | offline balance: "+ offlineBalance + " | take money: "+ money + " | "+uuid);
				PD.log.info("Economy Debug - QuickShop - local data update | local balance: "+ balance +" | set money: "+ difference +" | "+offlinePlayer.getName());
			}
		}
	}
	
	private void addMoney(UUID uuid, ShopPurchaseEvent event) {
		// Skipped when the owner has no stored account.
		if (pd.getEconomyStorageHandler().hasAccount(uuid) == true) {
			Double offlineBalance = pd.getEconomyStorageHandler().getOfflineBalance(uuid);  //balance of player
			Double money = event.getAmount() * event.getShop().getPrice();  //money that has been taken
			
			// A tax of 0 leaves the value unchanged; e.g. 10 × 5.0 = 50.0 with a tax of 0.2
			// credits 40.0.
			if (pd.getConfigHandler().getDouble("General.economyOptions.QuickShop-SalesTax") != 0) {
				money = money * (1 - pd.getConfigHandler().getDouble("General.economyOptions.QuickShop-SalesTax"));
			}
			
			// Taken after the tax step, so Vault follows the taxed amount that is stored.
			Double newOfflineBalance =  offlineBalance + money;
			pd.getEconomyStorageHandler().addOfflineMoney(uuid, money);
			OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
			
			// For example, stored 100.0 and offline 20.0 + 40.0 = 60.0 give a Vault target of
			// 160.0.
			double totalBalance = pd.getEconomyStorageHandler().getBalance(uuid) + newOfflineBalance;
			double balance = PD.vault.getBalance(offlinePlayer);
			double difference = totalBalance - balance;
			
			// With Vault at 120.0, the gap of 40.0 is deposited; a negative gap is withdrawn
			// instead.
			if (difference > 0.0) {
				PD.vault.depositPlayer(offlinePlayer, difference);
			} else if (difference < 0.0) {
				PD.vault.withdrawPlayer(offlinePlayer, -difference);
			}
			
			if (pd.getConfigHandler().getBoolean("Debug.EconomySync") == true) {
				PD.log.info("Economy Debug - QuickShop - adding offline money | "+uuid);
				PD.log.info("Economy Debug - QuickShop - data snapshot | offline balance: "+ offlineBalance + " | add money: "+ money + " | "+uuid);
				PD.log.info("Economy Debug - QuickShop - local data update | local balance: "+ balance +" | set money: "+ difference +" | "+offlinePlayer.getName());
			}
		}
	}
	
}
