/*
 * Prints a fixed list of /mpdb subcommands with short descriptions. Only the heading line reads
 * anything at run time.
 */
package net.ralmeza.data.bridge.commands.handlers;

import net.ralmeza.data.bridge.PD;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class HelpCmd {
	
	private PD pd;
	
	public HelpCmd(PD pd) {
		this.pd = pd;
	}
	
	public void helpCommand(CommandSender sender) {
		// The heading takes the plugin name from its description (plugin.yml) rather than from
		// config.yml.
		sender.sendMessage(ChatColor.DARK_GREEN + "[MPDB] " + ChatColor.YELLOW + pd.getDescription().getName() + " commands:");
		// These lines are hard-coded and not taken from config.yml, so a new subcommand in Mpdb
		// needs a matching line added here.
		sender.sendMessage(ChatColor.GOLD + "/mpdb help" + ChatColor.GRAY + " - this list");
		sender.sendMessage(ChatColor.GOLD + "/mpdb reload" + ChatColor.GRAY + " - reload the config");
		sender.sendMessage(ChatColor.GOLD + "/mpdb import" + ChatColor.GRAY + " - store online players that have no stored data");
		sender.sendMessage(ChatColor.GOLD + "/mpdb inv <player>" + ChatColor.GRAY + " - open a player's inventory");
		sender.sendMessage(ChatColor.GOLD + "/mpdb armor <player>" + ChatColor.GRAY + " - open a player's armor");
		sender.sendMessage(ChatColor.GOLD + "/mpdb enderchest <player>" + ChatColor.GRAY + " - open a player's enderchest");
		sender.sendMessage(ChatColor.GOLD + "/mpdb exp <player>" + ChatColor.GRAY + " - show a player's level and exp");
		sender.sendMessage(ChatColor.GOLD + "/mpdb delete <player>" + ChatColor.GRAY + " - delete an offline player's stored data");
		// take, add and set share one line because Mpdb routes all three through changeBalance
		// with the same arguments.
		sender.sendMessage(ChatColor.GOLD + "/mpdb eco take|add|set <player> <amount>" + ChatColor.GRAY + " - change a player's balance");
		sender.sendMessage(ChatColor.GOLD + "/mpdb eco bal <player>" + ChatColor.GRAY + " - show a player's balance");
		// Kicking players is listed last, after the non-destructive commands.
		sender.sendMessage(ChatColor.GOLD + "/mpdb saveandkick" + ChatColor.GRAY + " - save and kick every player");
	}

}
