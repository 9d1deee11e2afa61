// Stand-in for Bukkit's org.bukkit.inventory.InventoryHolder (only the members this project calls).
package org.bukkit.inventory;

public interface InventoryHolder {
}
