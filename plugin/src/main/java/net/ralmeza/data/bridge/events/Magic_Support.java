package net.ralmeza.data.bridge.events;

import com.elmakers.mine.bukkit.api.event.WandActivatedEvent;
import com.elmakers.mine.bukkit.api.event.WandDeactivatedEvent;

import net.ralmeza.data.bridge.PD;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Pauses a player's sync while a Magic wand is active (its inventory may hold the wand's spells).
 */
public class Magic_Support implements Listener {
	private PD pd;

	public Magic_Support(PD pd) {
		this.pd = pd;
	}

	/**
	 * Nothing else in this class resumes the sync, so each pause here waits for the deactivation
	 * event.
	 */
	@EventHandler
	public void onWandActivated(WandActivatedEvent event) {
		// A mage is not always a player (e.g. a command block).
		Player player = event.getMage().getPlayer();
		if (player != null) {
			pd.pausePlayerSync(player);
		}
	}

	@EventHandler
	public void onWandDeactivated(WandDeactivatedEvent event) {
		Player player = event.getMage().getPlayer();
		if (player != null) {
			pd.resumePlayerSync(player);
		}
	}
}
