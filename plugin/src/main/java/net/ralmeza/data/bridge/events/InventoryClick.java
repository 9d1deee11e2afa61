/*
 * Cancels inventory clicks by a player whose enderchest, inventory or economy sync has not
 * finished, and sends the sync-in-progress warning.
 */
package net.ralmeza.data.bridge.events;

import net.ralmeza.data.bridge.PD;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class InventoryClick implements Listener {
	
	private PD pd;
	
	public InventoryClick(PD pd) {
		this.pd = pd;
	}
	
	@EventHandler
	public void onClick(InventoryClickEvent event) {
		// Only players have sync state, so a click by any other entity is let through.
		if (!(event.getWhoClicked() instanceof Player)) {
			return;
		}
		Player player = (Player) event.getWhoClicked();
		// Same condition as PlayerInteract: no inventory changes while a sync is running.
		if (pd.getEnderchestDataHandler().isSyncComplete(player) == false || pd.getInventoryDataHandler().isSyncComplete(player) == false || pd.getEconomyDataHandler().isSyncComplete(player) == false) {
			// Cancelling stops the click from moving any items.
			event.setCancelled(true);
			pd.getUtils().sendSyncInProgressWarnMsg(player);
		}
	}

}
