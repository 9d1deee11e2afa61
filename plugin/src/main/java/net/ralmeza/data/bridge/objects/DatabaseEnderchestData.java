package net.ralmeza.data.bridge.objects;

/**
 * One enderchest row as read from the database. The chest is Base64 text, or "none".
 */
public class DatabaseEnderchestData {

	private String rawEnderchest;
	private String syncStatus;
	private String lastSeen;

	public DatabaseEnderchestData(String rawEnderchest, String syncStatus, String lastSeen) {
		this.rawEnderchest = rawEnderchest;
		this.syncStatus = syncStatus;
		this.lastSeen = lastSeen;
	}

	public String getRawEnderchest() {
		return rawEnderchest;
	}

	public String getSyncStatus() {
		return syncStatus;
	}

	public String getLastSeen() {
		return lastSeen;
	}
}
