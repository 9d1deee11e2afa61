/*
 * Persists inventories when they close. The data handlers map each open command view to its target
 * player name. For a command view, the branch reads the target, drops the view from tracking,
 * snapshots the contents on the main thread and writes them to storage on an async task. The
 * branches are tested in order, so an inventory matched by an earlier branch never reaches a later
 * one.
 */
package net.ralmeza.data.bridge.events;

import java.util.Arrays;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.objects.DatabaseInventoryData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClose implements Listener {
	
	private PD pd;
	
	public InventoryClose(PD pd) {
		this.pd = pd;
	}
	
	/**
	 * Writes back the views opened by the inv, armor and enderchest commands, and saves a player's
	 * own enderchest when he closes it.
	 */
	@EventHandler
	public void onClose(InventoryCloseEvent event) {
		final Inventory inv = event.getInventory();
		if (pd.getInventoryDataHandler().isInventoryCmd(inv)) {
			final String playerName = pd.getInventoryDataHandler().getInventoryTarget(inv);
			// The view is dropped from tracking before the async write, so later lookups no longer
			// treat it as a command view.
			pd.getInventoryDataHandler().removeCmdInventory(inv);
			// The contents are read here on the main thread, and only this array is handed to the
			// async task.
			final ItemStack[] contents = inv.getContents();
			Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
				@Override
				public void run() {
					ItemStack[] items = contents;
					// The view was rounded up to whole rows; cut it back to the stored length.
					DatabaseInventoryData data = pd.getInventoryStorageHandler().getData(playerName);
					// When there is no stored data, or the raw value is exactly "none", nothing is
					// cut and the whole view is saved.
					if (data != null && !data.getRawInventory().matches("none")) {
						try {
							// The stored length comes from decoding the stored inventory. For
							// example, a stored length of 41 in a 45-slot view keeps slots 0 to
							// 40.
							items = Arrays.copyOf(contents, pd.getItemStackSerializer().fromBase64(data.getRawInventory()).length);
						} catch (Exception e) {
							// If decoding fails, the view is saved uncut.
							e.printStackTrace();
						}
					}
					pd.getInventoryStorageHandler().setInventory(playerName, pd.getItemStackSerializer().toBase64(items));
				}
			});
		} else if (pd.getInventoryDataHandler().isArmorCmd(inv)) {
			final String playerName = pd.getInventoryDataHandler().getArmorTarget(inv);
			pd.getInventoryDataHandler().removeCmdArmor(inv);
			// The first 4 slots of the view are the armor slots.
			final ItemStack[] armor = Arrays.copyOf(inv.getContents(), 4);
			// getPlayerExact finds only an online player with exactly this name. That player gets
			// the armor set at once on the main thread; otherwise the armor goes to storage
			// asynchronously.
			Player target = Bukkit.getPlayerExact(playerName);
			if (target != null) {
				target.getInventory().setArmorContents(armor);
			} else {
				Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
					@Override
					public void run() {
						pd.getInventoryStorageHandler().setArmor(playerName, pd.getItemStackSerializer().toBase64(armor));
					}
				});
			}
		} else if (pd.getEnderchestDataHandler().isEnderchestCmd(inv)) {
			final String playerName = pd.getEnderchestDataHandler().getEnderchestTarget(inv);
			pd.getEnderchestDataHandler().removeEnderchestInventory(inv);
			final ItemStack[] contents = inv.getContents();
			Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
				@Override
				public void run() {
					pd.getEnderchestStorageHandler().setEnderchest(playerName, pd.getItemStackSerializer().toBase64(contents));
				}
			});
		} else if (event.getPlayer() instanceof Player && inv.equals(event.getPlayer().getEnderChest())) {
			// Reached only when no command view matched and the closed inventory is the closer's
			// own enderchest.
			final Player player = (Player) event.getPlayer();
			Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
				@Override
				public void run() {
					pd.getEnderchestDataHandler().onDataSaveFunction(player, false, "false", inv, false, false);
				}
			});
		}
	}

}
