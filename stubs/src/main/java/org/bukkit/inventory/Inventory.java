// Stand-in for Bukkit's org.bukkit.inventory.Inventory (only the members this project calls).
package org.bukkit.inventory;

public interface Inventory {
	ItemStack[] getContents();

	void setContents(ItemStack[] items);

	void clear();

	ItemStack getItem(int index);

	void setItem(int index, ItemStack item);
}
