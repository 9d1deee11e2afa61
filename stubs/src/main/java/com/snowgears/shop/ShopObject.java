// Stand-in for Shop's com.snowgears.shop.ShopObject (only the members this project calls).
package com.snowgears.shop;

import java.util.UUID;

// Serves both API versions here: isAdminShop() is Shop 1.7's admin check, isAdmin() Shop 1.8's.
public class ShopObject {
	private UUID ownerUUID;
	private String ownerName;
	private double price;
	private boolean admin;

	public ShopObject(UUID ownerUUID, String ownerName, double price, boolean admin) {
		this.ownerUUID = ownerUUID;
		this.ownerName = ownerName;
		this.price = price;
		this.admin = admin;
	}

	public boolean isAdminShop() {
		return admin;
	}

	public boolean isAdmin() {
		return admin;
	}

	public UUID getOwnerUUID() {
		return ownerUUID;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public double getPrice() {
		return price;
	}
}
