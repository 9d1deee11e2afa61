package net.ralmeza.data.bridge.commands.handlers;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class DeleteCmd {
	
	private PD pd;
	
	public DeleteCmd(PD pd) {
		this.pd = pd;
	}
	
	/**
	 * Deletes an offline player's rows in every table. An online player's data would be written
	 * back on his next save, so he is refused.
	 */
	public void deleteCommand(final CommandSender sender, final String playerName) {
		// The online check runs once, on the calling thread, before the async task is scheduled.
		if (Bukkit.getPlayerExact(playerName) != null) {
			sender.sendMessage(pd.getConfigHandler().getStringWithColor("ChatMessage.Commands.playerOnline"));
			return;
		}
		Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
			@Override
			public void run() {
				// Non-short-circuit "|", so every table is cleaned even after the first hit.
				boolean deleted = pd.getInventoryStorageHandler().deleteData(playerName)
						| pd.getEnderchestStorageHandler().deleteData(playerName)
						| pd.getExperienceStorageHandler().deleteData(playerName)
						| pd.getPotionEffectStorageHandler().deleteData(playerName)
						| pd.getHealthStorageHandler().deleteData(playerName)
						| pd.getLocationStorageHandler().deleteData(playerName)
						| pd.getEconomyStorageHandler().deleteData(playerName);
				// This is true when any one table had a row. playerNotFound is sent only when none
				// of the seven did.
				if (deleted) {
					sender.sendMessage(pd.getConfigHandler().getStringWithColor("ChatMessage.Commands.delete"));
				} else {
					sender.sendMessage(pd.getConfigHandler().getStringWithColor("ChatMessage.Commands.playerNotFound"));
				}
			}
		});
	}

}
