// Stand-in for zAuctionHouse v2's fr.maxlego08.zauctionhouse.event.events.AuctionBuyEvent (only the members this project calls).
package fr.maxlego08.zauctionhouse.event.events;

import fr.maxlego08.zauctionhouse.auction.AuctionItem;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Unlike the plugin's event, no static getHandlerList exists for Bukkit listener registration.
 */
public class AuctionBuyEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private AuctionItem item;
	private double price;

	public AuctionBuyEvent(AuctionItem item, double price) {
		this.item = item;
		this.price = price;
	}

	public AuctionItem getItem() {
		return item;
	}

	public double getPrice() {
		return price;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
