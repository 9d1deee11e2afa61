package net.ralmeza.data.bridge.objects;

/**
 * The local balance taken before a load, restored when the load fails.
 */
public class EconomySyncData {

	/**
	 * Boxed, so it is null until set.
	 */
	private Double backupMoney;

	public Double getBackupMoney() {
		return backupMoney;
	}

	public void setBackupMoney(Double backupMoney) {
		this.backupMoney = backupMoney;
	}
}
