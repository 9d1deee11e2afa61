// Stand-in for AuctionHouse (old)'s net.cfilatov.auctionhouse.events.PurchaseItemEvent (only the members this project calls).
package net.cfilatov.auctionhouse.events;

import org.bukkit.OfflinePlayer;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Has no static getHandlerList, which Bukkit requires to register listeners.
 */
public class PurchaseItemEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private OfflinePlayer seller;
	private double price;

	public PurchaseItemEvent(OfflinePlayer seller, double price) {
		this.seller = seller;
		this.price = price;
	}

	public OfflinePlayer getSeller() {
		return seller;
	}

	public double getPrice() {
		return price;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
