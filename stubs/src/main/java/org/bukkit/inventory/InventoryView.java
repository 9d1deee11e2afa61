// Stand-in for Bukkit's org.bukkit.inventory.InventoryView (only the members this project calls).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
	Inventory getTopInventory();

	HumanEntity getPlayer();
}
