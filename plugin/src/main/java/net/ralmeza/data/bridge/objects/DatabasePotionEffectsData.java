package net.ralmeza.data.bridge.objects;

/**
 * One potion effects row as read from the database. The effects are one text value, or "none".
 */
public class DatabasePotionEffectsData {
	
	/**
	 * Must not be null. Holds "none" or entries joined by ';', e.g. "SPEED:1:600".
	 */
	private String rawEffects;
	private String syncStatus;
	
	public DatabasePotionEffectsData(String rawEffects, String syncStatus) {
		this.rawEffects = rawEffects;
		this.syncStatus = syncStatus;
	}
	
	public String getRawEffects() {
		return rawEffects;
	}
	
	public String getSyncStatus() {
		return syncStatus;
	}
}
