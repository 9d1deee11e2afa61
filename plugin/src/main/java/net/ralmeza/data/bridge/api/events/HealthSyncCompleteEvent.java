/*
 * Carries a player's loaded health, maximum health and health scale to Bukkit event listeners,
 * with a flag for new players; the constructor sets all five fields and the getters only read
 * them.
 */
package net.ralmeza.data.bridge.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired on the main thread when the player's health has been loaded.
 */
public class HealthSyncCompleteEvent extends Event {

	/**
	 * This list is shared across instances, and getHandlers and getHandlerList both return it so
	 * Bukkit reaches the same listeners.
	 */
	private static final HandlerList handlers = new HandlerList();
	private Player player;
	private double health;
	private double maxHealth;
	private double healthScale;
	private boolean newPlayer;

	/**
	 * The three values are all doubles, so a call site that passes them in the wrong order still
	 * compiles; the parameter order is health, maxHealth, healthScale.
	 */
	public HealthSyncCompleteEvent(Player player, double health, double maxHealth, double healthScale, boolean newPlayer) {
		this.player = player;
		this.health = health;
		this.maxHealth = maxHealth;
		this.healthScale = healthScale;
		this.newPlayer = newPlayer;
	}

	public Player getPlayer() {
		return player;
	}

	public double getHealth() {
		return health;
	}

	public double getMaxHealth() {
		return maxHealth;
	}

	public double getHealthScale() {
		return healthScale;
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
