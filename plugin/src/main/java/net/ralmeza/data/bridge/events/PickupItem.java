package net.ralmeza.data.bridge.events;

import net.ralmeza.data.bridge.PD;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;

public class PickupItem implements Listener {
	
	private PD pd;
	
	// Built without arguments; the plugin is reached through PD.instance, which is set early in onEnable.
	public PickupItem() {
		this.pd = PD.instance;
	}
	
	@EventHandler
	public void onPickup(EntityPickupItemEvent event) {
		// Only players are guarded; other entities pick up items as usual.
		if (!(event.getEntity() instanceof Player)) {
			return;
		}
		Player player = (Player) event.getEntity();
		if (pd.getEnderchestDataHandler().isSyncComplete(player) == false || pd.getInventoryDataHandler().isSyncComplete(player) == false || pd.getEconomyDataHandler().isSyncComplete(player) == false) {
			event.setCancelled(true);
			pd.getUtils().sendSyncInProgressWarnMsg(player);
		}
	}

}
