// Stand-in for zAuctionHouse v3's fr.maxlego08.zauctionhouse.api.event.events.AuctionPostBuyEvent (only the members this project calls).
package fr.maxlego08.zauctionhouse.api.event.events;

import fr.maxlego08.zauctionhouse.api.AuctionItem;
import fr.maxlego08.zauctionhouse.api.transaction.Transaction;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class AuctionPostBuyEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private AuctionItem auctionItem;
	private Transaction transaction;

	public AuctionPostBuyEvent(AuctionItem auctionItem, Transaction transaction) {
		this.auctionItem = auctionItem;
		this.transaction = transaction;
	}

	public AuctionItem getAuctionItem() {
		return auctionItem;
	}

	public Transaction getTransaction() {
		return transaction;
	}

	/**
	 * No static getHandlerList, unlike the real event, which Bukkit's listener registration
	 * requires.
	 */
	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
