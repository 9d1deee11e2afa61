/*
 * Cancels item pickups by a player whose enderchest, inventory or economy sync has not completed,
 * and sends the sync warning, the same way the other blocking listeners do.
 */
package net.ralmeza.data.bridge.events;

import net.ralmeza.data.bridge.PD;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPickupItemEvent;

public class PickupItem implements Listener {
	
	private PD pd;
	
	// Built without arguments; the plugin is reached through PD.instance, which is set early in onEnable.
	public PickupItem() {
		this.pd = PD.instance;
	}
	
	@EventHandler
	public void onPickup(PlayerPickupItemEvent event) {
		Player player = event.getPlayer();
		if (pd.getEnderchestDataHandler().isSyncComplete(player) == false || pd.getInventoryDataHandler().isSyncComplete(player) == false || pd.getEconomyDataHandler().isSyncComplete(player) == false) {
			// A cancelled pickup leaves the item on the ground.
			event.setCancelled(true);
			pd.getUtils().sendSyncInProgressWarnMsg(player);
		}
	}

}
