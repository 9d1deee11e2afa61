/*
 * Holds one stored position (world name, coordinates, facing), its sync status and its bed spawn
 * text, all set only in the constructor.
 */
package net.ralmeza.data.bridge.objects;

/**
 * One location row as read from the database. The bed spawn is "world#x#y#z#yaw#pitch".
 */
public class DatabaseLocationData {
	
	private String world;
	private double x;
	private double y;
	private double z;
	private float yaw;
	private float pitch;
	private String syncStatus;
	private String bedSpawn;
	
	/**
	 * syncStatus comes before bedSpawn, and both are Strings, so swapping them still compiles.
	 */
	public DatabaseLocationData(String world, double x, double y, double z, float yaw, float pitch, String syncStatus, String bedSpawn) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
		this.syncStatus = syncStatus;
		this.bedSpawn = bedSpawn;
	}
	
	public String getWorld() {
		return world;
	}
	
	public double getX() {
		return x;
	}
	
	public double getY() {
		return y;
	}
	
	public double getZ() {
		return z;
	}
	
	public float getYaw() {
		return yaw;
	}
	
	public float getPitch() {
		return pitch;
	}
	
	public String getSyncStatus() {
		return syncStatus;
	}
	
	/**
	 * May be null; LocationDataHandler checks for null and for its no-bed placeholder before
	 * splitting.
	 */
	public String getBedSpawn() {
		return bedSpawn;
	}
}
