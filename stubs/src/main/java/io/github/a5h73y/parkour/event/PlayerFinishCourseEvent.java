// Stand-in for Parkour's io.github.a5h73y.parkour.event.PlayerFinishCourseEvent (only the members this project calls).
package io.github.a5h73y.parkour.event;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerFinishCourseEvent extends ParkourEvent {
	private static final HandlerList handlers = new HandlerList();

	public PlayerFinishCourseEvent(Player player) {
		super(player);
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
