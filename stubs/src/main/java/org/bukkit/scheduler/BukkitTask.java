// Stand-in for Bukkit's org.bukkit.scheduler.BukkitTask (only the members this project calls).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
	int getTaskId();

	Plugin getOwner();

	boolean isCancelled();

	void cancel();
}
