// Stand-in for Bukkit's org.bukkit.entity.Player (only the members this project calls).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
	@Override
	String getName();

	boolean isHealthScaled();

	void setHealthScaled(boolean scale);

	double getHealthScale();

	void setHealthScale(double scale);

	int getFoodLevel();

	void setFoodLevel(int value);

	float getSaturation();

	void setSaturation(float value);

	int getLevel();

	void setLevel(int level);

	float getExp();

	void setExp(float exp);

	int getTotalExperience();

	void setTotalExperience(int exp);

	Location getBedSpawnLocation();

	void setBedSpawnLocation(Location location, boolean force);

	void kickPlayer(String message);

	void playSound(Location location, Sound sound, float volume, float pitch);
}
