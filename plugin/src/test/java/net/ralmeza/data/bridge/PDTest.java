/*
 * Starts a server with Vault and checks that the plugin instance is set, that all seven databridge
 * tables exist and are empty, and that Vault was detected. It then stops the server and checks
 * that the vaultEnabled and isDisabling flags are back to false.
 */
package net.ralmeza.data.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

public class PDTest {

	@Test
	public void enablesAndCreatesTablesThenDisablesClean() throws Exception {
		TestServer.resetDatabase();
		StandInServer server = TestServer.start("pd", "Vault");
		try {
			assertNotNull(PD.instance);
			for (String table : new String[] {"inventory", "enderchest", "experience", "health", "potion_effects", "location", "economy"}) {
				assertEquals("0", TestServer.query("SELECT COUNT(*) FROM `databridge_" + table + "`"));
			}
			assertEquals(true, PD.vaultEnabled);
		} finally {
			// Stopping in finally keeps a failed assertion from leaving the server running.
			server.stop();
		}
		// Cleanup puts the static state back for the next enable.
		assertFalse(PD.vaultEnabled);
		assertFalse(PD.isDisabling);
	}
}
