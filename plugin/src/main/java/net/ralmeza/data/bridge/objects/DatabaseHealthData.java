/*
 * Carries one stored row's health, food and air values with its sync status; the fields are set
 * only in the constructor and have no setters.
 */
package net.ralmeza.data.bridge.objects;

/**
 * One health row as read from the database (health, food and air modules).
 */
public class DatabaseHealthData {

	private double health;
	private double healthScale;
	private double maxHealth;
	private int food;
	/**
	 * Saturation is a float, while food is an int.
	 */
	private float saturation;
	private int air;
	private int maxAir;
	private String syncStatus;

	/**
	 * Parameter order matters: several neighbours share a type (three doubles, then
	 * int-float-int-int), so swapped arguments still compile.
	 */
	public DatabaseHealthData(double health, double healthScale, double maxHealth, int food, float saturation, int air, int maxAir, String syncStatus) {
		this.health = health;
		this.healthScale = healthScale;
		this.maxHealth = maxHealth;
		this.food = food;
		this.saturation = saturation;
		this.air = air;
		this.maxAir = maxAir;
		this.syncStatus = syncStatus;
	}

	public double getHealth() {
		return health;
	}

	public double getHealthScale() {
		return healthScale;
	}

	public double getMaxHealth() {
		return maxHealth;
	}

	public int getFood() {
		return food;
	}

	public float getSaturation() {
		return saturation;
	}

	public int getAir() {
		return air;
	}

	public int getMaxAir() {
		return maxAir;
	}

	public String getSyncStatus() {
		return syncStatus;
	}
}
