package net.ralmeza.data.bridge.events;

import net.ralmeza.data.bridge.PD;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerCommandEvent;

public class ConsoleCommand implements Listener {
	
	private PD pd;
	
	public ConsoleCommand(PD pd) {
		this.pd = pd;
	}
	
	@EventHandler
	public void onConsoleCommand(ServerCommandEvent event) {
		String command = event.getCommand();
		// Console input may arrive with or without a leading slash. The slash is stripped so both
		// forms match.
		if (command.startsWith("/")) {
			command = command.substring(1);
		}
		// Saves and kicks everyone on this thread, so it is done before the server stops.
		if (command.equalsIgnoreCase("stop") || command.equalsIgnoreCase("restart")) {
			pd.getSaveAndKickCmd().saveAndKick();
		}
	}

}
