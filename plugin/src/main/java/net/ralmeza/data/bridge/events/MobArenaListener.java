/*
 * Two MobArena handlers switch the plugin's per-player sync pause: a join that was not cancelled
 * pauses it, and any leave resumes it.
 */
package net.ralmeza.data.bridge.events;

import com.garbagemule.MobArena.events.ArenaPlayerJoinEvent;
import com.garbagemule.MobArena.events.ArenaPlayerLeaveEvent;

import net.ralmeza.data.bridge.PD;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Pauses a player's sync while they are in a MobArena arena.
 */
public class MobArenaListener implements Listener {
	private PD pd;

	public MobArenaListener(PD pd) {
		this.pd = pd;
	}

	@EventHandler
	public void onArenaJoin(ArenaPlayerJoinEvent event) {
		// A cancelled join keeps the player out of the arena, so the sync keeps running.
		if (!event.isCancelled()) {
			pd.pausePlayerSync(event.getPlayer());
		}
	}

	@EventHandler
	public void onArenaLeave(ArenaPlayerLeaveEvent event) {
		pd.resumePlayerSync(event.getPlayer());
	}
}
