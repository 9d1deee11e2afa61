// Stand-in for Bukkit's org.bukkit.attribute.AttributeInstance (only the members this project calls).
package org.bukkit.attribute;

public interface AttributeInstance {
	double getBaseValue();

	void setBaseValue(double value);
}
