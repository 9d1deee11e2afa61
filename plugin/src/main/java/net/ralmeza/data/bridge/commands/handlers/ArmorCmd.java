package net.ralmeza.data.bridge.commands.handlers;

import java.io.IOException;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.objects.DatabaseInventoryData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ArmorCmd {
	
	private PD pd;
	
	public ArmorCmd(PD pd) {
		this.pd = pd;
	}
	
	/**
	 * Armor has no inventory of its own, so a 9-slot view is opened, online or not. InventoryClose
	 * writes it back to the live player or to the row.
	 */
	public void armorCommand(final Player sender, final String playerName) {
		// Only an exact name matches an online player. A partial name falls through to the stored
		// row.
		Player target = Bukkit.getPlayerExact(playerName);
		if (target != null) {
			// The live armor is shown under the player's own name. The stored path uses the name
			// as typed.
			openArmor(sender, target.getName(), target.getInventory().getArmorContents());
			return;
		}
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
				if (!data.getRawArmor().matches("none")) {
					try {
						items = pd.getItemStackSerializer().fromBase64(data.getRawArmor());
					} catch (IOException e) {
						e.printStackTrace();
						// A decode failure ends here with no message to the sender and no view
						// opened.
						return;
					}
				}
				final ItemStack[] armor = items;
				// The inventory is created and opened back on the main thread.
				Bukkit.getScheduler().runTask(pd, new Runnable() {
					@Override
					public void run() {
						openArmor(sender, playerName, armor);
					}
				});
			}
		});
	}
	
	private void openArmor(Player sender, String playerName, ItemStack[] armor) {
		// The size must be a multiple of 9, and 9 is the smallest.
		Inventory inv = Bukkit.createInventory(null, 9, playerName + " armor");
		inv.setContents(armor);
		pd.getInventoryDataHandler().addCmdArmor(inv, playerName);
		sender.openInventory(inv);
	}

}
