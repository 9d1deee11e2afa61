// Stand-in for Bukkit's org.bukkit.inventory.PlayerInventory (only the members this project calls).
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
	ItemStack[] getArmorContents();

	void setArmorContents(ItemStack[] items);
}
