// Stand-in for Bukkit's org.bukkit.scheduler.BukkitTask (only the members this project calls).
package org.bukkit.scheduler;

public interface BukkitTask {
	int getTaskId();
}
