// Stand-in for QuickShop's org.maxgamer.quickshop.Shop.Shop (only the members this project calls).
package org.maxgamer.quickshop.Shop;

import java.util.UUID;

public interface Shop {
	UUID getOwner();

	ShopType getShopType();

	double getPrice();
}
