// Stand-in for Bukkit's org.bukkit.event.player.PlayerJoinEvent (only the members this project calls).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerJoinEvent extends PlayerEvent {
	private static final HandlerList handlers = new HandlerList();

	public PlayerJoinEvent(Player playerJoined) {
		super(playerJoined);
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
