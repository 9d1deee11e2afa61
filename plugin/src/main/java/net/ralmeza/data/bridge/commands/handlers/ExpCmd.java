/*
 * Reports a player's level and exp progress to the sender. For an online player it uses the live
 * values. Otherwise it loads the stored experience row on an async task. Both paths format the
 * same configured message.
 */
package net.ralmeza.data.bridge.commands.handlers;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.objects.DatabaseExperienceData;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ExpCmd {
	
	private PD pd;
	
	public ExpCmd(PD pd) {
		this.pd = pd;
	}
	
	/**
	 * Shows the live level and exp of an online player, else the stored ones.
	 */
	public void expCommand(final CommandSender sender, final String playerName) {
		Player target = Bukkit.getPlayerExact(playerName);
		if (target != null) {
			// For an online player, target.getName() is used in the message rather than the name
			// as typed.
			sendExpInfo(sender, target.getName(), target.getLevel(), target.getExp());
			return;
		}
		Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
			@Override
			public void run() {
				DatabaseExperienceData data = pd.getExperienceStorageHandler().getData(playerName);
				if (data == null) {
					sender.sendMessage(pd.getConfigHandler().getStringWithColor("ChatMessage.Commands.playerNotFound"));
					return;
				}
				// Here the name is shown as the sender typed it, and the values come from the
				// stored row.
				sendExpInfo(sender, playerName, data.getExpLvl(), data.getExp());
			}
		});
	}
	
	private void sendExpInfo(CommandSender sender, String playerName, int level, float exp) {
		// The %playerName%, %level% and %exp% placeholders are filled by string concatenation, so
		// a level of 5 and an exp of 0.5f print as "5" and "0.5".
		sender.sendMessage(pd.getConfigHandler().getStringWithColor("ChatMessage.Commands.expInfo").replace("%playerName%", playerName).replace("%level%", level + "").replace("%exp%", exp + ""));
	}

}
