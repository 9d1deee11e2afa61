/*
 * Cancels item drops by a player whose enderchest, inventory or economy sync has not completed,
 * and sends the sync warning, so no item leaves an inventory that is still being loaded.
 */
package net.ralmeza.data.bridge.events;

import net.ralmeza.data.bridge.PD;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;

public class DropItem implements Listener {
	
	private PD pd;
	
	public DropItem(PD pd) {
		this.pd = pd;
	}
	
	@EventHandler
	public void onDrop(PlayerDropItemEvent event) {
		// Same condition as PlayerInteract: no drops while a sync is running.
		if (pd.getEnderchestDataHandler().isSyncComplete(event.getPlayer()) == false || pd.getInventoryDataHandler().isSyncComplete(event.getPlayer()) == false || pd.getEconomyDataHandler().isSyncComplete(event.getPlayer()) == false) {
			// A cancelled drop leaves the item in the player's inventory.
			event.setCancelled(true);
			pd.getUtils().sendSyncInProgressWarnMsg(event.getPlayer());
		}
	}

}
