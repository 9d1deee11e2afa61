// Stand-in for QuickShop's org.maxgamer.quickshop.shop.ShopType (only the members this project calls).
package org.maxgamer.quickshop.shop;

public enum ShopType {
	SELLING, BUYING
}
