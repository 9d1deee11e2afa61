// Stand-in for zAuctionHouse v3's fr.maxlego08.zauctionhouse.api.event.events.AuctionSellEvent (only the members this project calls).
package fr.maxlego08.zauctionhouse.api.event.events;

import fr.maxlego08.zauctionhouse.api.AuctionItem;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Has no static getHandlerList, which Bukkit requires to register listeners.
 */
public class AuctionSellEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private AuctionItem auctionItem;
	private double price;

	public AuctionSellEvent(AuctionItem auctionItem, double price) {
		this.auctionItem = auctionItem;
		this.price = price;
	}

	public AuctionItem getAuctionItem() {
		return auctionItem;
	}

	public double getPrice() {
		return price;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
