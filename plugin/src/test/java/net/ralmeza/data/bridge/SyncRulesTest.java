package net.ralmeza.data.bridge;

import static net.ralmeza.data.bridge.SyncCoreTest.get;
import static net.ralmeza.data.bridge.SyncCoreTest.num;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** The rule under the sync: no save before load. */
public class SyncRulesTest {

	StandInServer server;

	@BeforeEach
	public void reset() throws Exception {
		TestServer.resetDatabase();
	}

	@AfterEach
	public void stop() {
		if (server != null) server.stop();
	}

	@Test
	public void aPlayerWhoseRowsAreNotLoadedIsNeverSaved() throws Exception {
		server = TestServer.start("rules-wait", "Vault");
		TestServer.joinSynced(server, "Steve", p -> p.getEnderChest().setItem(0, new ItemStack(Material.BREAD)));
		server.economy().setBalance("Steve", 50);
		server.quit("Steve");
		// Waits until the quit save is done before the rows are changed under it.
		SyncCoreTest.awaitStatus("true", "Steve");
		// Another server is still writing them
		for (String t : SyncCoreTest.ALL) TestServer.update("UPDATE `databridge_" + t + "` SET sync_complete = 'false'");
		TestServer.update("UPDATE databridge_health SET health = 5");
		String chest = get("enderchest", "enderchest", "Steve");
		// The join backs up and clears his local chest and money while it waits; he leaves before the load
		server.join("Steve", null);
		Thread.sleep(1000);
		server.quit("Steve");
		Thread.sleep(300); // the quit save runs on the next tick
		server.stop();
		// Still "false": a save of the cleared local state would have set "true" and overwritten
		// the chest, money and health.
		for (String t : SyncCoreTest.MINE) assertEquals("false", get(t, "sync_complete", "Steve"), t);
		assertEquals(chest, get("enderchest", "enderchest", "Steve"));
		// 50 is the balance saved at the earlier quit; the cleared local money must not replace
		// it.
		assertEquals(50, num("economy", "money", "Steve"));
		assertEquals(5, num("health", "health", "Steve"));
	}
}
