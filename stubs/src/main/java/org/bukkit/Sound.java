// Stand-in for Bukkit's org.bukkit.Sound (only the members this project calls, old and new names).
package org.bukkit;

public enum Sound {
	BLOCK_NOTE_BLOCK_PLING, BLOCK_NOTE_PLING, NOTE_PLING, ENTITY_ARROW_HIT_PLAYER, SUCCESSFUL_HIT
}
