/*
 * Runs the mpdb subcommands on a test server and checks the chat each sender receives and the rows
 * TestServer.query reads back. Before each test the database is reset, a server named "commands"
 * starts with Vault, and Admin joins fully synced; after each test the server stops. Tests that
 * need an offline target join Steve, then call quit, which returns only after his quit save has
 * reached the economy table. Some results are asserted right after server.line, while others are
 * polled with awaitMessage or TestServer.await until the text or the stored value appears.
 */
package net.ralmeza.data.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

public class CommandsTest {

	/**
	 * Table suffixes that are prefixed with "databridge_" when the delete and import tests count
	 * one player's rows.
	 */
	private static final String[] TABLES = {"inventory", "enderchest", "experience", "health", "potion_effects", "location", "economy"};
	private StandInServer server;
	private StandInPlayer admin;

	@BeforeEach
	public void start() throws Exception {
		// Resetting before start keeps rows written by an earlier test from leaking into this one.
		TestServer.resetDatabase();
		server = TestServer.start("commands", "Vault");
		admin = TestServer.joinSynced(server, "Admin", null);
	}

	@AfterEach
	public void stop() {
		server.stop();
	}

	@Test
	public void helpListsTheSubcommands() {
		// The bare command and console help both print the list to the console, so the last check
		// expects Admin's list twice in a row.
		server.line("mpdb");
		server.line("mpdb help");
		server.line("Admin: mpdb help");
		List<String> help = admin.getMessages();
		// Each subcommand needs a line starting with "§6/mpdb " plus its name; the name doubles as
		// the failure message.
		for (String sub : "help reload import inv armor enderchest exp delete eco saveandkick".split(" ")) {
			assertTrue(help.stream().anyMatch(m -> m.startsWith("§6/mpdb " + sub)), sub);
		}
		assertEquals(Stream.concat(help.stream(), help.stream()).toList(), server.consoleMessages());
	}

	@Test
	public void permissionAndArgumentErrors() {
		StandInPlayer steve = TestServer.joinSynced(server, "Steve", null);
		server.line("Steve: mpdb help");
		assertEquals(List.of("§cYou do not have permission to use this command!"), steve.getMessages());
		// Nine console lines give fifteen messages: six missing-argument cases print an error plus
		// a usage line, "foo" and "eco foo" print one unknown line each, and "inv Steve" is
		// refused because the console is not a player.
		for (String args : new String[] {"exp", "delete", "inv", "eco", "eco set Steve", "eco bal", "foo", "eco foo", "inv Steve"}) server.line("mpdb " + args);
		assertEquals(List.of("§cMissing arguments! Use /mpdb help", "§6/mpdb exp <player>", "§cMissing arguments! Use /mpdb help", "§6/mpdb delete <player>",
				"§cMissing arguments! Use /mpdb help", "§6/mpdb inv <player>", "§cMissing arguments! Use /mpdb help", "§6/mpdb eco take|add|set <player> <amount> or /mpdb eco bal <player>",
				"§cMissing arguments! Use /mpdb help", "§6/mpdb eco set <player> <amount>", "§cMissing arguments! Use /mpdb help", "§6/mpdb eco bal <player>",
				"§cUnknown command! Use /mpdb help", "§cUnknown command! Use /mpdb help", "§cOnly players can use this command!"), server.consoleMessages());
	}

	@Test
	public void reloadRereadsTheConfig() throws Exception {
		// The folder name matches the server name passed to TestServer.start.
		Path config = Path.of("target/commands/plugins/DataBridge/config.yml");
		// Changing the message text in the file shows that reload reads the file again rather than
		// keeping the old value.
		Files.writeString(config, Files.readString(config).replace("Configuration reloaded", "Konfiguration reloaded"));
		server.line("mpdb reload");
		assertEquals(List.of("§aKonfiguration reloaded."), server.consoleMessages());
	}

	@Test
	public void ecoChangesAndShowsAnOnlineBalanceInVault() {
		StandInPlayer steve = TestServer.joinSynced(server, "Steve", null);
		// Set, add and take trace 50, then 57, then 47, and the Vault balance must agree.
		server.line("mpdb eco set Steve 50");
		awaitMessage(server::consoleMessages, "§cSteve§e balance set! New balance: 50.0");
		server.line("Admin: mpdb eco add Steve 7");
		awaitMessage(admin::getMessages, "§aThe balance of §eSteve §ais now §e57.0§a.");
		server.line("mpdb eco take Steve 10");
		awaitMessage(server::consoleMessages, "New balance: 47.0");
		assertEquals(47.0, server.economy().getBalance(steve));
		server.line("Admin: mpdb eco bal Steve");
		// bal prints two decimals ("47.00"), while set, add and take print one ("47.0").
		awaitMessage(admin::getMessages, "§aBalance of §eSteve§a: §e47.00");
		server.line("mpdb eco bal Steve");
		awaitMessage(server::consoleMessages, "§cSteve§e balance: 47.00");
	}

	@Test
	public void ecoChangesAndShowsAnOfflineStoredBalance() throws Exception {
		TestServer.joinSynced(server, "Steve", null);
		// With Steve offline the same commands have to change his stored row: 100, then 120, then
		// 115.
		quit("Steve");
		server.line("Admin: mpdb eco set Steve 100");
		awaitMessage(admin::getMessages, "§ais now §e100.0§a.");
		server.line("mpdb eco add Steve 20");
		awaitMessage(server::consoleMessages, "New balance: 120.0");
		server.line("Admin: mpdb eco take Steve 5");
		awaitMessage(admin::getMessages, "§ais now §e115.0§a.");
		assertEquals(115.0, Double.parseDouble(TestServer.query("SELECT money FROM databridge_economy WHERE player_name = ?", "Steve")));
		server.line("mpdb eco bal Steve");
		awaitMessage(server::consoleMessages, "§cSteve§e balance: 115.00");
		server.line("Admin: mpdb eco bal Steve");
		awaitMessage(admin::getMessages, "§aBalance of §eSteve§a: §e115.00");
	}

	@Test
	public void ecoRefusesANonNumberAndAnUnknownPlayer() throws Exception {
		TestServer.joinSynced(server, "Steve", null);
		quit("Steve");
		server.line("mpdb eco set Steve lots");
		awaitMessage(server::consoleMessages, "§2[MPDB] §eReplace <amount> with a number!");
		server.line("Admin: mpdb eco add Steve lots");
		server.line("Admin: mpdb eco take Admin lots");
		// Both player attempts with "lots" must each yield a usage line, so the count must reach
		// two.
		TestServer.await("two tips", () -> admin.getMessages().stream().filter(m -> m.startsWith("§cUsage: /mpdb eco")).count() == 2);
		server.line("mpdb eco bal Nobody");
		awaitMessage(server::consoleMessages, "§2[MPDB] §ePlayer not found!");
		server.line("Admin: mpdb eco set Nobody 5");
		awaitMessage(admin::getMessages, "§cPlayer not found!");
		// A new player's stored money starts at 0.0 and none of the refused commands changed it.
		assertEquals(0.0, Double.parseDouble(TestServer.query("SELECT money FROM databridge_economy WHERE player_name = ?", "Steve")));
	}

	@Test
	public void invArmorEnderchestOpenAnOnlineTarget() {
		StandInPlayer steve = TestServer.joinSynced(server, "Steve", null);
		server.line("Admin: mpdb inv Steve");
		// assertSame shows the view holds Steve's own inventory object, so edits to it apply to
		// him directly.
		assertSame(steve.getInventory(), admin.getOpenView().getTopInventory());
		server.line("Admin: mpdb enderchest Steve");
		assertSame(steve.getEnderChest(), admin.getOpenView().getTopInventory());
		server.line("Admin: mpdb armor Steve");
		// Armor slot 0 holds the boots, which reach Steve's armor contents at once.
		edit(0, Material.IRON_BOOTS);
		assertEquals(new ItemStack(Material.IRON_BOOTS), steve.getInventory().getArmorContents()[0]);
	}

	@Test
	public void invArmorEnderchestStoreTheEditsOfAnOfflineTarget() throws Exception {
		TestServer.joinSynced(server, "Steve", p -> p.getInventory().setItem(0, new ItemStack(Material.DIAMOND)));
		quit("Steve");
		// Joining the three stored columns into one string lets any single edit be noticed as a
		// change.
		String stored = "SELECT CONCAT(i.inventory, i.armor, e.enderchest) FROM databridge_inventory i JOIN databridge_enderchest e USING (player_name) WHERE player_name = 'Steve'";
		Object[][] edits = {{"inv", 1, Material.STONE}, {"armor", 3, Material.IRON_HELMET}, {"enderchest", 0, Material.ENDER_PEARL}};
		for (Object[] e : edits) {
			String before = TestServer.query(stored);
			server.line("Admin: mpdb " + e[0] + " Steve");
			TestServer.await("the " + e[0] + " view", () -> admin.getOpenView() != null);
			// Only the inventory view has the diamond in slot 0; the armor and enderchest views
			// start empty there.
			assertEquals("inv".equals(e[0]) ? new ItemStack(Material.DIAMOND) : null, admin.getOpenView().getTopInventory().getItem(0));
			edit((Integer) e[1], (Material) e[2]);
			// Waits until the stored text differs from its value before this edit.
			TestServer.await("the stored " + e[0], () -> !before.equals(query(stored)));
		}
		// Rejoining loads the stored edits, proving each view's changes were saved to the right
		// table.
		StandInPlayer steve = TestServer.joinSynced(server, "Steve", null);
		assertEquals(new ItemStack(Material.STONE), steve.getInventory().getItem(1));
		assertEquals(new ItemStack(Material.IRON_HELMET), steve.getInventory().getArmorContents()[3]);
		assertEquals(new ItemStack(Material.ENDER_PEARL), steve.getEnderChest().getItem(0));
		server.line("Admin: mpdb inv Nobody");
		awaitMessage(admin::getMessages, "§cPlayer not found!");
	}

	@Test
	public void expShowsTheLiveThenTheStoredLevelAndExp() throws Exception {
		// Online, the live level 5 and exp 0.5 are shown; after quitting, the row is edited to 8
		// and 0.25 to show the stored values are read.
		TestServer.joinSynced(server, "Steve", p -> {
			p.setLevel(5);
			p.setExp(0.5f);
		});
		server.line("mpdb exp Steve");
		assertEquals(List.of("§eSteve§a: level §e5§a, exp §e0.5"), server.consoleMessages());
		quit("Steve");
		TestServer.update("UPDATE databridge_experience SET exp_lvl = 8, exp = 0.25 WHERE player_name = 'Steve'");
		server.line("Admin: mpdb exp Steve");
		awaitMessage(admin::getMessages, "§eSteve§a: level §e8§a, exp §e0.25");
	}

	@Test
	public void deleteRemovesOnlyAnOfflinePlayersRows() throws Exception {
		TestServer.joinSynced(server, "Steve", null);
		// An online target is refused before anything is deleted.
		server.line("mpdb delete Steve");
		assertEquals(List.of("§cThis player is online!"), server.consoleMessages());
		quit("Steve");
		server.line("mpdb delete Steve");
		awaitMessage(server::consoleMessages, "§aPlayer data deleted.");
		// Steve's rows are gone from every table while Admin's single row in each stays.
		for (String t : TABLES) {
			assertEquals("0", TestServer.query("SELECT COUNT(*) FROM databridge_" + t + " WHERE player_name = 'Steve'"), t);
			assertEquals("1", TestServer.query("SELECT COUNT(*) FROM databridge_" + t + " WHERE player_name = 'Admin'"), t);
		}
		// A second delete finds no rows and reports the player as not found.
		server.line("mpdb delete Steve");
		awaitMessage(server::consoleMessages, "§cPlayer not found!");
	}

	@Test
	public void importWritesOnlyOnlinePlayersWithoutRows() throws Exception {
		TestServer.joinSynced(server, "Steve", null);
		// Steve stays online with no rows, while Admin keeps his rows with a marker value that
		// import must leave as "kept".
		for (String t : TABLES) TestServer.update("DELETE FROM databridge_" + t + " WHERE player_name = 'Steve'");
		TestServer.update("UPDATE databridge_inventory SET inventory = 'kept' WHERE player_name = 'Admin'");
		server.line("mpdb import");
		awaitMessage(server::consoleMessages, "§aImport done");
		for (String t : TABLES) assertEquals("1", TestServer.query("SELECT COUNT(*) FROM databridge_" + t + " WHERE player_name = 'Steve'"), t);
		assertEquals("kept", TestServer.query("SELECT inventory FROM databridge_inventory WHERE player_name = 'Admin'"));
	}

	@Test
	public void saveAndKickSavesKicksAndRefusesLogins() throws Exception {
		StandInPlayer steve = TestServer.joinSynced(server, "Steve", null);
		// The level change runs on the server's main thread; saveandkick must then store 9.
		server.sync(() -> {
			steve.setLevel(9);
			return null;
		});
		server.line("mpdb saveandkick");
		assertFalse(steve.isOnline() || admin.isOnline());
		assertEquals("9", TestServer.query("SELECT exp_lvl FROM databridge_experience WHERE player_name = 'Steve'"));
		assertEquals("true", TestServer.query("SELECT sync_complete FROM databridge_inventory WHERE player_name = 'Steve'"));
		assertEquals(List.of("§aAll players were saved and kicked."), server.consoleMessages());
		// A null join result means new logins are refused after saveandkick.
		assertNull(server.join("Alex"));
	}

	// Puts an item in a slot of the admin's open view, then closes it.
	private void edit(int slot, Material item) {
		// The edit and close run on the main thread; the offline test then waits for the stored
		// row to change.
		server.sync(() -> {
			Inventory view = admin.getOpenView().getTopInventory();
			view.setItem(slot, new ItemStack(item));
			admin.closeInventory();
			return null;
		});
	}

	// Quits and waits for the quit save's last row.
	private void quit(String name) {
		server.quit(name);
		// Waits until the economy row's sync_complete reads "true".
		TestServer.awaitValue("true", "SELECT sync_complete FROM databridge_economy WHERE player_name = ?", name);
	}

	/**
	 * Lets lambdas call TestServer.query, which throws a checked exception; any failure becomes
	 * null.
	 */
	private static String query(String sql) {
		try {
			return TestServer.query(sql);
		} catch (Exception e) {
			return null;
		}
	}

	private static void awaitMessage(Supplier<List<String>> messages, String text) {
		// Matching uses contains, so a fragment such as "New balance: 47.0" is enough.
		TestServer.await(text, () -> messages.get().stream().anyMatch(m -> m.contains(text)));
	}
}
