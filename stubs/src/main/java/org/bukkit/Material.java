// Stand-in for Bukkit's org.bukkit.Material (only the items this project and its tests use).
package org.bukkit;

public enum Material {
	STONE, DIRT, DIAMOND, BREAD, APPLE, ARROW, DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, IRON_HELMET, IRON_LEGGINGS,
	IRON_BOOTS, TORCH, ENDER_PEARL
}
