package net.ralmeza.data.bridge.objects;

/**
 * One inventory row as read from the database. Inventory and armor are base64 text, or "none".
 */
public class DatabaseInventoryData {
	
	/**
	 * Must not be null: the handler calls matches on both raw values.
	 */
	private String rawInventory;
	private String rawArmor;
	/**
	 * "true" makes the join load at once; any other value starts polling.
	 */
	private String syncStatus;
	
	public DatabaseInventoryData(String rawInventory, String rawArmor, String syncStatus) {
		this.rawInventory = rawInventory;
		this.rawArmor = rawArmor;
		this.syncStatus = syncStatus;
	}
	
	public String getRawInventory() {
		return rawInventory;
	}
	
	public String getRawArmor() {
		return rawArmor;
	}
	
	public String getSyncStatus() {
		return syncStatus;
	}
}
