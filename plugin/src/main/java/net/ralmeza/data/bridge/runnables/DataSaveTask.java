/*
 * Schedules a repeating asynchronous job that saves every online player's inventory, enderchest,
 * exp, potion effects, health, location and economy through the matching data handlers, with the
 * status "false" on each row. The constructor reads General.saveDataTask.enabled once; when it is
 * off, no timer is ever created. Each run first checks PD.isDisabling and does nothing once
 * shutdown has begun.
 */
package net.ralmeza.data.bridge.runnables;

import java.util.HashSet;
import java.util.Set;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Periodic save of every online player (status "false", the players stay online). Started by the
 * constructor when General.saveDataTask.enabled is on.
 */
public class DataSaveTask {

	private PD pd;

	public DataSaveTask(PD pd) {
		this.pd = pd;
		if (pd.getConfigHandler().getBoolean("General.saveDataTask.enabled")) {
			startTask();
		}
	}

	private void startTask() {
		// Interval is in minutes, 20 ticks per second.
		long interval = pd.getConfigHandler().getInt("General.saveDataTask.interval") * 60L * 20L;
		// The interval is both the first delay and the period, so the first save comes one full
		// interval after start. For example, a setting of 5 minutes gives 5 * 60 * 20 = 6000
		// ticks. The 60L keeps the product in long arithmetic.
		Bukkit.getScheduler().runTaskTimerAsynchronously(pd, new Runnable() {
			@Override
			public void run() {
				if (PD.isDisabling) {
					return;
				}
				// Gathers the players of every loaded world into a set, so each player is saved
				// only once per run.
				Set<Player> players = new HashSet<Player>();
				for (World world : Bukkit.getWorlds()) {
					players.addAll(world.getPlayers());
				}
				for (Player p : players) {
					// The status "false" goes to every handler. The other arguments follow each
					// handler's own parameter list, which differs from handler to handler.
					pd.getInventoryDataHandler().onDataSaveFunction(p, false, "false", null, null, false, false);
					pd.getEnderchestDataHandler().onDataSaveFunction(p, false, "false", null, false, false);
					pd.getExperienceDataHandler().onDataSaveFunction(p, false, "false", false, false);
					pd.getPotionEffectsDataHandler().onDataSaveFunction(p, false, "false", false, false);
					pd.getHealthDataHandler().onDataSaveFunction(p, false, "false", false, false);
					pd.getLocationDataHandler().onDataSaveFunction(p, false, "false", false, false);
					pd.getEconomyDataHandler().onDataSaveFunction(p, false, "false", null, "Save data task", false, false, false);
				}
			}
		}, interval, interval);
	}
}
