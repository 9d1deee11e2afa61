/*
 * After a sync completes for a new player, runs each New-Players-Cmd entry as the console, with
 * <PlayerName> replaced by the player's name, skipping empty entries and those containing the
 * placeholder notice.
 */
package net.ralmeza.data.bridge.events;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.api.events.SyncCompleteEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class SyncComplete implements Listener {
	private PD pd;

	public SyncComplete(PD pd) {
		this.pd = pd;
	}

	@EventHandler
	public void onSyncComplete(SyncCompleteEvent e) {
		if (!pd.getConfigHandler().getStringList("New-Players-Cmd").isEmpty()) {
			if (e.isNewPlayer()) {
				for (String cmd : pd.getConfigHandler().getStringList("New-Players-Cmd")) {
					if (!cmd.isEmpty()) {
						if (!(cmd.contains("you should remove this from the MPDB config"))) {
							Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("<PlayerName>", e.getPlayer().getName()));
						}
					}
				}
			}
		}
	}
}
