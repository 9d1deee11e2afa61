// Stand-in for Bukkit's org.bukkit.event.player.PlayerInteractEntityEvent (only the members this project calls).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerInteractEntityEvent extends PlayerEvent implements Cancellable {
	private static final HandlerList handlers = new HandlerList();

	private boolean cancel;

	@Override
	public boolean isCancelled() {
		return cancel;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancel = cancel;
	}

	/**
	 * Bukkit's constructor also takes the clicked Entity; this stub has no getRightClicked.
	 */
	public PlayerInteractEntityEvent(Player who) {
		super(who);
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
