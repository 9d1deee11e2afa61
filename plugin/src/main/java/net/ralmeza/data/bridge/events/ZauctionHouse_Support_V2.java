/*
 * Reacts to auction purchase and sale events for a player who is not online. It updates that
 * player's stored offline balance and then moves their PD.vault balance to match the stored
 * figures. onBuy credits the player recorded on the item, and onSell debits the event's player;
 * both return early for a null or online player. The work runs one tick later on an async task,
 * where addMoney and takeMoney share the same read, round, store and sync sequence.
 */
package net.ralmeza.data.bridge.events;

import fr.maxlego08.zauctionhouse.event.events.AuctionBuyEvent;
import fr.maxlego08.zauctionhouse.event.events.AuctionSellEvent;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ZauctionHouse_Support_V2 implements Listener {
	
	private PD pd;
	
	public ZauctionHouse_Support_V2(PD pd) {
		this.pd = pd;
	}
	
	@EventHandler
	public void onBuy(AuctionBuyEvent event) {
		
		// The player is looked up from the value stored on the auction item. Only a player who is
		// not online reaches addMoney.
		OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(event.getItem().getPlayer());
		if (offlinePlayer == null) {
			return;
		} else if (offlinePlayer.isOnline()) {
			return;
		} else {
			addMoney(offlinePlayer.getName(), event.getPrice(), offlinePlayer);
		}
	
	}
	
	@EventHandler
	public void onSell(AuctionSellEvent event) {
		
		// The event's Player is passed on as the OfflinePlayer whose balances are synced, and only
		// when that player is not online.
		Player player = event.getPlayer();
		if (player == null) {
			return;
		} else if (player.isOnline()) {
			return;
		} else {
			takeMoney(player.getName(), event.getPrice(), player);
		}
	
	}
	
	/**
	 * Example: an offline balance of 10.0 and money of 2.346 give 12.346, which rounds to 12.35,
	 * so a change of 2.35 is stored. With a database balance of 50.0 the target is 62.346, and a
	 * local balance of 60.0 leaves a gap of 2.346 to deposit.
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
					// The database balance is read after the offline update and combined with the
					// unrounded new offline balance to form the target.
					double databaseBal = pd.getEconomyStorageHandler().getBalance(playerName);
					double targetBal = databaseBal + newOfflineBal;
					double localBal = PD.vault.getBalance(user);
					double gap = targetBal - localBal;
					// A gap of exactly zero moves no money. A negative gap is withdrawn as its
					// positive size, so a gap of -1.5 withdraws 1.5.
					if (gap > 0.0) {
						PD.vault.depositPlayer(user, gap);
					} else if (gap < 0.0) {
						PD.vault.withdrawPlayer(user, -gap);
					}	
					if (pd.getConfigHandler().getBoolean("Debug.EconomySync")) {
						PD.log.info("Economy Debug - zAuctionHouse - adding offline money | " + playerName);
						PD.log.info("Economy Debug - zAuctionHouse - data snapshot | offline balance: " + offlineBal + " | db bal: " + databaseBal + " | add money: " + money + " | " + playerName);
						PD.log.info("Economy Debug - zAuctionHouse - local data update | local balance: " + localBal + " | set money: " + gap + " | " + playerName);
					}
				}
			}
			
		}, 1L);
	}
	
	/**
	 * Same sequence as addMoney with money subtracted. An offline balance of 3.0 and a price of
	 * 5.0 give a new offline balance of -2.0, a stored change of -5.0, and a target of the
	 * database balance minus 2.0.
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
						PD.log.info("Economy Debug - zAuctionHouse - data snapshot | offline balance: " + offlineBal + " | remove money: " + money + " | " + playerName);
						PD.log.info("Economy Debug - zAuctionHouse - local data update | local balance: " + localBal + " | set money: " + gap + " | " + playerName);
					}
				}
			}
			
		}, 1L);
	}

}
