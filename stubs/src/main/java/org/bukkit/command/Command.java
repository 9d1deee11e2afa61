// Stand-in for Bukkit's org.bukkit.command.Command (only the members this project calls).
package org.bukkit.command;

public abstract class Command {
}
