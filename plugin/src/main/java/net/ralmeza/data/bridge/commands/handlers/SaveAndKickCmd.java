package net.ralmeza.data.bridge.commands.handlers;

import java.util.ArrayList;
import java.util.List;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class SaveAndKickCmd {
	
	private PD pd;
	
	public SaveAndKickCmd(PD pd) {
		this.pd = pd;
	}
	
	/**
	 * Runs on the main thread. Logins are refused from here on (PlayerLogin), and the quit saves
	 * are skipped, since every player is saved here first.
	 */
	public void saveAndKick() {
		PD.isDisabling = true;
		// The shutdown path saves the economy from balanceMap, so it is refreshed from Vault first.
		pd.getEconomyDataHandler().updateBalanceMap();
		// Saves every online player with status "true" on this thread.
		pd.getServerShutdownHandler().onShutDownDataSave();
		// The players are copied first because each kick removes a player from the online
		// collection while the loop runs.
		List<Player> players = new ArrayList<Player>(Bukkit.getOnlinePlayers());
		for (Player p : players) {
			p.kickPlayer(pd.getConfigHandler().getStringWithColor("KickMessages.saveAndKickCommand"));
		}
	}

}
