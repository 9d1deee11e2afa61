package net.ralmeza.data.bridge.objects;

/**
 * One exp row as read from the database.
 */
public class DatabaseExperienceData {
	
	private Float exp;
	private Integer expLvl;
	private Integer totalExp;
	private String syncStatus;
	private String lastSeen;
	
	public DatabaseExperienceData(Float exp, Integer expLvl, Integer totalExp, String syncStatus, String lastSeen) {
		this.exp = exp;
		this.expLvl = expLvl;
		this.totalExp = totalExp;
		this.syncStatus = syncStatus;
		this.lastSeen = lastSeen;
	}
	
	public Float getExp() {
		return exp;
	}
	
	public Integer getExpLvl() {
		return expLvl;
	}
	
	public Integer getTotalExp() {
		return totalExp;
	}
	
	public String getSyncStatus() {
		return syncStatus;
	}
	
	public String getLastSeen() {
		return lastSeen;
	}
}
