/*
 * Blocks a player's entity interactions until their ender chest, inventory and economy data have
 * all finished syncing, cancelling the event and sending the sync-in-progress warning each time it
 * fires.
 */
package net.ralmeza.data.bridge.events;

import net.ralmeza.data.bridge.PD;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public class PlayerEntityInteract implements Listener {
	
	private PD pd;
	
	public PlayerEntityInteract(PD pd) {
		this.pd = pd;
	}
	
	@EventHandler
	public void onInteract(PlayerInteractEntityEvent event) {
		// One unfinished handler out of the three is enough to cancel.
		if (pd.getEnderchestDataHandler().isSyncComplete(event.getPlayer()) == false || pd.getInventoryDataHandler().isSyncComplete(event.getPlayer()) == false || pd.getEconomyDataHandler().isSyncComplete(event.getPlayer()) == false) {
			event.setCancelled(true);
			pd.getUtils().sendSyncInProgressWarnMsg(event.getPlayer());
		}
	}

}
