package net.ralmeza.data.bridge.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired on the main thread when a player's location data has been loaded, or created for a new player.
 */
public class LocationSyncCompleteEvent extends Event {
	
	/**
	 * Bukkit looks up listeners through the static getHandlerList. A list shared with another
	 * event would mix their listeners.
	 */
	private static final HandlerList handlers = new HandlerList();
	private Player player;
	private boolean newPlayer;
	
	/**
	 * The player and flag are fixed at construction, and listeners can only read them.
	 */
	public LocationSyncCompleteEvent(Player player, boolean newPlayer) {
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
