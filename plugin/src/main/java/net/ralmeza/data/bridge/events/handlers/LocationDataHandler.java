/*
 * Keeps a player's position and bed spawn in step with the location storage handler. On join, a
 * stored row is applied at once when its status is "true"; otherwise LocationSyncTask polls, and a
 * player with no row is saved as new. setPlayerData teleports the player and sets the bed spawn on
 * the main thread, then marks the player in sync and clears the stored status asynchronously.
 * Saves write only for players in playersInSync or on resync, so a location that was never loaded
 * does not overwrite the stored row.
 */
package net.ralmeza.data.bridge.events.handlers;

import java.util.HashSet;
import java.util.Set;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.api.events.LocationSyncCompleteEvent;
import net.ralmeza.data.bridge.objects.DatabaseLocationData;
import net.ralmeza.data.bridge.runnables.LocationSyncTask;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class LocationDataHandler {

	/**
	 * Plugin instance, used for config, storage and as owner of every scheduled task.
	 */
	private PD pd;
	//Stored when the player has no bed spawn
	private static final String NO_BED_SPAWN = "world#" + 0.0 + "#" + 0.0 + "#" + 0.0 + "#" + 0 + "#" + 0;
	/**
	 * Players whose location has been applied or created here.
	 */
	private Set<Player> playersInSync = new HashSet<Player>();
	
	public LocationDataHandler(PD pd) {
		this.pd = pd;
	}

	/**
	 * Returns true when location sharing is off.
	 */
	public boolean isSyncComplete(Player player) {
		if (!pd.getConfigHandler().getBoolean("General.enableModules.shareLocation"))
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
	 * logout is not read. The player is marked in sync even when the option is off or applying
	 * throws.
	 */
	public void setPlayerData(final Player player, final DatabaseLocationData dbData, boolean logout, final boolean newPlayer) {
		Bukkit.getScheduler().runTask(pd, new Runnable() {
			@Override
			public void run() {
				if (pd.getConfigHandler().getBoolean("General.enableModules.shareLocation")) {
					try {
						// A world missing on this server leaves the player where he is.
						World world = Bukkit.getWorld(dbData.getWorld());
						if (world != null) {
							player.teleport(new Location(world, dbData.getX(), dbData.getY(), dbData.getZ(), dbData.getYaw(), dbData.getPitch()));
						}
						//Bed spawn: world#x#y#z#yaw#pitch
						if (dbData.getBedSpawn() != null && !dbData.getBedSpawn().equals(NO_BED_SPAWN)) {
							// The stored text is split into six parts: world name, then x, y and z
							// as doubles, then yaw and pitch as floats. For example,
							// "nether#10.5#64.0#-3.5#0.0#0.0" gives world nether at 10.5, 64.0,
							// -3.5.
							String[] bed = dbData.getBedSpawn().split("#");
							World bedWorld = Bukkit.getWorld(bed[0]);
							// If the bed's world is not loaded here, the bed spawn is left
							// unchanged.
							if (bedWorld != null) {
								// The true argument forces the spawn point to be set even when no
								// bed stands there.
								player.setBedSpawnLocation(new Location(bedWorld, Double.parseDouble(bed[1]), Double.parseDouble(bed[2]), Double.parseDouble(bed[3]), Float.parseFloat(bed[4]), Float.parseFloat(bed[5])), true);
							}
						}
						// Skipped when parsing throws, though the player is still marked in sync
						// below.
						Bukkit.getPluginManager().callEvent(new LocationSyncCompleteEvent(player, newPlayer));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				playersInSync.add(player);
				//Clear sync tag in database
				Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
					@Override
					public void run() {
						pd.getLocationStorageHandler().setSyncStatus(player, "false");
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
		if (pd.getConfigHandler().getBoolean("General.enableModules.shareLocation")) {
			if (syncComplete || resync) {
				// On resync for an existing player, only a missing row is created.
				if (resync && !newPlayer) {
					if (pd.getLocationStorageHandler().hasAccount(player)) //Do not overwrite existing data on resync.
						return;
				}
				Location loc = player.getLocation();
				Location bed = player.getBedSpawnLocation();
				String bedSpawn = NO_BED_SPAWN;
				if (bed != null) {
					// For example, a bed at 10.5, 64, -3.5 in world nether with yaw and pitch 0
					// becomes "nether#10.5#64.0#-3.5#0.0#0.0".
					bedSpawn = bed.getWorld().getName() + "#" + bed.getX() + "#" + bed.getY() + "#" + bed.getZ() + "#" + bed.getYaw() + "#" + bed.getPitch();
				}
				pd.getLocationStorageHandler().setData(player, loc.getWorld().getName(), loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch(), bedSpawn, syncStatus);
			}
		}
	}
	
	/**
	 * Returns early when the option is off, during plugin disable, or when the player is already
	 * in sync.
	 */
	public void onJoinFunction(final Player player) {
		if (!pd.getConfigHandler().getBoolean("General.enableModules.shareLocation") || PD.isDisabling || playersInSync.contains(player))
			return;
		if (pd.getLocationStorageHandler().hasAccount(player)) {
			DatabaseLocationData dbData = pd.getLocationStorageHandler().getData(player);
			// Status "true" applies at once. Any other status is polled every 10 ticks.
			if (dbData.getSyncStatus().matches("true")) {
				setPlayerData(player, dbData, false, false);
			} else {
				// The task receives the current time in milliseconds.
				new LocationSyncTask(pd, System.currentTimeMillis(), player).runTaskTimerAsynchronously(pd, 10L, 10L);
			}
		} else {
			// Added before the save below, because the save writes only for players in the set;
			// the row is created with status "false".
			playersInSync.add(player);
			pd.addNewPlayer(player);
			//Save new player data
			onDataSaveFunction(player, false, "false", false, false);
			Bukkit.getScheduler().runTask(pd, new Runnable() {
				@Override
				public void run() {
					Bukkit.getPluginManager().callEvent(new LocationSyncCompleteEvent(player, true));
				}
			});
		}
	}
}
