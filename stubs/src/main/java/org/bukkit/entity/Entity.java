// Stand-in for Bukkit's org.bukkit.entity.Entity (only the members this project calls).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
	UUID getUniqueId();

	Location getLocation();

	boolean teleport(Location location);

	World getWorld();

	String getName();
}
