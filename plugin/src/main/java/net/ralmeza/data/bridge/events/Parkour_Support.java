/*
 * Three Parkour handlers switch the plugin's per-player sync pause: joining a course pauses it,
 * and finishing or leaving resumes it.
 */
package net.ralmeza.data.bridge.events;

import io.github.a5h73y.parkour.event.PlayerFinishCourseEvent;
import io.github.a5h73y.parkour.event.PlayerJoinCourseEvent;
import io.github.a5h73y.parkour.event.PlayerLeaveCourseEvent;

import net.ralmeza.data.bridge.PD;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Pauses a player's sync while they are on a Parkour course.
 */
public class Parkour_Support implements Listener {
	private PD pd;

	public Parkour_Support(PD pd) {
		this.pd = pd;
	}

	@EventHandler
	public void onCourseJoin(PlayerJoinCourseEvent event) {
		pd.pausePlayerSync(event.getPlayer());
	}

	@EventHandler
	public void onCourseFinish(PlayerFinishCourseEvent event) {
		// Finishing resumes the sync just as leaving does, so either way off the course ends the
		// pause.
		pd.resumePlayerSync(event.getPlayer());
	}

	@EventHandler
	public void onCourseLeave(PlayerLeaveCourseEvent event) {
		pd.resumePlayerSync(event.getPlayer());
	}
}
