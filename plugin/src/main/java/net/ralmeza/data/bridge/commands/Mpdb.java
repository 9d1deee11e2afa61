/*
 * Dispatches /mpdb subcommands by the first argument, with case ignored, to the handler objects
 * that PD holds. Each branch checks its own argument count before it reads args[1] or later, and
 * sends a usage line when arguments are missing. The inv, armor and enderchest subcommands open
 * inventory views, so only a Player can run them. Every other subcommand also accepts the console.
 * Any path through onCommand returns true.
 */
package net.ralmeza.data.bridge.commands;

import net.ralmeza.data.bridge.PD;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The /mpdb executor. Every subcommand needs mpdb.admin; "/mpdb" alone shows the help.
 */
public class Mpdb implements CommandExecutor {
	
	private PD pd;
	
	public Mpdb(PD pd) {
		this.pd = pd;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// The permission check comes before any parsing, so even the help listing needs
		// mpdb.admin.
		if (!sender.hasPermission("mpdb.admin")) {
			sender.sendMessage(pd.getConfigHandler().getStringWithColor("ChatMessage.Commands.noPermission"));
			return true;
		}
		// args.length is tested first, so a bare "/mpdb" never reads args[0].
		if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
			pd.getHelpCmd().helpCommand(sender);
		} else if (args[0].equalsIgnoreCase("reload")) {
			pd.getReloadCmd().reloadCommand(sender);
		} else if (args[0].equalsIgnoreCase("import")) {
			pd.getImportCmd().importCommand(sender);
		} else if (args[0].equalsIgnoreCase("saveandkick")) {
			pd.getSaveAndKickCmd().saveAndKick();
			// The confirmation is sent only after saveAndKick has returned.
			sender.sendMessage(pd.getConfigHandler().getStringWithColor("ChatMessage.Commands.saveAndKick"));
		} else if (args[0].equalsIgnoreCase("inv") || args[0].equalsIgnoreCase("armor") || args[0].equalsIgnoreCase("enderchest")) {
			// The argument count is checked before the player check, so "/mpdb inv" from the
			// console gets the usage line rather than the player-only message.
			if (args.length < 2) {
				sendUsage(sender, "/mpdb " + args[0].toLowerCase() + " <player>");
			} else if (!(sender instanceof Player)) {
				sender.sendMessage(pd.getConfigHandler().getStringWithColor("ChatMessage.Commands.playerOnlyCommand"));
			} else if (args[0].equalsIgnoreCase("inv")) {
				pd.getInventoryCmd().inventoryCommand((Player) sender, args[1]);
			} else if (args[0].equalsIgnoreCase("armor")) {
				pd.getArmorCmd().armorCommand((Player) sender, args[1]);
			} else {
				pd.getEnderchestCmd().enderchestCommand((Player) sender, args[1]);
			}
		} else if (args[0].equalsIgnoreCase("exp")) {
			if (args.length < 2) {
				sendUsage(sender, "/mpdb exp <player>");
			} else {
				// Unlike inv, exp takes any CommandSender, so it also works from the console.
				pd.getExpCmd().expCommand(sender, args[1]);
			}
		} else if (args[0].equalsIgnoreCase("delete")) {
			if (args.length < 2) {
				sendUsage(sender, "/mpdb delete <player>");
			} else {
				pd.getDeleteCmd().deleteCommand(sender, args[1]);
			}
		} else if (args[0].equalsIgnoreCase("eco")) {
			// The full args array is passed on, so in ecoCommand the action is args[1], the player
			// args[2] and the amount args[3].
			ecoCommand(sender, args);
		} else {
			sender.sendMessage(pd.getConfigHandler().getStringWithColor("ChatMessage.Commands.unknownCommand"));
		}
		// Returning true stops Bukkit from also printing the usage text from plugin.yml, even
		// after errors that were already reported.
		return true;
	}
	
	// eco take|add|set <player> <amount> and eco bal <player>
	private void ecoCommand(CommandSender sender, String[] args) {
		if (args.length < 2) {
			sendUsage(sender, "/mpdb eco take|add|set <player> <amount> or /mpdb eco bal <player>");
		} else if (args[1].equalsIgnoreCase("take") || args[1].equalsIgnoreCase("add") || args[1].equalsIgnoreCase("set")) {
			// For example, "/mpdb eco add Steve" gives an args length of 3, which is below 4, so
			// it prints "/mpdb eco add <player> <amount>".
			if (args.length < 4) {
				sendUsage(sender, "/mpdb eco " + args[1].toLowerCase() + " <player> <amount>");
			} else {
				pd.getEconomyCmdHandler().changeBalance(sender, args[1], args[2], args[3]);
			}
		} else if (args[1].equalsIgnoreCase("bal")) {
			if (args.length < 3) {
				sendUsage(sender, "/mpdb eco bal <player>");
			} else {
				pd.getEconomyCmdHandler().showBalance(sender, args[2]);
			}
		} else {
			sender.sendMessage(pd.getConfigHandler().getStringWithColor("ChatMessage.Commands.unknownCommand"));
		}
	}
	
	/**
	 * Sends the configured "missing arguments" text, then the concrete syntax in gold, as two
	 * separate messages.
	 */
	private void sendUsage(CommandSender sender, String usage) {
		sender.sendMessage(pd.getConfigHandler().getStringWithColor("ChatMessage.Commands.missingArgs"));
		sender.sendMessage(ChatColor.GOLD + usage);
	}

}
