// Stand-in for zAuctionHouse v2's fr.maxlego08.zauctionhouse.event.events.AuctionSellEvent (only the members this project calls).
package fr.maxlego08.zauctionhouse.event.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Has no static getHandlerList, which Bukkit needs to register listeners.
 */
public class AuctionSellEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private Player player;
	private double price;

	public AuctionSellEvent(Player player, double price) {
		this.player = player;
		this.price = price;
	}

	public Player getPlayer() {
		return player;
	}

	public double getPrice() {
		return price;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
