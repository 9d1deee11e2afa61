package net.ralmeza.data.bridge.events.handlers;

import java.util.HashSet;
import java.util.Set;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Final save of all online players when the plugin stops.
 */
public class ServerShutdownHandler {

	private PD pd;

	public ServerShutdownHandler(PD pd) {
		this.pd = pd;
	}

	/**
	 * Saves every online player with status "true" on the calling thread, since the connection
	 * closes right after. Enderchest and inventory get the player's own inventories, because they
	 * skip a shutdown save without one. Economy saves from its balance map.
	 */
	public void onShutDownDataSave() {
		PD.log.info("Saving online players data...");
		// A set, so each player is saved once.
		Set<Player> players = new HashSet<Player>();
		for (World world : Bukkit.getWorlds()) {
			players.addAll(world.getPlayers());
		}
		for (Player p : players) {
			// With logout true, the inventory, potion and location handlers drop the player from
			// their in-sync sets after saving.
			pd.getInventoryDataHandler().onDataSaveFunction(p, true, "true", p.getInventory(), p.getInventory().getArmorContents(), false, false);
			pd.getEnderchestDataHandler().onDataSaveFunction(p, true, "true", p.getEnderChest(), false, false);
			pd.getExperienceDataHandler().onDataSaveFunction(p, true, "true", false, false);
			pd.getPotionEffectsDataHandler().onDataSaveFunction(p, true, "true", false, false);
			pd.getHealthDataHandler().onDataSaveFunction(p, true, "true", false, false);
			pd.getLocationDataHandler().onDataSaveFunction(p, true, "true", false, false);
			pd.getEconomyDataHandler().onDataSaveFunction(p, true, "true", null, "Server shutdown", false, true, false);
		}
		PD.log.info("Data save complete for " + players.size() + " players.");
	}
}
