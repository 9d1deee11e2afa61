// Stand-in for QuickShop's org.maxgamer.quickshop.api.shop.ShopType (only the members this project calls).
package org.maxgamer.quickshop.api.shop;

public enum ShopType {
	SELLING, BUYING
}
