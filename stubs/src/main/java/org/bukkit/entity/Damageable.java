// Stand-in for Bukkit's org.bukkit.entity.Damageable (only the members this project calls).
package org.bukkit.entity;

public interface Damageable extends Entity {
	double getHealth();

	void setHealth(double health);

	double getMaxHealth();

	void setMaxHealth(double health);
}
