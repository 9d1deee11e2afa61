// Stand-in for PlayerShopGUI+'s net.brcdev.playershopgui.shop.ShopItem (only the members this project calls).
package net.brcdev.playershopgui.shop;

public class ShopItem {
	private double price;

	// price: the price of one item of the lot
	public ShopItem(double price) {
		this.price = price;
	}

	public double getPrice(int amount) {
		return price * amount;
	}
}
