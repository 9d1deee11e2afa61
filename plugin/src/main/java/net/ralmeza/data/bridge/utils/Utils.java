package net.ralmeza.data.bridge.utils;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.api.events.SyncCompleteEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Utils {

	private PD pd;

	public Utils(PD pd) {
		this.pd = pd;
	}

	/**
	 * Turns & colour codes into section signs.
	 */
	public String setChatColors(String message) {
		// replaceAll takes a regex, in which & has no special meaning. Every & becomes §, even one
		// not followed by a code.
		return message.replaceAll("&", "§");
	}

	public void sendSyncInProgressWarnMsg(Player player) {
		player.sendMessage(setChatColors(pd.getConfigHandler().getString("ChatMessage.syncInProgress")));
	}

	/**
	 * The whole join sync. Runs off the main thread: starts every module's load, waits until all
	 * report complete, then finishes on the main thread.
	 */
	public void syncCompleteTask(final Player player) {
		pd.getInventoryDataHandler().onJoinFunction(player);
		pd.getEnderchestDataHandler().onJoinFunction(player);
		pd.getExperienceDataHandler().onJoinFunction(player);
		pd.getPotionEffectsDataHandler().onJoinFunction(player);
		pd.getHealthDataHandler().onJoinFunction(player);
		pd.getLocationDataHandler().onJoinFunction(player);
		pd.getEconomyDataHandler().onJoinFunction(player);
		//Wait for the sync tasks; stop if the player left
		while (!PD.api.isSyncComplete(player)) {
			if (!player.isOnline() || PD.isDisabling) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
		// The event and the messages are sent from the main thread, since this method runs off it.
		Bukkit.getScheduler().runTask(pd, new Runnable() {
			@Override
			public void run() {
				Bukkit.getPluginManager().callEvent(new SyncCompleteEvent(player, pd.isNewPlayer(player)));
				//Tell the player about offline money applied by the economy load
				if (pd.getEconomyDataHandler().hasOfflineMoney(player)) {
					String message = pd.getConfigHandler().getString("ChatMessage.offlineMoneyReceived").replace("%money%", "" + pd.getEconomyDataHandler().getOfflineMoney(player));
					player.sendMessage(setChatColors(message));
					// Removed after sending so the amount is announced only once.
					pd.getEconomyDataHandler().removeOfflineMoney(player);
				}
				// Runs after the event was built with pd.isNewPlayer, so the flag was read first.
				pd.removeNewPlayer(player);
			}
		});
	}
}
