// Stand-in for Magic's com.elmakers.mine.bukkit.api.magic.Mage (only the members this project calls).
package com.elmakers.mine.bukkit.api.magic;

import org.bukkit.entity.Player;

public interface Mage {
	Player getPlayer();
}
