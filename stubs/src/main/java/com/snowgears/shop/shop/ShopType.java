// Stand-in for Shop 1.8's com.snowgears.shop.shop.ShopType (only the members this project calls).
package com.snowgears.shop.shop;

public enum ShopType {
	SELL, BUY
}
