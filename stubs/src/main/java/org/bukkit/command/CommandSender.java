// Stand-in for Bukkit's org.bukkit.command.CommandSender (only the members this project calls).
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean hasPermission(String name);
}
