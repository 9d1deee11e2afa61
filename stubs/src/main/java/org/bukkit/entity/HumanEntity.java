// Stand-in for Bukkit's org.bukkit.entity.HumanEntity (only the members this project calls).
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {
	PlayerInventory getInventory();

	Inventory getEnderChest();

	GameMode getGameMode();

	InventoryView openInventory(Inventory inventory);
}
