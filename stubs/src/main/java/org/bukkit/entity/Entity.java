// Stand-in for Bukkit's org.bukkit.entity.Entity (only the members this project calls).
package org.bukkit.entity;

import org.bukkit.Location;

public interface Entity {
	Location getLocation();

	boolean teleport(Location location);
}
