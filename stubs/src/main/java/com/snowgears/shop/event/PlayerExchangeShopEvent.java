// Stand-in for Shop's com.snowgears.shop.event.PlayerExchangeShopEvent (only the members this project calls).
package com.snowgears.shop.event;

import com.snowgears.shop.ShopObject;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerExchangeShopEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private ShopObject shop;
	private Enum<?> type;

	public PlayerExchangeShopEvent(ShopObject shop, Enum<?> type) {
		this.shop = shop;
		this.type = type;
	}

	public ShopObject getShop() {
		return shop;
	}

	// Shop 1.7's com.snowgears.shop.ShopType or Shop 1.8's com.snowgears.shop.shop.ShopType
	public Enum<?> getType() {
		return type;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
