/*
 * Carries a player's loaded food level and saturation to Bukkit event listeners, with a flag for
 * new players; the constructor sets all four fields and the getters only return them.
 */
package net.ralmeza.data.bridge.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired on the main thread when the player's food and saturation have been loaded.
 */
public class FoodSyncCompleteEvent extends Event {

	/**
	 * One list is shared by all instances, because Bukkit resolves listeners through the static
	 * getHandlerList and getHandlers must return that same list.
	 */
	private static final HandlerList handlers = new HandlerList();
	private Player player;
	private int food;
	/**
	 * Saturation is a float and food is an int, which matches the types the constructor takes for
	 * each.
	 */
	private float saturation;
	private boolean newPlayer;

	public FoodSyncCompleteEvent(Player player, int food, float saturation, boolean newPlayer) {
		this.player = player;
		this.food = food;
		this.saturation = saturation;
		this.newPlayer = newPlayer;
	}

	public Player getPlayer() {
		return player;
	}

	public int getFood() {
		return food;
	}

	public float getSaturation() {
		return saturation;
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
