// Stand-in for Bukkit's org.bukkit.inventory.ItemStack (only the members this project calls).
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

public class ItemStack implements ConfigurationSerializable {
	private final Material type;
	private int amount;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares only type and amount, whereas Bukkit's equals also compares durability and item
		// meta.
		return obj instanceof ItemStack && ((ItemStack) obj).type == type && ((ItemStack) obj).amount == amount;
	}

	@Override
	public int hashCode() {
		return type.hashCode() * 31 + amount;
	}

	@Override
	public String toString() {
		return "ItemStack{" + type + " x " + amount + "}";
	}

	@Override
	public Map<String, Object> serialize() {
		Map<String, Object> result = new LinkedHashMap<>();
		// Bukkit's serialize also stores item meta, when there is any.
		result.put("type", type.name());
		if (amount != 1) {
			result.put("amount", amount);
		}
		return result;
	}

	public static ItemStack deserialize(Map<String, Object> args) {
		Object amount = args.get("amount");
		return new ItemStack(Material.valueOf((String) args.get("type")), amount == null ? 1 : ((Number) amount).intValue());
	}
}
