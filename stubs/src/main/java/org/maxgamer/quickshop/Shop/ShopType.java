// Stand-in for QuickShop's org.maxgamer.quickshop.Shop.ShopType (only the members this project calls).
package org.maxgamer.quickshop.Shop;

public enum ShopType {
	SELLING, BUYING
}
