package net.ralmeza.data.bridge.objects;

import org.bukkit.inventory.ItemStack;

/**
 * The local enderchest taken before a load, put back when the load fails or finds "none".
 */
public class EnderchestSyncData {

	/**
	 * Null until set. Holds the array given to the setter.
	 */
	private ItemStack[] backupEnderchest;

	public ItemStack[] getBackupEnderchest() {
		return backupEnderchest;
	}

	public void setBackupEnderchest(ItemStack[] backupEnderchest) {
		this.backupEnderchest = backupEnderchest;
	}
}
