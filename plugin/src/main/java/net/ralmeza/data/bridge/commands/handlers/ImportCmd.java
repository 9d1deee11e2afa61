package net.ralmeza.data.bridge.commands.handlers;

import java.util.ArrayList;
import java.util.List;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ImportCmd {
	
	private PD pd;
	
	public ImportCmd(PD pd) {
		this.pd = pd;
	}
	
	/**
	 * Saves every online player on the resync/force path, which writes only players with no
	 * stored row. Status "true": this server does not hold these rows, so the next join loads them at once.
	 */
	public void importCommand(final CommandSender sender) {
		// The online players are copied on the main thread so the async loop works on a fixed list
		// that joins and quits cannot change.
		final List<Player> players = new ArrayList<Player>(Bukkit.getOnlinePlayers());
		Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
			@Override
			public void run() {
				for (Player p : players) {
					pd.getInventoryDataHandler().onDataSaveFunction(p, false, "true", null, null, true, false);
					pd.getEnderchestDataHandler().onDataSaveFunction(p, false, "true", null, true, false);
					pd.getExperienceDataHandler().onDataSaveFunction(p, false, "true", true, false);
					pd.getPotionEffectsDataHandler().onDataSaveFunction(p, false, "true", true, false);
					pd.getHealthDataHandler().onDataSaveFunction(p, false, "true", true, false);
					pd.getLocationDataHandler().onDataSaveFunction(p, false, "true", true, false);
					// skip = true: no offline money is applied to a new row.
					pd.getEconomyDataHandler().onDataSaveFunction(p, false, "true", null, "Import", true, false, true);
				}
				// Sent only after the loop has finished saving every player. It is still sent from
				// the async thread.
				sender.sendMessage(pd.getConfigHandler().getStringWithColor("ChatMessage.Commands.import"));
			}
		});
	}

}
