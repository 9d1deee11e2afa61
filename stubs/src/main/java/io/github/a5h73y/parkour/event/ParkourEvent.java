// Stand-in for Parkour's io.github.a5h73y.parkour.event.ParkourEvent (only the members this project calls).
package io.github.a5h73y.parkour.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class ParkourEvent extends Event {
	private Player player;

	public ParkourEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}
}
