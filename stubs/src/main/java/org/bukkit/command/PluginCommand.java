// Stand-in for Bukkit's org.bukkit.command.PluginCommand (only the members this project calls).
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
	private final Plugin owner;
	private CommandExecutor executor;

	// Stand-in: public so the stand-in server can make the commands of plugin.yml
	public PluginCommand(Plugin owner) {
		this.owner = owner;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/**
	 * This stub gives null until an executor is set, while Bukkit falls back to the owning plugin.
	 */
	public CommandExecutor getExecutor() {
		return executor;
	}

	public Plugin getPlugin() {
		return owner;
	}
}
