// Stand-in for ShopChest's de.epiceric.shopchest.shop.Shop (only the members this project calls).
package de.epiceric.shopchest.shop;

import org.bukkit.OfflinePlayer;

public class Shop {
	public enum ShopType {
		NORMAL, ADMIN
	}

	private OfflinePlayer vendor;
	private double buyPrice;
	private double sellPrice;
	private ShopType shopType;

	public Shop(OfflinePlayer vendor, double buyPrice, double sellPrice, ShopType shopType) {
		this.vendor = vendor;
		this.buyPrice = buyPrice;
		this.sellPrice = sellPrice;
		this.shopType = shopType;
	}

	public OfflinePlayer getVendor() {
		return vendor;
	}

	public double getBuyPrice() {
		return buyPrice;
	}

	public double getSellPrice() {
		return sellPrice;
	}

	public ShopType getShopType() {
		return shopType;
	}
}
