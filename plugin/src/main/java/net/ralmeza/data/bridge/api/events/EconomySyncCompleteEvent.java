/*
 * Tells Bukkit event listeners that a player's balance has been loaded, and whether the player is
 * new; the constructor sets both fields and nothing changes them afterwards.
 */
package net.ralmeza.data.bridge.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired on the main thread when the player's balance has been loaded.
 */
public class EconomySyncCompleteEvent extends Event {

	/**
	 * Bukkit looks up listeners through the static getHandlerList, so every instance must return
	 * this single shared list from getHandlers.
	 */
	private static final HandlerList handlers = new HandlerList();
	private Player player;
	private boolean newPlayer;

	public EconomySyncCompleteEvent(Player player, boolean newPlayer) {
		this.player = player;
		this.newPlayer = newPlayer;
	}

	public Player getPlayer() {
		return player;
	}

	public boolean isNewPlayer() {
		return newPlayer;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
