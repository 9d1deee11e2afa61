// Stand-in for MobArena's com.garbagemule.MobArena.events.ArenaPlayerLeaveEvent (only the members this project calls).
package com.garbagemule.MobArena.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ArenaPlayerLeaveEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private Player player;

	public ArenaPlayerLeaveEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	/**
	 * No static getHandlerList, which Bukkit registration looks up.
	 */
	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
