// Stand-in for Bukkit's org.bukkit.event.entity.EntityPickupItemEvent (only the members this project calls).
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class EntityPickupItemEvent extends Event implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private final LivingEntity entity;
	private final ItemStack item;

	private boolean cancel;

	@Override
	public boolean isCancelled() {
		return cancel;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancel = cancel;
	}

	// Stand-in: the real event carries the picked up Item entity
	public EntityPickupItemEvent(LivingEntity entity, ItemStack item) {
		this.entity = entity;
		this.item = item;
	}

	public LivingEntity getEntity() {
		return entity;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
