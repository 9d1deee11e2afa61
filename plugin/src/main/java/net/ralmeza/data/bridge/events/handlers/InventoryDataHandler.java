package net.ralmeza.data.bridge.events.handlers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.api.events.InventorySyncCompleteEvent;
import net.ralmeza.data.bridge.objects.DatabaseInventoryData;
import net.ralmeza.data.bridge.objects.InventorySyncData;
import net.ralmeza.data.bridge.runnables.InventorySyncTask;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps each player's inventory and armor in step with the stored copy: loads on join, saves when
 * asked, and tracks who has been loaded. Entries in the set and maps stay until removed.
 */
public class InventoryDataHandler {

	private PD pd;
	/**
	 * Players whose inventory has been loaded or created here. Saves skip anyone not in this set
	 * unless resyncing, so an unloaded inventory never overwrites stored data.
	 */
	private Set<Player> playersInSync = new HashSet<Player>();
	/**
	 * Inventories opened by the inv and armor commands, mapped to the target player name.
	 */
	private Map<Inventory, String> invCommand = new HashMap<Inventory, String>();
	private Map<Inventory, String> armorCommand = new HashMap<Inventory, String>();
	
	public InventoryDataHandler(PD pd) {
		this.pd = pd;
	}

	public void addCmdInventory(Inventory inv, String playerName) {
		invCommand.put(inv, playerName);
	}

	public boolean isInventoryCmd(Inventory inv) {
		return (invCommand.containsKey(inv));
	}

	public String getInventoryTarget(Inventory inv) {
		return invCommand.get(inv);
	}

	public void removeCmdInventory(Inventory inv) {
		invCommand.remove(inv);
	}

	public void addCmdArmor(Inventory inv, String playerName) {
		armorCommand.put(inv, playerName);
	}

	public boolean isArmorCmd(Inventory inv) {
		return (armorCommand.containsKey(inv));
	}

	public String getArmorTarget(Inventory inv) {
		return armorCommand.get(inv);
	}

	public void removeCmdArmor(Inventory inv) {
		armorCommand.remove(inv);
	}
	
	private boolean shareInventory() {
		return pd.getConfigHandler().getBoolean("General.enableModules.shareInventory");
	}
	
	private boolean shareArmor() {
		return pd.getConfigHandler().getBoolean("General.enableModules.shareArmor");
	}
	
	/**
	 * Returns true when inventory and armor sharing are both off.
	 */
	public boolean isSyncComplete(Player player) {
		if (!shareInventory() && !shareArmor())
			return true;
		// Otherwise true only once setPlayerData or the new-player path has added the player, and
		// until a logout save removes him.
		if (playersInSync.contains(player))
			return true;
		else
			return false;
	}
	
	private void dataCleanup(Player player) {
		playersInSync.remove(player);
	}

	/**
	 * Replaces the local items with the stored ones ("none" or a load error puts back the backup).
	 * Runs on the main thread.
	 */
	public void setPlayerData(Player player, DatabaseInventoryData dbData, InventorySyncData syncData, boolean logout, boolean newPlayer) {
		// With both parts off nothing changes: no items, no set entry, no status reset and no
		// event.
		if (shareInventory() || shareArmor()) {
			if (shareInventory()) {
				// matches takes a regex over the whole text, and "none" has no special characters,
				// so this is an exact match. A null raw value would throw here.
				if (!dbData.getRawInventory().matches("none")) {
					try {
						// Any failure to decode falls back to the backup, so the player keeps the
						// items held before the join.
						player.getInventory().setContents(pd.getItemStackSerializer().fromBase64(dbData.getRawInventory()));
					} catch (Exception e) {
						e.printStackTrace();
						player.getInventory().setContents(syncData.getBackupInventory());
						player.sendMessage(ChatColor.DARK_RED + "[WARNING] " + ChatColor.RED + "Error loading your inventory! Contact the staff.");
						pd.getSoundHandler().sendPlingSound(player);
						player.sendMessage(ChatColor.GOLD + "[!] " + ChatColor.YELLOW + "Restored the local inventory!");
					}
				} else {
					player.getInventory().setContents(syncData.getBackupInventory());
				}
			}
			if (shareArmor()) {
				if (!dbData.getRawArmor().matches("none")) {
					try {
						player.getInventory().setArmorContents(pd.getItemStackSerializer().fromBase64(dbData.getRawArmor()));
					} catch (Exception e) {
						e.printStackTrace();
						player.getInventory().setArmorContents(syncData.getBackupArmor());
						player.sendMessage(ChatColor.DARK_RED + "[WARNING] " + ChatColor.RED + "Error loading your armor! Contact the staff.");
						pd.getSoundHandler().sendPlingSound(player);
						player.sendMessage(ChatColor.GOLD + "[!] " + ChatColor.YELLOW + "Restored the local armor!");
					}
				} else {
					player.getInventory().setArmorContents(syncData.getBackupArmor());
				}
			} else {
				// Armor stays local; the stored inventory may cover the armor slots.
				player.getInventory().setArmorContents(syncData.getBackupArmor());
			}
			// Added only after the items are applied. Saves before this point are skipped, so the
			// cleared inventory is never written over the stored one.
			playersInSync.add(player);
			//Clear sync tag in database
			Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
				@Override
				public void run() {
					// Off the main thread, so the storage call does not hold up the server tick.
					pd.getInventoryStorageHandler().setSyncStatus(player, "false");
				}                
			});
			Bukkit.getPluginManager().callEvent(new InventorySyncCompleteEvent(player, newPlayer));
		}
	}
	
	/**
	 * When inv and armor are not null, they are saved in place of the player's own contents.
	 * Logout cleanup runs after the save, but the early returns above it skip it.
	 */
	public void onDataSaveFunction(Player player, Boolean logout, String syncStatus, Inventory inv, ItemStack[] armor, boolean resync, boolean newPlayer) {
		if (PD.isDungeonsxlEnabled) { //DungeonsXL compatibility check
			pd.getDungeonsXL_Support().checkPlayer(player);
		}
		// A paused player stays in the set even on logout, since this return comes first.
		if (pd.isSyncPaused(player))
			return;
		//Skip saving during shutdown unless an inventory is given.
		if (PD.isDisabling && inv == null)
			return;
		boolean syncComplete = playersInSync.contains(player);
		if (shareInventory() || shareArmor()) {
			// When disableCreativeItemShare is on, creative players are never saved.
			if (!pd.getConfigHandler().getBoolean("General.disableCreativeItemShare") || player.getGameMode() != GameMode.CREATIVE) {
				// Needs the player loaded (or a resync) and mcCompatible set.
				if ((syncComplete || resync) && PD.mcCompatible) {
					if (resync && !newPlayer) {
						if (pd.getInventoryStorageHandler().hasAccount(player)) //Do not overwrite existing data on resync.
							return;
					}
					// A disabled part, or one that fails to serialize, is stored as "none".
					String inventory = "none";
					String armorData = "none";
					// One try covers both parts: if the inventory throws, armor is not tried and
					// both are stored as "none".
					try {
						if (shareInventory()) {
							inventory = pd.getItemStackSerializer().toBase64(inv != null ? inv.getContents() : player.getInventory().getContents());
						}
						if (shareArmor()) {
							armorData = pd.getItemStackSerializer().toBase64(armor != null ? armor : player.getInventory().getArmorContents());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					pd.getInventoryStorageHandler().setData(player, inventory, armorData, syncStatus);
				}
			}
		}
		if (logout) {
			dataCleanup(player);
		}
	}
	
	public void onJoinFunction(final Player player) {
		// && binds tighter than ||, so the first test means "both parts off". A player already in
		// the set is not loaded twice.
		if (!shareInventory() && !shareArmor() || PD.isDisabling || !PD.mcCompatible || playersInSync.contains(player))
			return;
		// hasAccount and getData run on the calling thread; only the player changes are scheduled
		// on the main thread.
		if (pd.getInventoryStorageHandler().hasAccount(player)) {
			// The same syncData carries the backup from backupAndReset into setPlayerData or the
			// polling task.
			final InventorySyncData syncData = new InventorySyncData();
			final DatabaseInventoryData dbData = pd.getInventoryStorageHandler().getData(player);
			// Status "true" loads at once on the main thread; any other status is polled.
			if (dbData.getSyncStatus().matches("true")) {
				Bukkit.getScheduler().runTask(pd, new Runnable() {
					@Override
					public void run() {
						backupAndReset(player, syncData);
						setPlayerData(player, dbData, syncData, false, false);
					}                
				});
			} else {
				Bukkit.getScheduler().runTask(pd, new Runnable() {
					@Override
					public void run() {
						backupAndReset(player, syncData);
						// First run after 10 ticks, then every 10 ticks, off the main thread.
						new InventorySyncTask(pd, System.currentTimeMillis(), player, syncData).runTaskTimerAsynchronously(pd, 10L, 10L);
					}                
				});
			}
		} else {
			// Added first, or the save below would be skipped as not synced.
			playersInSync.add(player);
			pd.addNewPlayer(player);
			//Save new player data
			onDataSaveFunction(player, false, "false", null, null, false, false);
			Bukkit.getScheduler().runTask(pd, new Runnable() {
				@Override
				public void run() {
					// Fired on the next tick on the main thread, with newPlayer true.
					Bukkit.getPluginManager().callEvent(new InventorySyncCompleteEvent(player, true));
				}
			});
		}
	}
	
	/**
	 * Backup first, then clear the shared parts, so the original items survive a failed load.
	 * Armor stays on the player when armor sharing is off.
	 */
	private void backupAndReset(Player player, InventorySyncData syncData) {
		//Save current player data to memory
		syncData.setBackupInventory(player.getInventory().getContents());
		syncData.setBackupArmor(player.getInventory().getArmorContents());
		//Reset player
		if (shareInventory()) {
			player.getInventory().clear();
		}
		// clear() also empties the armor slots, so local armor is put back when not shared.
		player.getInventory().setArmorContents(shareArmor() ? new ItemStack[4] : syncData.getBackupArmor());
	}
}
