// Stand-in for PlayerShopGUI+'s net.brcdev.playershopgui.event.PurchaseItemLotEvent (only the members this project calls).
package net.brcdev.playershopgui.event;

import net.brcdev.playershopgui.shop.ShopItem;
import org.bukkit.OfflinePlayer;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * This stub has no static getHandlerList, which Bukkit looks up before registering a listener.
 */
public class PurchaseItemLotEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private OfflinePlayer seller;
	private ShopItem shopItem;
	private int quantity;

	public PurchaseItemLotEvent(OfflinePlayer seller, ShopItem shopItem, int quantity) {
		this.seller = seller;
		this.shopItem = shopItem;
		this.quantity = quantity;
	}

	public OfflinePlayer getSeller() {
		return seller;
	}

	public ShopItem getShopItem() {
		return shopItem;
	}

	public int getQuantity() {
		return quantity;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
