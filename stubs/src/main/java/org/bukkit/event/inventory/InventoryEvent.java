// Stand-in for Bukkit's org.bukkit.event.inventory.InventoryEvent (only the members this project calls).
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Unlike Bukkit's, has no static getHandlerList for registering listeners.
 */
public class InventoryEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	protected InventoryView transaction;

	public InventoryEvent(InventoryView transaction) {
		this.transaction = transaction;
	}

	public Inventory getInventory() {
		return transaction.getTopInventory();
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
