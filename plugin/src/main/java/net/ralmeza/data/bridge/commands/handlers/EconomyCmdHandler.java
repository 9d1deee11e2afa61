/*
 * Turns the raw strings from the eco subcommand into a call on one EconomyCmd overload. Two
 * questions choose the overload: is the sender a Player, and is the target online under that exact
 * name? Those two tests give four combinations for each action. The amount is passed on unparsed.
 */
package net.ralmeza.data.bridge.commands.handlers;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Picks the EconomyCmd overload: a Player or any other sender, and an online target Player or a
 * name (offline target, stored balance only).
 */
public class EconomyCmdHandler {
	
	private PD pd;
	
	public EconomyCmdHandler(PD pd) {
		this.pd = pd;
	}
	
	/**
	 * action is take, add or set (checked by Mpdb).
	 */
	public void changeBalance(CommandSender sender, String action, String targetName, String amount) {
		// The EconomyCmd is fetched from PD on each call rather than cached in a field.
		EconomyCmd eco = pd.getEconomyCmd();
		// getPlayerExact needs the full name and returns null when no online player has it, so a
		// null here sends the call to the overloads that take a String name.
		Player target = Bukkit.getPlayerExact(targetName);
		if (sender instanceof Player) {
			// The cast is needed because Java picks the overload at compile time, so a Player
			// sender would otherwise reach the CommandSender variants.
			Player p = (Player) sender;
			if (target != null) {
				if (action.equalsIgnoreCase("take")) {
					eco.ecoTakeCommand(p, target, amount);
				} else if (action.equalsIgnoreCase("add")) {
					eco.ecoAddCommand(p, target, amount);
				} else {
					eco.ecoSetCommand(p, target, amount);
				}
			} else {
				if (action.equalsIgnoreCase("take")) {
					eco.ecoTakeCommand(p, targetName, amount);
				} else if (action.equalsIgnoreCase("add")) {
					eco.ecoAddCommand(p, targetName, amount);
				} else {
					eco.ecoSetCommand(p, targetName, amount);
				}
			}
		} else {
			if (target != null) {
				if (action.equalsIgnoreCase("take")) {
					eco.ecoTakeCommand(sender, target, amount);
				} else if (action.equalsIgnoreCase("add")) {
					eco.ecoAddCommand(sender, target, amount);
				} else {
					eco.ecoSetCommand(sender, target, amount);
				}
			} else {
				if (action.equalsIgnoreCase("take")) {
					eco.ecoTakeCommand(sender, targetName, amount);
				} else if (action.equalsIgnoreCase("add")) {
					eco.ecoAddCommand(sender, targetName, amount);
				} else {
					eco.ecoSetCommand(sender, targetName, amount);
				}
			}
		}
	}
	
	/**
	 * Uses the same split as changeBalance: the sender type picks the Player or CommandSender
	 * overload, and whether the target is online picks the Player or name overload.
	 */
	public void showBalance(CommandSender sender, String targetName) {
		EconomyCmd eco = pd.getEconomyCmd();
		Player target = Bukkit.getPlayerExact(targetName);
		if (sender instanceof Player) {
			if (target != null) {
				eco.ecoBalCommand((Player) sender, target);
			} else {
				eco.ecoBalCommand((Player) sender, targetName);
			}
		} else {
			if (target != null) {
				eco.ecoBalCommand(sender, target);
			} else {
				eco.ecoBalCommand(sender, targetName);
			}
		}
	}

}
