/*
 * Shares health, max health, health scale, food, saturation and air, under three config modules
 * that can each be switched on or off. The join path mirrors the ender chest handler. A player
 * with no stored record is saved at once. A record with status "true" is applied through
 * setPlayerData, and any other record goes to a repeating HealthSyncTask. setPlayerData always
 * runs its work on the main thread. It applies each enabled module in its own try block, so one
 * failure does not block the others, and fires one event for each module. onDataSaveFunction
 * collects values, using fixed defaults for disabled modules, and stores all of them in one
 * setData call.
 */
package net.ralmeza.data.bridge.events.handlers;

import java.util.HashSet;
import java.util.Set;

import net.ralmeza.data.bridge.PD;
import net.ralmeza.data.bridge.api.events.AirSyncCompleteEvent;
import net.ralmeza.data.bridge.api.events.FoodSyncCompleteEvent;
import net.ralmeza.data.bridge.api.events.HealthSyncCompleteEvent;
import net.ralmeza.data.bridge.objects.DatabaseHealthData;
import net.ralmeza.data.bridge.runnables.HealthSyncTask;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class HealthDataHandler {

	private PD pd;
	/**
	 * Gate for saves: only players listed here are written, unless resync is set.
	 */
	private Set<Player> playersInSync = new HashSet<Player>();
	
	public HealthDataHandler(PD pd) {
		this.pd = pd;
	}

	public boolean isSyncComplete(Player player) {
		// All three modules off means there is nothing to wait for.
		if (!pd.getConfigHandler().getBoolean("General.enableModules.shareHealth") && !pd.getConfigHandler().getBoolean("General.enableModules.shareFood") && !pd.getConfigHandler().getBoolean("General.enableModules.shareAir"))
			return true;
		if (playersInSync.contains(player))
			return true;
		else
			return false;
	}
	
	private void dataCleanup(Player player) {
		playersInSync.remove(player);
	}
	
	public void setPlayerData(final Player player, final DatabaseHealthData hData, boolean logout, final boolean newPlayer) {
		// The whole body is scheduled on the main thread, so callers such as an async task can
		// invoke this directly.
		Bukkit.getScheduler().runTask(pd, new Runnable() {
			@Override
			public void run() {
				if (pd.getConfigHandler().getBoolean("General.enableModules.shareHealth")) {
					try {
						// A stored max health of 0 is treated as absent, and the current maximum
						// is kept.
						if (hData.getMaxHealth() != 0.0D) {
							if (PD.is19Server) player.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(hData.getMaxHealth());
							else player.setMaxHealth(hData.getMaxHealth());
						}
						// Stored health above the player's max is clamped to that max. Otherwise
						// the stored health is used.
						if (hData.getHealth() > ((Damageable) player).getMaxHealth()) {
							player.setHealth(((Damageable) player).getMaxHealth());
						} else {
							player.setHealth(hData.getHealth());
						}
						// A scale of 0 is what onDataSaveFunction stores for unscaled players. For
						// example, a stored 20 shows health scaled to 20, while 0 sets the scale
						// to max health and turns scaling off.
						if (hData.getHealthScale() != 0.0D) {
							player.setHealthScale(hData.getHealthScale());
							player.setHealthScaled(true);
						} else {
							player.setHealthScale(hData.getMaxHealth());
							player.setHealthScaled(false);
						}
						if (pd.getConfigHandler().getBoolean("Debug.HealthSync")) PD.log.warning(new StringBuilder("Debug Health - Set data - Health: ").append(hData.getHealth()).append(" - MaxHealth: ").append(hData.getMaxHealth()).append(" - Scale: ").append(hData.getHealthScale()).toString());
						Bukkit.getPluginManager().callEvent(new HealthSyncCompleteEvent(player, hData.getHealth(), hData.getMaxHealth(), hData.getHealthScale(), newPlayer));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				if (pd.getConfigHandler().getBoolean("General.enableModules.shareFood")) {
					try {
						player.setFoodLevel(hData.getFood());
						player.setSaturation(hData.getSaturation());
						Bukkit.getPluginManager().callEvent(new FoodSyncCompleteEvent(player, hData.getFood(), hData.getSaturation(), newPlayer));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (pd.getConfigHandler().getBoolean("General.enableModules.shareAir")) {
					try {
						player.setRemainingAir(hData.getAir());
						player.setMaximumAir(hData.getMaxAir());
						Bukkit.getPluginManager().callEvent(new AirSyncCompleteEvent(player, hData.getAir(), hData.getMaxAir(), newPlayer));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The player is added even if a module threw, so later saves are not blocked for
				// good.
				playersInSync.add(player);
				//Clear sync tag in database
				Bukkit.getScheduler().runTaskAsynchronously(pd, new Runnable() {
					@Override
					public void run() {
						pd.getHealthStorageHandler().setSyncStatus(player, "false");
					}				
				});
				
			}
		});
	}
	
	public void onDataSaveFunction(Player player, Boolean logout, String syncStatus, boolean resync, boolean newPlayer) {
		if (PD.isDungeonsxlEnabled) { //DungeonsXL compatibility check
			pd.getDungeonsXL_Support().checkPlayer(player);
		}
		if (pd.isSyncPaused(player))
			return;
		boolean syncComplete = playersInSync.contains(player);
		// playersInSync was read before this removal, so the logout save still goes through while
		// the player is dropped from the set.
		if (logout) {
			dataCleanup(player);
		}
		if (pd.getConfigHandler().getBoolean("General.enableModules.shareHealth") || pd.getConfigHandler().getBoolean("General.enableModules.shareFood") || pd.getConfigHandler().getBoolean("General.enableModules.shareAir")) {
			if (syncComplete || resync) {
				// An existing stored record is never overwritten on a resync unless newPlayer is
				// set.
				if (resync && !newPlayer) {
					if (pd.getHealthStorageHandler().hasAccount(player)) //Do not overwrite existing data on resync.
						return;
				}
				// Defaults are stored for any disabled module: 20 health and max health, scale 0,
				// food 20, saturation 9 and air 300 of 300.
				double health = 20D;
				double healthScale = 0D;
				double maxHealth = 20D;
				int food = 20;
				float saturation = 9F;
				int air = 300;
				int maxAir = 300;
				if (pd.getConfigHandler().getBoolean("General.enableModules.shareHealth")) {
					try {
						if (PD.is19Server) maxHealth = player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue();
						else maxHealth = ((Damageable) player).getMaxHealth();
						//Remove the health boost effect bonus from the saved max health
						// Only before 1.9: from 1.9 on the base value read above leaves the boost out.
						if (maxHealth > 20D && !PD.is19Server && player.hasPotionEffect(PotionEffectType.HEALTH_BOOST)) {
							if (!PD.is110Server) {
								for (PotionEffect pe : player.getActivePotionEffects()) {
									if (pe.getType() == PotionEffectType.HEALTH_BOOST) {
										// Each Health Boost level adds 4 to max health. For
										// example, amplifier 1 gives 4 * (1 + 1) = 8, so a max of
										// 28 is saved as 20.
										maxHealth = maxHealth - (4 * (pe.getAmplifier() + 1));
										break;
									}
								}
							} else {
								maxHealth = maxHealth - (4 * (player.getPotionEffect(PotionEffectType.HEALTH_BOOST).getAmplifier() + 1));
							}
						}
						health = ((Damageable) player).getHealth();
						// Current health is capped at the saved maximum, so a player who still has
						// boosted health does not store health above that maximum.
						if (health > maxHealth) {
							health = maxHealth;
						}
						if (player.isHealthScaled()) {
							healthScale = player.getHealthScale();
						} else {
							// 0 marks "not scaled", which setPlayerData reads back as scaling off.
							healthScale = 0D;
						}
						if (pd.getConfigHandler().getBoolean("Debug.HealthSync") && PD.is19Server) PD.log.warning(new StringBuilder("Debug Health - Data save - Health: ").append(player.getHealth()).append(" - MaxHealth: ").append(player.getMaxHealth()).append(" - Scale: ").append(player.getHealthScale()).append(" - ").append(player.isHealthScaled()).toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (pd.getConfigHandler().getBoolean("General.enableModules.shareFood")) {
					try {
						food = player.getFoodLevel();
						saturation = player.getSaturation();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (pd.getConfigHandler().getBoolean("General.enableModules.shareAir")) {
					try {
						air = player.getRemainingAir();
						maxAir = player.getMaximumAir();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Saturation is stored as its String.valueOf text, for example "9.0".
				pd.getHealthStorageHandler().setData(player, health, healthScale, maxHealth, food, String.valueOf(saturation), air, maxAir, syncStatus);
			}
		}
	}
	
	public void onJoinFunction(final Player player) {
		if (!pd.getConfigHandler().getBoolean("General.enableModules.shareHealth") && !pd.getConfigHandler().getBoolean("General.enableModules.shareFood") && !pd.getConfigHandler().getBoolean("General.enableModules.shareAir") || PD.isDisabling || playersInSync.contains(player))
			return;
		if (pd.getHealthStorageHandler().hasAccount(player)) {
			DatabaseHealthData dbData = pd.getHealthStorageHandler().getData(player);
			// Status "true" applies the record directly. Otherwise an async HealthSyncTask is
			// started with the current time, after 10 ticks and then every 10 ticks.
			if (dbData.getSyncStatus().matches("true")) {
				setPlayerData(player, dbData, false, false);
			} else {
				new HealthSyncTask(pd, System.currentTimeMillis(), player).runTaskTimerAsynchronously(pd, 10L, 10L);
			}
		} else {
			// Adding the player first lets the save below write the live values with status
			// "false".
			playersInSync.add(player);
			pd.addNewPlayer(player);
			//Save new player data
			onDataSaveFunction(player, false, "false", false, false);
			// Nothing was loaded, so the events report the player's current values, with newPlayer
			// set to true.
			Bukkit.getScheduler().runTask(pd, new Runnable() {
				@Override
				public void run() {
					PluginManager pluginManager = Bukkit.getPluginManager();
					pluginManager.callEvent(new HealthSyncCompleteEvent(player, ((Damageable) player).getHealth(), ((Damageable) player).getMaxHealth(), player.getHealthScale(), true));
					pluginManager.callEvent(new FoodSyncCompleteEvent(player, player.getFoodLevel(), player.getSaturation(), true));
					pluginManager.callEvent(new AirSyncCompleteEvent(player, player.getRemainingAir(), player.getMaximumAir(), true));
				}
			});
		}
	}
}
