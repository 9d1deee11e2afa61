/*
 * Opens another player's main inventory for an admin. For an online target it opens the live
 * PlayerInventory. For an offline target it reads the stored row on an async task, decodes the
 * Base64 items, and opens a chest view on the main thread. The view is registered with the
 * inventory data handler so the close handler can write it back to the row.
 */
package net.ralmeza.data.bridge.commands.handlers;

import java.io.IOException;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.objects.DatabaseInventoryData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryCmd {
	
	private PD pd;
	
	public InventoryCmd(PD pd) {
		this.pd = pd;
	}
	
	/**
	 * An online target's live inventory, else a view of the stored one that InventoryClose writes
	 * back to the row.
	 */
	public void inventoryCommand(final Player sender, final String playerName) {
		Player target = Bukkit.getPlayerExact(playerName);
		if (target != null) {
			// Opening the live inventory lets edits go straight to the online player, so nothing
			// has to be saved.
			sender.openInventory(target.getInventory());
			return;
		}
		// The storage lookup runs asynchronously, and the Bukkit inventory work is scheduled back
		// onto the main thread afterwards.
		Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
			@Override
			public void run() {
				DatabaseInventoryData data = pd.getInventoryStorageHandler().getData(playerName);
				if (data == null) {
					sender.sendMessage(pd.getConfigHandler().getStringWithColor("ChatMessage.Commands.playerNotFound"));
					return;
				}
				ItemStack[] items = new ItemStack[0];
				// "none" means nothing stored; the view opens empty.
				if (!data.getRawInventory().matches("none")) {
					try {
						items = pd.getItemStackSerializer().fromBase64(data.getRawInventory());
					} catch (IOException e) {
						e.printStackTrace();
						// When decoding fails, nothing is opened and the sender gets no message;
						// the only trace is the printed stack trace.
						return;
					}
				}
				final ItemStack[] contents = items;
				Bukkit.getScheduler().runTask(pd, new Runnable() {
					@Override
					public void run() {
						// Chest views come in whole rows of 9.
						Inventory inv = Bukkit.createInventory(null, Math.max(9, (contents.length + 8) / 9 * 9), playerName + " inventory");
						// With 41 decoded items, the view size above is (41 + 8) / 9 * 9 = 45
						// slots, so every item fits.
						inv.setContents(contents);
						// The view is registered before opening, so the close handler can find
						// which player's row it belongs to.
						pd.getInventoryDataHandler().addCmdInventory(inv, playerName);
						sender.openInventory(inv);
					}
				});
			}
		});
	}

}
