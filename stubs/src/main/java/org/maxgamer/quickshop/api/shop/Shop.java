// Stand-in for QuickShop's org.maxgamer.quickshop.api.shop.Shop (only the members this project calls).
package org.maxgamer.quickshop.api.shop;

import java.util.UUID;

public interface Shop {
	UUID getOwner();

	ShopType getShopType();

	double getPrice();
}
