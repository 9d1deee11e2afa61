// Stand-in for Bukkit's org.bukkit.event.inventory.InventoryClickEvent (only the members this project calls).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

/**
 * Cancel is a plain flag here; Bukkit stores it as the click's Result.
 */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {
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

	public InventoryClickEvent(InventoryView view) {
		super(view);
	}

	public HumanEntity getWhoClicked() {
		return transaction.getPlayer();
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
