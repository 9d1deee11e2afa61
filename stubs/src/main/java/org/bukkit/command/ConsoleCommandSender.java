// Stand-in for Bukkit's org.bukkit.command.ConsoleCommandSender (only the members this project calls).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
