/*
 * Re-reads config.yml and confirms the reload to the sender.
 */
package net.ralmeza.data.bridge.commands.handlers;

import net.ralmeza.data.bridge.PD;

import org.bukkit.command.CommandSender;

public class ReloadCmd {
	
	private PD pd;
	
	public ReloadCmd(PD pd) {
		this.pd = pd;
	}
	
	public void reloadCommand(CommandSender sender) {
		pd.getConfigHandler().loadConfig();
		// The message is looked up after the reload, so any change to its text shows up at once.
		sender.sendMessage(pd.getConfigHandler().getStringWithColor("ChatMessage.Commands.reload"));
	}

}
