// Stand-in for Bukkit's org.bukkit.event.server.ServerCommandEvent (only the members this project calls).
package org.bukkit.event.server;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ServerCommandEvent extends Event implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private String command;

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
	 * Bukkit's also takes the CommandSender and offers getSender and setCommand.
	 */
	public ServerCommandEvent(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
