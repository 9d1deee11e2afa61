/*
 * Cancels block and air interactions while any of the player's ender chest, inventory or economy
 * syncs is unfinished, and limits the warning message with a one-tick cooldown.
 */
package net.ralmeza.data.bridge.events;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

public class PlayerInteract implements Listener {
	
	private PD pd;
	
	/**
	 * Players warned within the last tick; it is synchronized because the removal runs on an async
	 * scheduler thread.
	 */
	private Set<Player> cooldown = Collections.synchronizedSet(new HashSet<>());
	
	public PlayerInteract(PD pd) {
		this.pd = pd;
	}
	
	@EventHandler
	public void onInteract(PlayerInteractEvent event) {
		if (pd.getEnderchestDataHandler().isSyncComplete(event.getPlayer()) == false || pd.getInventoryDataHandler().isSyncComplete(event.getPlayer()) == false || pd.getEconomyDataHandler().isSyncComplete(event.getPlayer()) == false) {
			event.setCancelled(true);
			// The event stays cancelled during the cooldown, just without a repeated warning.
			if (cooldown.contains(event.getPlayer())) {
				return;
			}
			addCooldown(event.getPlayer());
			pd.getUtils().sendSyncInProgressWarnMsg(event.getPlayer());
		}
	}
	
	private void addCooldown(Player p) {
		cooldown.add(p);
		Bukkit.getScheduler().runTaskLaterAsynchronously(pd, new Runnable() {
			
			@Override
			public void run() {
				cooldown.remove(p);
			}
		}, 1);
	}

}
