package net.ralmeza.data.bridge.objects;

import org.bukkit.inventory.ItemStack;

/**
 * The local inventory and armor taken before a load, put back when the stored data cannot be used.
 */
public class InventorySyncData {
	
	/**
	 * Both stay null until backupAndReset fills them, which always happens before a load reads
	 * them.
	 */
	private ItemStack[] backupInventory;
	private ItemStack[] backupArmor;
	
	public ItemStack[] getBackupInventory() {
		return backupInventory;
	}
	
	public void setBackupInventory(ItemStack[] backupInventory) {
		this.backupInventory = backupInventory;
	}
	
	public ItemStack[] getBackupArmor() {
		return backupArmor;
	}
	
	public void setBackupArmor(ItemStack[] backupArmor) {
		this.backupArmor = backupArmor;
	}
}
