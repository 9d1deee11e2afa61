// Stand-in for Bukkit's org.bukkit.event.inventory.InventoryCloseEvent (only the members this project calls).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

/**
 * No static getHandlerList here, unlike Bukkit's, which listeners need.
 */
public class InventoryCloseEvent extends InventoryEvent {
	private static final HandlerList handlers = new HandlerList();
	public InventoryCloseEvent(InventoryView transaction) {
		super(transaction);
	}

	public HumanEntity getPlayer() {
		return transaction.getPlayer();
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
