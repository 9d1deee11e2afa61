// Stand-in for ChestShop's com.Acrobot.ChestShop.Signs.ChestShopSign (only the members this project calls).
package com.Acrobot.ChestShop.Signs;

public class ChestShopSign {
	// Like ChestShop with its default admin shop name "Admin Shop": spaces and case are ignored.
	public static boolean isAdminShop(String owner) {
		return owner != null && owner.replace(" ", "").equalsIgnoreCase("AdminShop");
	}
}
