/*
 * Cancels block placing by a player whose enderchest, inventory or economy sync has not completed,
 * and warns that player, so the held item stays in an inventory that is still syncing.
 */
package net.ralmeza.data.bridge.events;

import net.ralmeza.data.bridge.PD;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;

public class PlayerBlockPlace implements Listener {
	
	private PD pd;
	
	public PlayerBlockPlace(PD pd) {
		this.pd = pd;
	}
	
	@EventHandler
	public void onPlace(BlockPlaceEvent event) {
		// Same condition as PlayerInteract: no block placing while a sync is running.
		if (pd.getEnderchestDataHandler().isSyncComplete(event.getPlayer()) == false || pd.getInventoryDataHandler().isSyncComplete(event.getPlayer()) == false || pd.getEconomyDataHandler().isSyncComplete(event.getPlayer()) == false) {
			// A cancelled place puts no block and does not use up the held item.
			event.setCancelled(true);
			pd.getUtils().sendSyncInProgressWarnMsg(event.getPlayer());
		}
	}

}
