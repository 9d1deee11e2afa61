/*
 * Keeps a player's experience progress, level and total experience in step with the experience
 * storage handler. On join, a stored row is applied at once when its status is "true"; otherwise
 * ExperienceSyncTask polls for it, and a player with no row is saved as new. The set playersInSync
 * links loading to saving: saves write only for players in it, or on resync, so experience that
 * was never loaded does not overwrite the stored row. With the shareExp option off, joins and
 * saves do nothing and isSyncComplete reports true.
 */
package net.ralmeza.data.bridge.events.handlers;

import java.util.HashSet;
import java.util.Set;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.api.events.ExperienceSyncCompleteEvent;
import net.ralmeza.data.bridge.objects.DatabaseExperienceData;
import net.ralmeza.data.bridge.runnables.ExperienceSyncTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ExperienceDataHandler {

	/**
	 * Plugin instance, used for config, storage and as owner of every scheduled task.
	 */
	private PD pd;
	/**
	 * Players whose experience has been applied or created here.
	 */
	private Set<Player> playersInSync = new HashSet<Player>();
	
	public ExperienceDataHandler(PD pd) {
		this.pd = pd;
	}

	/**
	 * Returns true when exp sharing is off.
	 */
	public boolean isSyncComplete(Player player) {
		if (!pd.getConfigHandler().getBoolean("General.enableModules.shareExp"))
			return true;
		// Stays true until a save with logout set removes the player.
		if (playersInSync.contains(player))
			return true;
		else
			return false;
	}
	
	private void dataCleanup(Player player) {
		playersInSync.remove(player);
	}
	
	/**
	 * The work is queued on the main server thread, and logout is not read. Even when the option
	 * is off or applying throws, the player is still marked in sync and the stored status is
	 * reset, so later saves are not blocked.
	 */
	public void setPlayerData(final Player player, final DatabaseExperienceData dbData, boolean logout, final boolean newPlayer) {
		Bukkit.getScheduler().runTask(pd, new Runnable() {
			@Override
			public void run() {
				if (pd.getConfigHandler().getBoolean("General.enableModules.shareExp")) {
					try {
						player.setTotalExperience(dbData.getTotalExp());
						player.setLevel(dbData.getExpLvl());
						player.setExp(dbData.getExp());
						// Fired only after all three values are set without an exception.
						Bukkit.getPluginManager().callEvent(new ExperienceSyncCompleteEvent(player, newPlayer));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				playersInSync.add(player);
				//Clear sync tag in database
				Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
					@Override
					public void run() {
						// Scheduled asynchronously, keeping the status write off the main thread.
						pd.getExperienceStorageHandler().setSyncStatus(player, "false");
					}                
				});
			}
		});
	}
	
	/**
	 * syncStatus is stored with the row: shutdown passes "true" and the new-player path passes
	 * "false". Nothing is written while sync is paused for the player.
	 */
	public void onDataSaveFunction(Player player, Boolean logout, String syncStatus, boolean resync, boolean newPlayer) {
		if (PD.isDungeonsxlEnabled) { //DungeonsXL compatibility check
			pd.getDungeonsXL_Support().checkPlayer(player);
		}
		if (pd.isSyncPaused(player))
			return;
		// Read before the logout cleanup, so a logout save still writes for a player who was in
		// sync.
		boolean syncComplete = playersInSync.contains(player);
		if (logout) {
			dataCleanup(player);
		}
		if (pd.getConfigHandler().getBoolean("General.enableModules.shareExp")) {
			if (syncComplete || resync) {
				// On resync for an existing player, only a missing row is created.
				if (resync && !newPlayer) {
					if (pd.getExperienceStorageHandler().hasAccount(player)) //Do not overwrite existing data on resync.
						return;
				}
				// Arguments go in this order: progress, level, total.
				pd.getExperienceStorageHandler().setData(player, player.getExp(), player.getLevel(), player.getTotalExperience(), syncStatus);
			}
		}
	}
	
	/**
	 * Returns early when the option is off, during plugin disable, or when the player is already
	 * in sync. The stored row is read on the calling thread.
	 */
	public void onJoinFunction(final Player player) {
		if (!pd.getConfigHandler().getBoolean("General.enableModules.shareExp") || PD.isDisabling || playersInSync.contains(player))
			return;
		if (pd.getExperienceStorageHandler().hasAccount(player)) {
			DatabaseExperienceData dbData = pd.getExperienceStorageHandler().getData(player);
			// Status "true" applies at once. Any other status is polled every 10 ticks.
			if (dbData.getSyncStatus().matches("true")) {
				setPlayerData(player, dbData, false, false);
			} else {
				// The task receives the current time in milliseconds.
				new ExperienceSyncTask(pd, System.currentTimeMillis(), player).runTaskTimerAsynchronously(pd, 10L, 10L);
			}
		} else {
			// Added before the save below, because the save writes only for players in the set.
			playersInSync.add(player);
			pd.addNewPlayer(player);
			//Save new player data
			onDataSaveFunction(player, false, "false", false, false);
			Bukkit.getScheduler().runTask(pd, new Runnable() {
				@Override
				public void run() {
					Bukkit.getPluginManager().callEvent(new ExperienceSyncCompleteEvent(player, true));
				}
			});
		}
	}
}
