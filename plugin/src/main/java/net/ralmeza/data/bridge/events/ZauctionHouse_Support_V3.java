/*
 * Handles the newer auction API's post-buy and sell events for players who are not online. It
 * adjusts the stored offline balance by the transaction price and then brings the PD.vault balance
 * to the database balance plus the new offline balance. onBuy credits the item's seller using the
 * transaction price, and onSell debits the item's buyer using the event price. Both skip null or
 * online players. The balance work is deferred one tick onto an async task.
 */
package net.ralmeza.data.bridge.events;

import fr.maxlego08.zauctionhouse.api.event.events.AuctionPostBuyEvent;
import fr.maxlego08.zauctionhouse.api.event.events.AuctionSellEvent;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ZauctionHouse_Support_V3 implements Listener {

	private PD pd;

	public ZauctionHouse_Support_V3(PD pd) {
		this.pd = pd;
	}

	@EventHandler
	public void onBuy(AuctionPostBuyEvent event) {

		// The seller comes from the auction item, and only a seller who is not online is credited.
		OfflinePlayer offlinePlayer = event.getAuctionItem().getSeller();
		if (offlinePlayer == null) {
			return;
		} else if (offlinePlayer.isOnline()) {
			return;
		} else {
			addMoney(offlinePlayer.getName(), event.getTransaction().getPrice(), offlinePlayer);
		}

	}

	@EventHandler
	public void onSell(AuctionSellEvent event) {

		// The buyer recorded on the auction item is the player debited here, and only when that
		// buyer is not online.
		OfflinePlayer player = event.getAuctionItem().getBuyer();
		if (player == null) {
			return;
		} else if (player.isOnline()) {
			return;
		} else {
			takeMoney(player.getName(), event.getPrice(), player);
		}

	}

	/**
	 * Example: an offline balance of 4.0 and money of 1.004 give 5.004, which rounds to 5.0, so
	 * 1.0 is stored. The local target still uses 5.004, so with a database balance of 20.0 the
	 * target is 25.004.
	 */
	private void addMoney(final String playerName, final double money, final OfflinePlayer user) {
		Bukkit.getScheduler().runTaskLaterAsynchronously(pd, new Runnable() {

			@Override
			public void run() {
				if (pd.getEconomyStorageHandler().hasAccount(playerName)) {
					Double offlineBal = pd.getEconomyStorageHandler().getOfflineBalance(playerName);
					double newOfflineBal = offlineBal + money;
					// The stored offline balance is rounded to cents; the local sync below uses the unrounded value
					double roundedOfflineBal = Math.round(newOfflineBal * 100.0) / 100.0;
					pd.getEconomyStorageHandler().addOfflineMoney(playerName, roundedOfflineBal - offlineBal);
					// Fetched after addOfflineMoney so the database balance is read after the
					// offline change has been written.
					double databaseBal = pd.getEconomyStorageHandler().getBalance(playerName);
					double targetBal = databaseBal + newOfflineBal;
					double localBal = PD.vault.getBalance(user);
					double gap = targetBal - localBal;
					// Depositing or withdrawing the gap moves the local balance exactly to the
					// target. With a target of 25.004 and a local balance of 26.0, 0.996 is
					// withdrawn.
					if (gap > 0.0) {
						PD.vault.depositPlayer(user, gap);
					} else if (gap < 0.0) {
						PD.vault.withdrawPlayer(user, -gap);
					}
					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
						PD.log.info("Economy Debug - zAuctionHouse - adding offline money | " + playerName);
						PD.log.info("Economy Debug - zAuctionHouse - data snapshot | offline balance: " + offlineBal
								+ " | db bal: " + databaseBal + " | add money: " + money + " | " + playerName);
						PD.log.info("Economy Debug - zAuctionHouse - local data update | local balance: " + localBal
								+ " | set money: " + gap + " | " + playerName);
					}
				}
			}

		}, 1L);
	}

	/**
	 * Mirrors addMoney with money subtracted. An offline balance of 8.0 and a price of 2.5 give
	 * 5.5, which is already whole cents, so the stored change is -2.5.
	 */
	private void takeMoney(final String playerName, final double money, final OfflinePlayer user) {
		Bukkit.getScheduler().runTaskLaterAsynchronously(pd, new Runnable() {

			@Override
			public void run() {
				if (pd.getEconomyStorageHandler().hasAccount(playerName)) {
					Double offlineBal = pd.getEconomyStorageHandler().getOfflineBalance(playerName);
					double newOfflineBal = offlineBal - money;
					// The stored offline balance is rounded to cents; the local sync below uses the unrounded value
					double roundedOfflineBal = Math.round(newOfflineBal * 100.0) / 100.0;
					// Storing the difference from the rounded value keeps the stored offline
					// balance at two decimal places after the change.
					pd.getEconomyStorageHandler().addOfflineMoney(playerName, roundedOfflineBal - offlineBal);
					double databaseBal = pd.getEconomyStorageHandler().getBalance(playerName);
					double targetBal = databaseBal + newOfflineBal;
					double localBal = PD.vault.getBalance(user);
					double gap = targetBal - localBal;
					if (gap > 0.0) {
						PD.vault.depositPlayer(user, gap);
					} else if (gap < 0.0) {
						PD.vault.withdrawPlayer(user, -gap);
					}
					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
						PD.log.info("Economy Debug - zAuctionHouse - removing offline money | " + playerName);
						PD.log.info("Economy Debug - zAuctionHouse - data snapshot | offline balance: " + offlineBal
								+ " | remove money: " + money + " | " + playerName);
						PD.log.info("Economy Debug - zAuctionHouse - local data update | local balance: " + localBal
								+ " | set money: " + gap + " | " + playerName);
					}
				}
			}

		}, 1L);
	}

}
