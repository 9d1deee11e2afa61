/*
 * Credits the seller of a PlayerShopGUI item lot when that seller is offline, adding the lot's
 * price for the bought quantity to their stored offline balance. The storage work runs
 * asynchronously and is skipped when the seller has no stored account.
 */
package net.ralmeza.data.bridge.events;

import java.util.UUID;

import net.brcdev.playershopgui.event.PurchaseItemLotEvent;
import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PlayerShopGuiSupport implements Listener {
	
	private PD pd;
	
	public PlayerShopGuiSupport(PD pd) {
		this.pd = pd;
	}

	@EventHandler
	public void onShopTransaction(PurchaseItemLotEvent event) {
		// Purchases with no seller change nothing.
		if (event.getSeller() == null) {
			return;
		}
		// An online seller gets no change here.
		if (event.getSeller().isOnline() == false) {
			addMoney(event.getSeller().getUniqueId(), event.getSeller().getName(), event.getShopItem().getPrice(event.getQuantity()));
		}
	}
	
	private void addMoney(UUID playerUUID, String playerName, double money) {
		Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {

			@Override
			public void run() {
				if (pd.getEconomyStorageHandler().hasAccount(playerUUID) == true) {
					// Read before the addition, and used only for the debug snapshot.
					Double offlineBalance = pd.getEconomyStorageHandler().getOfflineBalance(playerUUID);

					pd.getEconomyStorageHandler().addOfflineMoney(playerUUID, money);

					if (pd.getConfigHandler().getBoolean("Debug.EconomySync") == true) {
						PD.log.info("Economy Debug - PlayerShopGUI - adding offline money | "+playerName);
						PD.log.info("Economy Debug - PlayerShopGUI - data snapshot | offline balance: "+offlineBalance+" | add money: "+money+" | "+playerName);
					}
				}
			}
			
		});
	}
	
}
