// Stand-in for Shop 1.7's com.snowgears.shop.ShopType (only the members this project calls).
package com.snowgears.shop;

public enum ShopType {
	SELL, BUY
}
