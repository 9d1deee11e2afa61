// Stand-in for Parkour's io.github.a5h73y.parkour.event.PlayerLeaveCourseEvent (only the members this project calls).
package io.github.a5h73y.parkour.event;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerLeaveCourseEvent extends ParkourEvent {
	private static final HandlerList handlers = new HandlerList();

	public PlayerLeaveCourseEvent(Player player) {
		super(player);
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
