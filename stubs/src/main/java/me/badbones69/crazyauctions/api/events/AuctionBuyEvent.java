// Stand-in for CrazyAuctions's me.badbones69.crazyauctions.api.events.AuctionBuyEvent (only the members this project calls).
package me.badbones69.crazyauctions.api.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * No static getHandlerList here, which Bukkit requires for listener registration.
 */
public class AuctionBuyEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private ItemStack item;
	private long price;

	public AuctionBuyEvent(ItemStack item, long price) {
		this.item = item;
		this.price = price;
	}

	public ItemStack getItem() {
		return item;
	}

	public long getPrice() {
		return price;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
