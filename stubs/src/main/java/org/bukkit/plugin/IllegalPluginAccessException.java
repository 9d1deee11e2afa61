// Stand-in for Bukkit's org.bukkit.plugin.IllegalPluginAccessException (thrown when a disabled plugin schedules a task).
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public IllegalPluginAccessException(String msg) {
		super(msg);
	}
}
