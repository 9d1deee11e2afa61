/*
 * Keeps a player's ender chest contents in step with stored Base64 data reached through the pd
 * object's storage handler. When a player joins, onJoinFunction takes one of three paths: a player
 * with no stored record is saved at once; a record whose sync status is "true" is applied on the
 * main thread; any other record is handed to a repeating EnderchestSyncTask. setPlayerData writes
 * the decoded contents, adds the player to playersInSync, resets the stored status to "false" and
 * fires EnderchestSyncCompleteEvent. onDataSaveFunction writes the chest back only for players in
 * that set, or during a resync. A separate map ties inventories to a target player name.
 */
package net.ralmeza.data.bridge.events.handlers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.api.events.EnderchestSyncCompleteEvent;
import net.ralmeza.data.bridge.objects.DatabaseEnderchestData;
import net.ralmeza.data.bridge.objects.EnderchestSyncData;
import net.ralmeza.data.bridge.runnables.EnderchestSyncTask;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class EnderchestDataHandler {

	private PD pd;
	/**
	 * Players whose chest has been loaded, or who were new on join. Saves are skipped for anyone
	 * missing from it unless resync is set, so an empty, not-yet-loaded chest never overwrites
	 * stored data.
	 */
	private Set<Player> playersInSync = new HashSet<Player>();
	/**
	 * Keyed by the Inventory object itself, so lookups only match the same inventory that was
	 * registered.
	 */
	private Map<Inventory, String> endCommand = new HashMap<Inventory, String>();
	
	public EnderchestDataHandler(PD pd) {
		this.pd = pd;
	}

	public void addCmdEnderchest(Inventory inv, String playerName) {
		endCommand.put(inv, playerName);
	}

	public boolean isEnderchestCmd(Inventory inv) {
		return (endCommand.containsKey(inv));
	}

	public String getEnderchestTarget(Inventory inv) {
		return endCommand.get(inv);
	}

	public void removeEnderchestInventory(Inventory inv) {
		endCommand.remove(inv);
	}
	
	public boolean isSyncComplete(Player player) {
		// Reports complete when the module is off, so callers never wait on a sync that will not
		// happen.
		if (!pd.getConfigHandler().getBoolean("General.enableModules.shareEnderchest"))
			return true;
		if (playersInSync.contains(player))
			return true;
		else
			return false;
	}
	
	private void dataCleanup(Player player) {
		playersInSync.remove(player);
	}

	public void setPlayerData(Player player, DatabaseEnderchestData dbData, EnderchestSyncData syncData, boolean logout, boolean newPlayer) {
		if (pd.getConfigHandler().getBoolean("General.enableModules.shareEnderchest")) {
			// matches is a regex over the whole string, so only the exact text "none" skips
			// decoding. onDataSaveFunction stores that text when serialization fails.
			if (!dbData.getRawEnderchest().matches("none")) {
				try {
					player.getEnderChest().setContents(pd.getItemStackSerializer().fromBase64(dbData.getRawEnderchest()));
				} catch (Exception e) {
					e.printStackTrace();
					// On a decode failure, the chest is refilled from the backup that
					// backupAndReset took before the load.
					player.getEnderChest().setContents(syncData.getBackupEnderchest());
					player.sendMessage(ChatColor.DARK_RED + "[WARNING] " + ChatColor.RED + "Error loading your enderchest! Contact the staff.");
					pd.getSoundHandler().sendPlingSound(player);
					player.sendMessage(ChatColor.GOLD + "[!] " + ChatColor.YELLOW + "Restored the local enderchest!");
				}
			} else {
				player.getEnderChest().setContents(syncData.getBackupEnderchest());
			}
			// The player is added before the status reset and the event, so saves made by event
			// listeners are already allowed.
			playersInSync.add(player);
			//Clear sync tag in database
			Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
				@Override
				public void run() {
					pd.getEnderchestStorageHandler().setSyncStatus(player, "false");
				}				
			});
			Bukkit.getPluginManager().callEvent(new EnderchestSyncCompleteEvent(player, newPlayer));
		}
	}
	
	public void onDataSaveFunction(Player player, Boolean logout, String syncStatus, Inventory inv, boolean resync, boolean newPlayer) {
		if (PD.isDungeonsxlEnabled) { //DungeonsXL compatibility check
			pd.getDungeonsXL_Support().checkPlayer(player);
		}
		if (pd.isSyncPaused(player))
			return;
		//Skip saving during shutdown unless an inventory is given.
		if (PD.isDisabling && inv == null)
			return;
		boolean syncComplete = playersInSync.contains(player);
		if (pd.getConfigHandler().getBoolean("General.enableModules.shareEnderchest")) {
			// Reduces to "not (disableCreativeItemShare and creative)": creative players are
			// skipped only when that flag is set.
			if (!pd.getConfigHandler().getBoolean("General.disableCreativeItemShare") || (pd.getConfigHandler().getBoolean("General.disableCreativeItemShare") && player.getGameMode() != GameMode.CREATIVE)) {
				if (syncComplete || resync) {
					if (pd.getConfigHandler().getBoolean("General.enableModules.shareEnderchest") && PD.mcCompatible) {
						// On a resync of an existing player the stored record wins, and the method
						// returns before writing. Because it returns early, the logout cleanup
						// below is also skipped in that case.
						if (resync && !newPlayer) {
							if (pd.getEnderchestStorageHandler().hasAccount(player)) //Do not overwrite existing data on resync.
								return;
						}
						// Stays "none" if serialization throws, so a failed save is later loaded
						// as the backup rather than as corrupt data.
						String enderchestInv = "none";
						try {
							// A supplied inventory is saved in place of the live chest; it is also
							// the only case that gets past the shutdown check above.
							if (inv != null) {
								enderchestInv = pd.getItemStackSerializer().toBase64(inv.getContents());
							} else {
								enderchestInv = pd.getItemStackSerializer().toBase64(player.getEnderChest().getContents());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						pd.getEnderchestStorageHandler().setData(player, enderchestInv, syncStatus);
					}
				}
			}
		}
		if (logout) {
			dataCleanup(player);
		}
	}
	
	public void onJoinFunction(final Player player) {
		// Returning when the player is already in the set stops a repeated join from clearing a
		// loaded chest.
		if (!pd.getConfigHandler().getBoolean("General.enableModules.shareEnderchest") || PD.isDisabling || !PD.mcCompatible || playersInSync.contains(player))
			return;
		if (pd.getEnderchestStorageHandler().hasAccount(player)) {
			final EnderchestSyncData syncData = new EnderchestSyncData();
			final DatabaseEnderchestData dbData = pd.getEnderchestStorageHandler().getData(player);
			// Status "true" means the record can be applied now. Otherwise an async
			// EnderchestSyncTask is started with the current time, after 10 ticks and then every
			// 10 ticks.
			if (dbData.getSyncStatus().matches("true")) {
				Bukkit.getScheduler().runTask(pd, new Runnable() {
					@Override
					public void run() {
						backupAndReset(player, syncData);
						setPlayerData(player, dbData, syncData, false, false);
					}				
				});
			} else {
				// The backup is taken before the task starts, so setPlayerData has local contents
				// to fall back on.
				backupAndReset(player, syncData);
				new EnderchestSyncTask(pd, System.currentTimeMillis(), player, syncData).runTaskTimerAsynchronously(pd, 10L, 10L);
			}
		} else {
			// Adding the player first lets the save below pass its syncComplete check and write
			// the current chest with status "false".
			playersInSync.add(player);
			pd.addNewPlayer(player);
			//Save new player data
			onDataSaveFunction(player, false, "false", null, false, false);
			Bukkit.getScheduler().runTask(pd, new Runnable() {
				@Override
				public void run() {
					Bukkit.getPluginManager().callEvent(new EnderchestSyncCompleteEvent(player, true));
				}
			});
		}
	}
	
	private void backupAndReset(Player player, EnderchestSyncData syncData) {
		//Save current player data to memory
		syncData.setBackupEnderchest(player.getEnderChest().getContents());
		//Reset player
		player.getEnderChest().clear();
	}
	
	public Inventory getEnderchest(Player player) {
		// Returns null when the module is off, so callers must check for it.
		if (pd.getConfigHandler().getBoolean("General.enableModules.shareEnderchest")) {
			return player.getEnderChest();
		} else {
			return null;
		}
	}
}
