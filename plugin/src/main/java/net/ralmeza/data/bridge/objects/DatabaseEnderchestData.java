package net.ralmeza.data.bridge.objects;

/**
 * One enderchest row as read from the database. The chest is Base64 text, or "none".
 */
public class DatabaseEnderchestData {

	private String rawEnderchest;
	/**
	 * Sync flag text as read; the handlers shown write "true" or "false".
	 */
	private String syncStatus;

	public DatabaseEnderchestData(String rawEnderchest, String syncStatus) {
		this.rawEnderchest = rawEnderchest;
		this.syncStatus = syncStatus;
	}

	public String getRawEnderchest() {
		return rawEnderchest;
	}

	public String getSyncStatus() {
		return syncStatus;
	}
}
