/*
 * Holds experience progress, level, total experience and sync status, all set only in the
 * constructor.
 */
package net.ralmeza.data.bridge.objects;

/**
 * One exp row as read from the database.
 */
public class DatabaseExperienceData {
	
	/**
	 * Boxed types, so a null passed in is returned as is, and callers that unbox it throw
	 * NullPointerException.
	 */
	private Float exp;
	private Integer expLvl;
	private Integer totalExp;
	private String syncStatus;
	
	public DatabaseExperienceData(Float exp, Integer expLvl, Integer totalExp, String syncStatus) {
		this.exp = exp;
		this.expLvl = expLvl;
		this.totalExp = totalExp;
		this.syncStatus = syncStatus;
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
}
