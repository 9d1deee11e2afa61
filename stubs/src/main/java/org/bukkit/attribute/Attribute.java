// Stand-in for Bukkit's org.bukkit.attribute.Attribute (only the members this project calls).
package org.bukkit.attribute;

public enum Attribute {
	GENERIC_MAX_HEALTH
}
