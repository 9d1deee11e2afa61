/*
 * Carries a player's loaded air and maximum air to Bukkit event listeners, along with whether the
 * player is new; the constructor sets every field and the getters only read them back.
 */
package net.ralmeza.data.bridge.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired on the main thread when the player's air has been loaded.
 */
public class AirSyncCompleteEvent extends Event {

	/**
	 * One HandlerList is shared by all instances, because Bukkit finds listeners through the
	 * static getHandlerList and getHandlers must return that same list.
	 */
	private static final HandlerList handlers = new HandlerList();
	private Player player;
	private int air;
	private int maxAir;
	private boolean newPlayer;

	public AirSyncCompleteEvent(Player player, int air, int maxAir, boolean newPlayer) {
		this.player = player;
		this.air = air;
		this.maxAir = maxAir;
		this.newPlayer = newPlayer;
	}

	public Player getPlayer() {
		return player;
	}

	public int getAir() {
		return air;
	}

	public int getMaxAir() {
		return maxAir;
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
