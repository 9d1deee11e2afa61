package net.ralmeza.data.bridge;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Plays the plugin's notification sounds. Sound names changed between Minecraft versions, so the
 * name follows the version flags set by PD.getMcVersion.
 */
public class SoundHandler {
	
	private PD pd;
	
	public SoundHandler(PD pd) {
		this.pd = pd;
	}
	
	public void sendPlingSound(Player player) {
		// is13API is tested before is19Server, so it wins when both flags are set.
		if (PD.is13API) {
			playSound(player, "BLOCK_NOTE_BLOCK_PLING");
		} else if (PD.is19Server) {
			playSound(player, "BLOCK_NOTE_PLING");
		} else {
			playSound(player, "NOTE_PLING");
		}
	}
	
	public void sendArrowHit(Player player) {
		if (PD.is19Server) {
			playSound(player, "ENTITY_ARROW_HIT_PLAYER");
		} else {
			playSound(player, "SUCCESSFUL_HIT");
		}
	}
	
	private void playSound(Player player, String name) {
		try {
			// Volume and pitch are both 1. Sound.valueOf needs the exact enum constant name.
			player.playSound(player.getLocation(), Sound.valueOf(name), 1, 1);
		} catch (Exception e) {
			// The sound does not exist on this server version; nothing is played.
		}
	}
	
}
