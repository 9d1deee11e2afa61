// Stand-in for Bukkit's org.bukkit.event.player.PlayerJoinEvent (only the members this project calls).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerJoinEvent extends PlayerEvent {
	private static final HandlerList handlers = new HandlerList();
	private String joinMessage;

	public PlayerJoinEvent(Player playerJoined, String joinMessage) {
		super(playerJoined);
		this.joinMessage = joinMessage;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
