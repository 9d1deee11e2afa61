// Stand-in for QuickShop's org.maxgamer.quickshop.shop.Shop (only the members this project calls).
package org.maxgamer.quickshop.shop;

import java.util.UUID;

public interface Shop {
	UUID getOwner();

	ShopType getShopType();

	double getPrice();
}
