/*
 * Five ticks after a join, asynchronously passes the player to the utils sync-complete task,
 * unless the plugin is disabling.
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
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoin implements Listener {
	
	private PD pd;
	
	/**
	 * Players with a pending task; another join event for the same player while one is pending
	 * schedules nothing.
	 */
	private Set<Player> safetyCheck = Collections.synchronizedSet(new HashSet<>());
	
	public PlayerJoin(PD pd) {
		this.pd = pd;
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		if (PD.isDisabling == false) {
			if (safetyCheck.contains(event.getPlayer())) {
				return;
			}
			safetyCheck.add(event.getPlayer());
			Bukkit.getScheduler().runTaskLaterAsynchronously(pd, new Runnable() {

				@Override
				public void run() {
					pd.getUtils().syncCompleteTask(event.getPlayer());
					// Removed only after the task has run, so the guard covers the whole five-tick
					// wait.
					safetyCheck.remove(event.getPlayer());
				}
				
			}, 5);
		}
	}

}
