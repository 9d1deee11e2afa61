// Stand-in for ShopChest's de.epiceric.shopchest.event.ShopBuySellEvent (only the members this project calls).
package de.epiceric.shopchest.event;

import de.epiceric.shopchest.shop.Shop;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ShopBuySellEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private Shop shop;
	private Type type;

	public ShopBuySellEvent(Shop shop, Type type) {
		this.shop = shop;
		this.type = type;
	}

	public Shop getShop() {
		return shop;
	}

	public Type getType() {
		return type;
	}

	public enum Type {
		BUY, SELL
	}

	/**
	 * No static getHandlerList, which Bukkit's listener registration looks up.
	 */
	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
