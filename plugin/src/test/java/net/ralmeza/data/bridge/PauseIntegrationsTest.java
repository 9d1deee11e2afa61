/*
 * Checks that MobArena, Parkour, Magic and DungeonsXL events pause and resume saving for a player.
 * Each test starts from a fresh database and a server loading those plugins and Vault, with Runner
 * joined and synced. pausedAfter fires one event on the server thread and reads the pause state
 * straight after it, so each assertion sees the effect of that one event.
 */
package net.ralmeza.data.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmakers.mine.bukkit.api.event.WandActivatedEvent;
import com.elmakers.mine.bukkit.api.event.WandDeactivatedEvent;
import com.garbagemule.MobArena.events.ArenaPlayerJoinEvent;
import com.garbagemule.MobArena.events.ArenaPlayerLeaveEvent;
import de.erethon.dungeonsxl.DungeonsXL;
import de.erethon.dungeonsxl.api.dungeon.Game;
import io.github.a5h73y.parkour.event.PlayerFinishCourseEvent;
import io.github.a5h73y.parkour.event.PlayerJoinCourseEvent;
import io.github.a5h73y.parkour.event.PlayerLeaveCourseEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

/** MobArena, Parkour, Magic and DungeonsXL pause a player's saves. */
public class PauseIntegrationsTest {
	private StandInServer server;
	private StandInPlayer player;

	@BeforeEach
	public void start() throws Exception {
		TestServer.resetDatabase();
		server = TestServer.start("pause", "Vault,MobArena,Parkour,Magic,DungeonsXL");
		player = TestServer.joinSynced(server, "Runner", null);
	}

	@AfterEach
	public void stop() {
		server.stop();
	}

	private boolean pausedAfter(Event event) {
		return server.sync(() -> {
			Bukkit.getPluginManager().callEvent(event);
			return PD.instance.isSyncPaused(player);
		});
	}

	@Test
	public void mobArenaPausesWhileInArena() {
		ArenaPlayerJoinEvent cancelled = new ArenaPlayerJoinEvent(player);
		cancelled.setCancelled(true);
		// A cancelled arena join must not pause him; only the uncancelled one does.
		assertFalse(pausedAfter(cancelled));
		assertTrue(pausedAfter(new ArenaPlayerJoinEvent(player)));
		assertFalse(pausedAfter(new ArenaPlayerLeaveEvent(player)));
	}

	@Test
	public void parkourPausesOnCourse() {
		assertTrue(pausedAfter(new PlayerJoinCourseEvent(player)));
		assertFalse(pausedAfter(new PlayerFinishCourseEvent(player)));
		// Joining a second time after finishing shows the pause can be set again, and leaving
		// clears it just as finishing does.
		assertTrue(pausedAfter(new PlayerJoinCourseEvent(player)));
		assertFalse(pausedAfter(new PlayerLeaveCourseEvent(player)));
	}

	@Test
	public void magicPausesWhileWandActive() {
		assertTrue(pausedAfter(new WandActivatedEvent(() -> player)));
		// Deactivating the wand clears the pause that activating it set.
		assertFalse(pausedAfter(new WandDeactivatedEvent(() -> player)));
	}

	@Test
	public void dungeonPlayerIsNotSavedAndResumedAfterTheGame() throws Exception {
		StandInPlayer guest = TestServer.joinSynced(server, "Guest", null);
		DungeonsXL dxl = (DungeonsXL) Bukkit.getPluginManager().getPlugin("DungeonsXL");
		Game game = new Game() {};
		// Both players are put in the same game; only Runner closes his ender chest, which
		// triggers the save that pauses him.
		dxl.games.put(player, game);
		dxl.games.put(guest, game);
		// A save (closing his ender chest) while in a game pauses him.
		server.sync(() -> {
			player.openInventory(player.getEnderChest());
			player.closeInventory();
			return null;
		});
		TestServer.await("Runner paused", () -> PD.instance.isSyncPaused(player));
		// Runner is taken out of the game before quitting, so his quit save stores level 7, while
		// Guest, still in the game, is not saved.
		dxl.games.remove(player);
		server.sync(() -> {
			player.setLevel(7);
			guest.setLevel(5);
			return null;
		});
		// Guest's balance of 33 makes his economy row show when his quit has been handled.
		server.economy().setBalance("Guest", 33);
		server.quit("Runner");
		server.quit("Guest");
		String sql = "SELECT exp_lvl FROM databridge_experience WHERE player_name = ?";
		TestServer.awaitValue("7", sql, "Runner");
		// The economy save comes after the experience save of the same quit.
		TestServer.awaitValue("1", "SELECT money = 33 FROM databridge_economy WHERE player_name = ?", "Guest");
		// Guest's stored level is still the 0 written at his join, not the 5 set later.
		assertEquals("0", TestServer.query(sql, "Guest"));
	}
}
