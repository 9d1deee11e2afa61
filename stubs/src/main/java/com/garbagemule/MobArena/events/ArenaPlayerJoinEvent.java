// Stand-in for MobArena's com.garbagemule.MobArena.events.ArenaPlayerJoinEvent (only the members this project calls).
package com.garbagemule.MobArena.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ArenaPlayerJoinEvent extends Event implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private Player player;
	private boolean cancelled;

	public ArenaPlayerJoinEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}

	/**
	 * No static getHandlerList here, unlike MobArena's event, which Bukkit registration needs.
	 */
	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
