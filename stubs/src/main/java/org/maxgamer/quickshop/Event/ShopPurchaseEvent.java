// Stand-in for QuickShop's org.maxgamer.quickshop.Event.ShopPurchaseEvent (only the members this project calls).
package org.maxgamer.quickshop.Event;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.maxgamer.quickshop.Shop.Shop;

/**
 * Unlike the QuickShop event, has no static getHandlerList(), which Bukkit's registerEvents needs
 * to attach listeners for it.
 */
public class ShopPurchaseEvent extends Event implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	private Shop shop;
	private Player player;
	private int amount;
	private boolean cancelled;

	public ShopPurchaseEvent(Shop shop, Player player, int amount) {
		this.shop = shop;
		this.player = player;
		this.amount = amount;
	}

	public Shop getShop() {
		return shop;
	}

	public Player getPlayer() {
		return player;
	}

	public int getAmount() {
		return amount;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
