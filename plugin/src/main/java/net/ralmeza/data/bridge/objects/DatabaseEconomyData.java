/*
 * All four fields are set only by the constructor and exposed through getters; there are no
 * setters.
 */
package net.ralmeza.data.bridge.objects;

/**
 * One economy row as read from the database.
 */
public class DatabaseEconomyData {

	private double money;
	private double offlineMoney;
	private String syncStatus;
	/**
	 * Kept as text exactly as it was passed in; nothing here parses it.
	 */
	private String lastSeen;

	public DatabaseEconomyData(double money, double offlineMoney, String syncStatus, String lastSeen) {
		this.money = money;
		this.offlineMoney = offlineMoney;
		this.syncStatus = syncStatus;
		this.lastSeen = lastSeen;
	}

	public double getMoney() {
		return money;
	}

	public double getOfflineMoney() {
		return offlineMoney;
	}

	public String getSyncStatus() {
		return syncStatus;
	}

	public String getLastSeen() {
		return lastSeen;
	}
}
