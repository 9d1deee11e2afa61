// Stand-in for Bukkit's org.bukkit.event.player.PlayerCommandPreprocessEvent (only the members this project calls).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Unlike Bukkit's event, has no setMessage and no static getHandlerList(), which Bukkit's
 * registerEvents looks up.
 */
public class PlayerCommandPreprocessEvent extends PlayerEvent implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private String message;

	private boolean cancel;

	@Override
	public boolean isCancelled() {
		return cancel;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancel = cancel;
	}

	public PlayerCommandPreprocessEvent(Player player, String message) {
		super(player);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
