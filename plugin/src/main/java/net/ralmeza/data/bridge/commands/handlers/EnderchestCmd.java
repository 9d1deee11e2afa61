/*
 * Opens another player's enderchest for an admin. For an online target it opens the live chest
 * directly. For an offline target it reads the stored row on an async task, decodes the Base64
 * contents, and then returns to the main thread to build and open a chest view. That view is
 * registered with the enderchest data handler so the close handler can write it back.
 */
package net.ralmeza.data.bridge.commands.handlers;

import java.io.IOException;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.objects.DatabaseEnderchestData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class EnderchestCmd {
	
	private PD pd;
	
	public EnderchestCmd(PD pd) {
		this.pd = pd;
	}
	
	/**
	 * An online target's live enderchest, else a view of the stored one that InventoryClose writes
	 * back to the row.
	 */
	public void enderchestCommand(final Player sender, final String playerName) {
		Player target = Bukkit.getPlayerExact(playerName);
		if (target != null) {
			// This is the live inventory, so edits take effect on the online player at once, and
			// no storage row is involved.
			sender.openInventory(target.getEnderChest());
			return;
		}
		// The storage read runs off the main thread so the server does not wait on it.
		Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
			@Override
			public void run() {
				DatabaseEnderchestData data = pd.getEnderchestStorageHandler().getData(playerName);
				if (data == null) {
					sender.sendMessage(pd.getConfigHandler().getStringWithColor("ChatMessage.Commands.playerNotFound"));
					return;
				}
				// Stays empty when the stored value is "none", so the view opens with no items.
				ItemStack[] items = new ItemStack[0];
				// "none" means nothing stored; the view opens empty.
				if (!data.getRawEnderchest().matches("none")) {
					try {
						items = pd.getItemStackSerializer().fromBase64(data.getRawEnderchest());
					} catch (IOException e) {
						e.printStackTrace();
						// When decoding fails, the stack trace is logged and nothing is opened;
						// the sender gets no chat message.
						return;
					}
				}
				final ItemStack[] contents = items;
				// Creating and opening inventories runs back on the main thread through runTask.
				Bukkit.getScheduler().runTask(pd, new Runnable() {
					@Override
					public void run() {
						// Chest views come in whole rows of 9.
						Inventory inv = Bukkit.createInventory(null, Math.max(9, (contents.length + 8) / 9 * 9), playerName + " enderchest");
						// The size computed above rounds up to whole rows with a minimum of one
						// row: 27 items give 27 slots, 0 items give 9, and 28 items give 36.
						inv.setContents(contents);
						// The view is registered before it is opened, so the close handler can tie
						// it to playerName.
						pd.getEnderchestDataHandler().addCmdEnderchest(inv, playerName);
						sender.openInventory(inv);
					}
				});
			}
		});
	}

}
