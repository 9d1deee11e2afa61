/*
 * Keeps a player's active potion effects in step with the potion effect storage handler, stored as
 * one text value. On join, a stored row is applied at once when its status is "true"; otherwise
 * PotionEffectsSyncTask polls, and a player with no row is saved as new. setPlayerData clears the
 * current effects and re-adds the stored ones on the main thread, then marks the player in sync.
 * Saves write only for players in playersInSync or on resync, so effects that were never loaded do
 * not overwrite the stored row.
 */
package net.ralmeza.data.bridge.events.handlers;

import java.util.HashSet;
import java.util.Set;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.api.events.PotionEffectsSyncCompleteEvent;
import net.ralmeza.data.bridge.objects.DatabasePotionEffectsData;
import net.ralmeza.data.bridge.runnables.PotionEffectsSyncTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PotionEffectsDataHandler {

	/**
	 * Plugin instance, used for config, storage and as owner of every scheduled task.
	 */
	private PD pd;
	/**
	 * Players whose potion effects have been applied or created here.
	 */
	private Set<Player> playersInSync = new HashSet<Player>();
	
	public PotionEffectsDataHandler(PD pd) {
		this.pd = pd;
	}

	/**
	 * Returns true when potion effect sharing is off.
	 */
	public boolean isSyncComplete(Player player) {
		if (!pd.getConfigHandler().getBoolean("General.enableModules.sharePotionEffects"))
			return true;
		if (playersInSync.contains(player))
			return true;
		else
			return false;
	}
	
	private void dataCleanup(Player player) {
		playersInSync.remove(player);
	}
	
	/**
	 * logout is not read. The player is marked in sync even when the option is off or parsing
	 * throws.
	 */
	public void setPlayerData(final Player player, final DatabasePotionEffectsData dbData, boolean logout, final boolean newPlayer) {
		Bukkit.getScheduler().runTask(pd, new Runnable() {
			@Override
			public void run() {
				if (pd.getConfigHandler().getBoolean("General.enableModules.sharePotionEffects")) {
					try {
						// The stored effects replace every current one.
						for (PotionEffect pe : player.getActivePotionEffects()) {
							player.removePotionEffect(pe.getType());
						}
						// "none" leaves the player with no effects after the removal loop above.
						if (!dbData.getRawEffects().matches("none")) {
							// For example, "SPEED:1:600;JUMP:0:200" yields two entries. The
							// PotionEffect constructor takes duration before amplifier, so
							// parts[2] is read first: SPEED lasts 600 ticks at amplifier 1.
							for (String effect : dbData.getRawEffects().split(";")) {
								// TYPE:amplifier:duration
								String[] parts = effect.split(":");
								PotionEffectType type = PotionEffectType.getByName(parts[0]);
								// Unknown effect names are skipped. A malformed entry throws
								// instead, which stops the remaining entries and the event, while
								// the removed effects stay removed.
								if (type != null) {
									player.addPotionEffect(new PotionEffect(type, Integer.parseInt(parts[2]), Integer.parseInt(parts[1])));
								}
							}
						}
						Bukkit.getPluginManager().callEvent(new PotionEffectsSyncCompleteEvent(player, newPlayer));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				playersInSync.add(player);
				//Clear sync tag in database
				Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
					@Override
					public void run() {
						pd.getPotionEffectStorageHandler().setSyncStatus(player, "false");
					}                
				});
			}
		});
	}
	
	public void onDataSaveFunction(Player player, Boolean logout, String syncStatus, boolean resync, boolean newPlayer) {
		if (PD.isDungeonsxlEnabled) { //DungeonsXL compatibility check
			pd.getDungeonsXL_Support().checkPlayer(player);
		}
		if (pd.isSyncPaused(player))
			return;
		// Captured before the logout cleanup, so a logout save still writes for a synced player.
		boolean syncComplete = playersInSync.contains(player);
		if (logout) {
			dataCleanup(player);
		}
		if (pd.getConfigHandler().getBoolean("General.enableModules.sharePotionEffects")) {
			if (syncComplete || resync) {
				// On resync for an existing player, only a missing row is created.
				if (resync && !newPlayer) {
					if (pd.getPotionEffectStorageHandler().hasAccount(player)) //Do not overwrite existing data on resync.
						return;
				}
				// Stored as TYPE:amplifier:duration joined by ';', or "none" without effects.
				StringBuilder effects = new StringBuilder();
				for (PotionEffect pe : player.getActivePotionEffects()) {
					// A separator goes before every entry except the first, so the text has no
					// leading or trailing ';'.
					if (effects.length() > 0) effects.append(";");
					effects.append(pe.getType().getName()).append(":").append(pe.getAmplifier()).append(":").append(pe.getDuration());
				}
				// An empty builder is stored as "none", which setPlayerData reads as "no effects".
				pd.getPotionEffectStorageHandler().setData(player, effects.length() > 0 ? effects.toString() : "none", syncStatus);
			}
		}
	}
	
	/**
	 * Returns early when the option is off, during plugin disable, or when the player is already
	 * in sync.
	 */
	public void onJoinFunction(final Player player) {
		if (!pd.getConfigHandler().getBoolean("General.enableModules.sharePotionEffects") || PD.isDisabling || playersInSync.contains(player))
			return;
		if (pd.getPotionEffectStorageHandler().hasAccount(player)) {
			DatabasePotionEffectsData dbData = pd.getPotionEffectStorageHandler().getData(player);
			// Status "true" applies at once. Any other status is polled every 10 ticks.
			if (dbData.getSyncStatus().matches("true")) {
				setPlayerData(player, dbData, false, false);
			} else {
				// The task receives the current time in milliseconds.
				new PotionEffectsSyncTask(pd, System.currentTimeMillis(), player).runTaskTimerAsynchronously(pd, 10L, 10L);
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
					Bukkit.getPluginManager().callEvent(new PotionEffectsSyncCompleteEvent(player, true));
				}
			});
		}
	}
}
