/*
 * Refuses every login while the static disabling flag is set, kicking with the colored
 * KickMessages.saveAndKickCommand text from the config.
 */
package net.ralmeza.data.bridge.events;

import net.ralmeza.data.bridge.PD;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class PlayerLogin implements Listener {
	
	private PD pd;
	
	public PlayerLogin(PD pd) {
		this.pd = pd;
	}
	
	@EventHandler
	public void onLogin(PlayerLoginEvent event) {
		if (PD.isDisabling == true) {
			event.disallow(PlayerLoginEvent.Result.KICK_OTHER, pd.getConfigHandler().getStringWithColor("KickMessages.saveAndKickCommand"));
		}
	}

}
