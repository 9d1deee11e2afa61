/*
 * Checks that while a rejoining player's data sync is unfinished, inventory clicks, drops,
 * pickups, block placement and typed commands are blocked with one warning each, and that they go
 * through once it completes. rejoinWithInventorySyncOpen holds the sync open by setting Steve's
 * stored inventory flag back to "false" before he rejoins. fire calls the four events on the
 * server thread and reports which were cancelled. Further tests cover a 1.7.2 server without UUID
 * support, where pickups are not guarded, and the console stop command, which saves and kicks
 * players before shutdown.
 */
package net.ralmeza.data.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInInventory;
import standin.StandInPlayer;
import standin.StandInServer;

public class GuardsTest {

	/**
	 * The exact chat text of each warning; the tests count it to check one warning per blocked
	 * action.
	 */
	private static final String WARN = "§cYour data is still being synced, please wait a moment.";
	private StandInServer server;

	@BeforeEach
	public void reset() throws Exception {
		TestServer.resetDatabase();
	}

	@AfterEach
	public void stop() {
		if (server != null) server.stop();
	}

	@Test
	public void actionsAreCancelledWithAWarningUntilTheSyncEnds() throws Exception {
		server = TestServer.start("guards", "Vault", "General.syncTimeout", 600);
		StandInPlayer steve = rejoinWithInventorySyncOpen();
		assertEquals(List.of(true, true, true, true), fire(steve));
		server.line("Steve: spawn");
		assertFalse(server.dispatched().contains("spawn"));
		// Five warnings: four from the cancelled events and one from the "spawn" command line.
		assertEquals(5, steve.getMessages().stream().filter(WARN::equals).count());

		// Setting the row to "true" by hand lets the pending sync finish; the await then polls
		// until the API reports it complete.
		TestServer.update("UPDATE databridge_inventory SET sync_complete = 'true' WHERE player_name = ?", "Steve");
		TestServer.await("Steve's sync", () -> PD.api.isSyncComplete(steve));
		assertEquals(List.of(false, false, false, false), fire(steve));
		server.line("Steve: spawn");
		assertTrue(server.dispatched().contains("spawn"));
		// Still five, so none of the allowed actions adds a warning.
		assertEquals(5, steve.getMessages().stream().filter(WARN::equals).count());
	}

	@Test
	public void pickupIsNotGuardedBelowUuidSupport() throws Exception {
		// This server is built by hand rather than through TestServer.start, so that the Bukkit
		// version can be set to 1.7.2. Its config is the bundled config.yml with the test database
		// name and a 600 timeout swapped in.
		File folder = new File("target/guards172/plugins/DataBridge");
		folder.mkdirs();
		String config = new String(GuardsTest.class.getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
		Files.writeString(new File(folder, "config.yml").toPath(), config.replace("databaseName: databridge", "databaseName: " + TestServer.DB)
				.replace("syncTimeout: 10", "syncTimeout: 600"));
		Properties p = new Properties();
		p.setProperty("standin.dataDir", "target/guards172");
		p.setProperty("standin.plugins", "Vault");
		p.setProperty("standin.bukkitVersion", "1.7.2-R0.1-SNAPSHOT");
		server = StandInServer.start(p);
		// UUID support is off at this version, which is what the pickup expectation below rests
		// on.
		assertFalse(PD.UUIDsupport);
		StandInPlayer steve = rejoinWithInventorySyncOpen();
		// The drop guard still holds, so only the missing listener lets the pickup through.
		assertEquals(List.of(true, true, false, true), fire(steve));
	}

	@Test
	public void consoleStopSavesAndKicksEveryoneFirst() throws Exception {
		server = TestServer.start("guards", "Vault");
		StandInPlayer steve = TestServer.joinSynced(server, "Steve", null);
		// The level is set on the server thread through sync, so it is in place before the stop
		// line is read.
		server.sync(() -> {
			steve.setLevel(7);
			return null;
		});
		server.line("stop");
		// After "stop", Steve is offline, his level 7 is stored and his inventory flag is "true",
		// so his quit save finished as part of the stop.
		assertFalse(steve.isOnline());
		assertEquals("7", TestServer.query("SELECT exp_lvl FROM databridge_experience WHERE player_name = ?", "Steve"));
		assertEquals("true", TestServer.query("SELECT sync_complete FROM databridge_inventory WHERE player_name = ?", "Steve"));
	}

	// Steve's second session, whose sync waits on his inventory row (left at "false").
	private StandInPlayer rejoinWithInventorySyncOpen() throws Exception {
		TestServer.joinSynced(server, "Steve", null);
		server.quit("Steve");
		// The flag is flipped only after the quit save is stored, so that save cannot overwrite
		// the "false" written next.
		TestServer.awaitValue("true", "SELECT sync_complete FROM databridge_inventory WHERE player_name = ?", "Steve");
		TestServer.update("UPDATE databridge_inventory SET sync_complete = 'false' WHERE player_name = ?", "Steve");
		// The returned player is online but unsynced, and stays so until the row is set back to
		// "true".
		return server.join("Steve");
	}

	// Inventory click, drop, pickup and block place by the player: whether each was cancelled.
	private List<Boolean> fire(StandInPlayer player) {
		return server.sync(() -> {
			List<Event> events = List.of(new InventoryClickEvent(new StandInInventory.View(player.getInventory(), player)),
					new PlayerDropItemEvent(player), new PlayerPickupItemEvent(player), new BlockPlaceEvent(player));
			events.forEach(server.getPluginManager()::callEvent);
			// Each of the four events is Cancellable, so the list reports cancellation in the
			// order click, drop, pickup, place.
			return events.stream().map(e -> ((Cancellable) e).isCancelled()).toList();
		});
	}
}
