// Stand-in for CMI's com.Zrips.CMI.Containers.CMIUser (only the members this project calls).
package com.Zrips.CMI.Containers;

import java.util.UUID;
import org.bukkit.OfflinePlayer;

public class CMIUser {
	private OfflinePlayer player;

	public CMIUser(OfflinePlayer player) {
		this.player = player;
	}

	public UUID getUniqueId() {
		return player.getUniqueId();
	}

	public String getName() {
		return player.getName();
	}
}
