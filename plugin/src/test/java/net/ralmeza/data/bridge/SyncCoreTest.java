package net.ralmeza.data.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.ralmeza.data.bridge.utils.ItemStackSerializer;
import standin.StandInPlayer;
import standin.StandInServer;

/** Join, quit and save of economy, enderchest and health/food/air, as the stand-in runs PD. */
public class SyncCoreTest {

	/**
	 * The three tables whose status awaitStatus polls, the ones these tests change; ALL names
	 * every table, for steps that must edit or count each one.
	 */
	static final String[] MINE = {"economy", "enderchest", "health"};
	static final String[] ALL = {"inventory", "enderchest", "experience", "health", "potion_effects", "location", "economy"};
	/**
	 * The running test's server, which stop() shuts down afterwards; a test that starts a second
	 * server stops the first itself before reassigning this field.
	 */
	StandInServer server;

	@BeforeEach
	public void reset() throws Exception {
		// Without the drop, rows left by an earlier test would be loaded on join and change
		// balances, chests and health.
		TestServer.resetDatabase();
	}

	@AfterEach
	public void stop() {
		if (server != null) server.stop();
	}

	/** A column of the player's row. */
	static String get(String table, String column, String name) throws Exception {
		// Table and column are joined into the SQL text, and only the player name is a bound
		// parameter; the result is the first column of the first row, or null when there is no
		// row.
		return TestServer.query("SELECT `" + column + "` FROM `databridge_" + table + "` WHERE player_name = ?", name);
	}

	static double num(String table, String column, String name) throws Exception {
		// With no row, query gives null and parseDouble throws NullPointerException, so a missing
		// player fails the test here.
		return Double.parseDouble(get(table, column, name));
	}

	static ItemStack[] chest(String name) throws Exception {
		// Decodes the stored Base64 enderchest into slots, so a test compares items and not
		// encoded strings.
		return new ItemStackSerializer(null).fromBase64(get("enderchest", "enderchest", name));
	}

	static void awaitStatus(String status, String name) {
		// Each of the three tables must reach the status in turn, with up to 15 seconds for each,
		// and the first one that times out fails the test.
		for (String t : MINE) TestServer.awaitValue(status, "SELECT sync_complete FROM `databridge_" + t + "` WHERE player_name = ?", name);
	}

	@Test
	public void steveTakesMoneyEnderchestHealthFoodAndAirFromServerAToB() throws Exception {
		// Server B below gets its own target folder, core-b, so whatever Steve has there can only
		// come from the shared database.
		server = TestServer.start("core-a", "Vault");
		StandInPlayer a = TestServer.joinSynced(server, "Steve", null);
		server.economy().setBalance("Steve", 150);
		server.sync(() -> {
			a.getEnderChest().setItem(3, new ItemStack(Material.DIAMOND, 5));
			a.setHealth(12);
			a.setFoodLevel(7);
			a.setRemainingAir(100);
			return null;
		});
		server.quit("Steve");
		// The quit save must have written "true" before server A stops, or B could join while the
		// rows still read "false".
		awaitStatus("true", "Steve");
		server.stop();
		server = TestServer.start("core-b", "Vault");
		StandInPlayer b = TestServer.joinSynced(server, "Steve", null);
		assertEquals(150, server.economy().getBalance(b));
		server.sync(() -> {
			assertEquals(new ItemStack(Material.DIAMOND, 5), b.getEnderChest().getItem(3));
			assertEquals(12, b.getHealth());
			assertEquals(7, b.getFoodLevel());
			assertEquals(100, b.getRemainingAir());
			return null;
		});
		// Once B has loaded him, his rows go back to "false" while he stays online.
		awaitStatus("false", "Steve");
	}

	@Test
	public void rowStillBeingWrittenLoadsWhenTrueOrElseAfterTimeout() throws Exception {
		// Alex must still be waiting after the 1 s sleep plus up to 1.5 s for Steve, so this
		// timeout has to last longer than that.
		server = TestServer.start("core-wait", "Vault", "General.syncTimeout", 3);
		for (String name : new String[] {"Steve", "Alex"}) {
			// Each player leaves a bread in slot 0 and quits, so both have rows that read "true".
			TestServer.joinSynced(server, name, p -> p.getEnderChest().setItem(0, new ItemStack(Material.BREAD)));
			server.quit(name);
			awaitStatus("true", name);
		}
		// Another server is still writing them
		for (String t : ALL) TestServer.update("UPDATE `databridge_" + t + "` SET sync_complete = 'false'");
		// These and the money below differ from the players' local state, so the checks at the end
		// prove the rows were loaded.
		TestServer.update("UPDATE databridge_health SET health = 5");
		TestServer.update("UPDATE databridge_economy SET money = 40");
		// The cleared chests mean any bread found later comes from the database row.
		StandInPlayer steve = server.join("Steve", p -> p.getEnderChest().clear());
		StandInPlayer alex = server.join("Alex", p -> p.getEnderChest().clear());
		Thread.sleep(1000);
		assertFalse(PD.api.isSyncComplete(steve), "a \"false\" row is not loaded");
		// Only Steve's rows turn "true", so he loads and Alex keeps waiting on his "false" rows.
		for (String t : ALL) TestServer.update("UPDATE `databridge_" + t + "` SET sync_complete = 'true' WHERE player_name = 'Steve'");
		assertTrue(StandInServer.waitFor(() -> PD.api.isSyncComplete(steve), 1500), "Steve loads as his rows turn \"true\"");
		assertFalse(PD.api.isSyncComplete(alex), "Alex waits for the timeout");
		TestServer.await("Alex's load after the timeout", () -> PD.api.isSyncComplete(alex));
		for (StandInPlayer p : new StandInPlayer[] {steve, alex}) {
			// Both players show 40 and health 5, so a load after the timeout also uses the "false"
			// rows.
			assertEquals(40, server.economy().getBalance(p));
			server.sync(() -> {
				assertEquals(5, p.getHealth());
				assertEquals(new ItemStack(Material.BREAD), p.getEnderChest().getItem(0));
				return null;
			});
		}
	}

	@Test
	public void newPlayerGetsRowsFromLocalDataAndNewPlayersCmdOnce() throws Exception {
		// <PlayerName> in the command is replaced, which gives "say Welcome Alex".
		server = TestServer.start("core-new", "Vault", "New-Players-Cmd", List.of("say Welcome <PlayerName>"));
		// Alex has no rows yet, so this local 30, together with the health and apple below, must
		// be written as his new rows.
		server.economy().setBalance("Alex", 30);
		TestServer.joinSynced(server, "Alex", p -> {
			p.setHealth(15);
			p.getEnderChest().setItem(0, new ItemStack(Material.APPLE));
		});
		TestServer.awaitValue("false", "SELECT sync_complete FROM databridge_economy WHERE player_name = 'Alex' AND money = 30");
		assertEquals(15, num("health", "health", "Alex"));
		assertEquals(new ItemStack(Material.APPLE), chest("Alex")[0]);
		TestServer.await("the welcome", () -> server.dispatched().contains("say Welcome Alex"));
		server.quit("Alex");
		awaitStatus("true", "Alex");
		// His rows now exist, so this join must not run the command again, and the count stays at
		// 1.
		TestServer.joinSynced(server, "Alex", null);
		Thread.sleep(300); // the SyncCompleteEvent runs a tick after the sync
		assertEquals(1, server.dispatched().stream().filter("say Welcome Alex"::equals).count());
	}

	@Test
	public void periodicSaveWritesFalse() throws Exception {
		// Interval 0 minutes: a Bukkit timer with period 0 runs every tick, so DataSaveTask saves each tick
		server = TestServer.start("core-save", "Vault", "General.saveDataTask.interval", 0);
		StandInPlayer steve = TestServer.joinSynced(server, "Steve", null);
		server.economy().setBalance("Steve", 70);
		// The expected chest is encoded by the plugin's own serializer, so the string matches what
		// a save writes.
		String chest = server.sync(() -> {
			steve.setHealth(9);
			steve.getEnderChest().setItem(1, new ItemStack(Material.TORCH));
			return PD.instance.getItemStackSerializer().toBase64(steve.getEnderChest().getContents());
		});
		// A save while he is online writes "false", and the extra conditions wait for the new
		// values, not just the status.
		TestServer.awaitValue("false", "SELECT sync_complete FROM databridge_health WHERE player_name = 'Steve' AND health = 9");
		TestServer.awaitValue("false", "SELECT sync_complete FROM databridge_economy WHERE player_name = 'Steve' AND money = 70");
		TestServer.awaitValue("false", "SELECT sync_complete FROM databridge_enderchest WHERE player_name = 'Steve' AND enderchest = ?", chest);
	}

	@Test
	public void stoppingTheServerSavesEveryoneOnlineAsTrue() throws Exception {
		server = TestServer.start("core-stop", "Vault");
		StandInPlayer steve = TestServer.joinSynced(server, "Steve", null);
		StandInPlayer alex = TestServer.joinSynced(server, "Alex", null);
		server.economy().setBalance("Steve", 80);
		String chest = server.sync(() -> {
			steve.setHealth(11);
			alex.setFoodLevel(4);
			alex.getEnderChest().setItem(1, new ItemStack(Material.ARROW));
			return PD.instance.getItemStackSerializer().toBase64(alex.getEnderChest().getContents());
		});
		Thread.sleep(1100); // the shutdown save takes money from the map EcoUpdateTask refreshes each second
		server.stop();
		for (String name : new String[] {"Steve", "Alex"}) {
			// The table name is the assertion message, so a failure shows which table was not
			// saved.
			for (String t : MINE) assertEquals("true", get(t, "sync_complete", name), t);
		}
		assertEquals(80, num("economy", "money", "Steve"));
		assertEquals(11, num("health", "health", "Steve"));
		assertEquals(4, num("health", "food", "Alex"));
		assertEquals(chest, get("enderchest", "enderchest", "Alex"));
	}

	@Test
	public void offlineMoneyIsAppliedOnJoinAndThePlayerIsTold() throws Exception {
		server = TestServer.start("core-offline", "Vault");
		// Rows already read "true", so the join loads them at once.
		String insert = "INSERT INTO databridge_economy (player_uuid, player_name, money, offline_money, sync_complete, last_seen) VALUES (?, ?, ?, ?, 'true', '0')";
		// Steve: 100 plus 25 offline gives 125, offline_money goes to 0 and he is told 25.0.
		TestServer.update(insert, uuid("Steve"), "Steve", 100, 25);
		// A debt larger than the balance takes all of it and keeps the rest
		TestServer.update(insert, uuid("Alex"), "Alex", 20, -30);
		StandInPlayer steve = TestServer.joinSynced(server, "Steve", null);
		StandInPlayer alex = TestServer.joinSynced(server, "Alex", null);
		assertEquals(125, server.economy().getBalance(steve));
		assertEquals(0, server.economy().getBalance(alex));
		TestServer.await("Steve told", () -> steve.getMessages().stream().anyMatch(m -> m.contains("received §e25.0")));
		TestServer.await("Alex told", () -> alex.getMessages().stream().anyMatch(m -> m.contains("received §e-20.0")));
		assertEquals(0, num("economy", "offline_money", "Steve"));
		assertEquals(125, num("economy", "money", "Steve"));
		assertEquals(-10, num("economy", "offline_money", "Alex"));
	}

	/** PD's economy, but the next `times` calls of `method` are lost, or throw when throwing. */
	static void faulty(String method, int times, boolean throwing) {
		// The real economy is kept so that every other method, and calls after the faults run out,
		// pass through to it.
		Economy real = PD.vault;
		AtomicInteger left = new AtomicInteger(times);
		PD.vault = (Economy) Proxy.newProxyInstance(Economy.class.getClassLoader(), new Class<?>[] {Economy.class}, (proxy, m, args) -> {
			// getAndDecrement returns the old count, so with times 3 exactly the first three calls
			// of the method are hit; later ones go to real.
			if (!m.getName().equals(method) || left.getAndDecrement() <= 0) return m.invoke(real, args);
			if (throwing) throw new IllegalStateException("economy down");
			return null;
		});
	}

	/** Database 120 (Steve, Alex) or 20 (Bob): a lost deposit or withdrawal is retried; a throw restores the local 30 and warns. */
	@Test
	public void joinRetriesLostMoneyMovesAndRestoresTheLocalBalanceWhenTheEconomyThrows() throws Exception {
		server = TestServer.start("core-faults", "Vault");
		String insert = "INSERT INTO databridge_economy (player_uuid, player_name, money, offline_money, sync_complete, last_seen) VALUES (?, ?, ?, 0, 'true', '0')";
		TestServer.update(insert, uuid("Steve"), "Steve", 120);
		TestServer.update(insert, uuid("Bob"), "Bob", 20);
		TestServer.update(insert, uuid("Alex"), "Alex", 120);
		// One lost deposit, yet Steve still ends at the database's 120, so the deposit was
		// retried.
		faulty("depositPlayer", 1, false);
		assertEquals(120, server.economy().getBalance(TestServer.joinSynced(server, "Steve", null)));
		// 50 locally against 20 in the database, so the join has to withdraw.
		server.economy().setBalance("Bob", 50);
		faulty("withdrawPlayer", 3, false); // the reset, its second try and the move to 20
		assertEquals(20, server.economy().getBalance(TestServer.joinSynced(server, "Bob", null)));
		server.economy().setBalance("Alex", 30);
		// The deposit throws, so Alex keeps his local 30 and gets the error message.
		faulty("depositPlayer", 1, true);
		StandInPlayer alex = TestServer.joinSynced(server, "Alex", null);
		assertEquals(30, server.economy().getBalance(alex));
		assertTrue(alex.getMessages().stream().anyMatch(m -> m.contains("Error loading your money")));
	}

	/** From 1.9 on the saved max health is the base value, which leaves a health boost out; a max of 0 (unset) keeps the player's. */
	@Test
	public void maxHealthKeepsTheBaseUnderABoostAndAnUnsetMaxKeepsTheStoredHealth() throws Exception {
		server = TestServer.start("core-boost", "Vault");
		StandInPlayer a = TestServer.joinSynced(server, "Steve", null);
		server.sync(() -> {
			// Base max 30 with Health Boost on top; the saved max_health must be 30, not the
			// boosted value.
			a.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(30);
			a.addPotionEffect(new PotionEffect(PotionEffectType.HEALTH_BOOST, 600, 0));
			a.setHealth(25);
			return null;
		});
		server.quit("Steve");
		awaitStatus("true", "Steve");
		assertEquals(30, num("health", "max_health", "Steve"));
		// max_health 0 counts as unset, so the join keeps his own max and applies the stored
		// health 12.
		TestServer.update("UPDATE databridge_health SET max_health = 0, health = 12");
		StandInPlayer b = TestServer.joinSynced(server, "Steve", null);
		assertEquals(12, server.sync(() -> b.getHealth()));
	}

	@Test
	public void maintenanceRemovesOldRowsAtStartOnlyWhenEnabled() throws Exception {
		// The first start only creates the tables.
		TestServer.start("core-maint", "Vault").stop(); // creates the tables
		// One row 40 days old and one 1 day old, on each side of the 30-day limit used below.
		long day = 86400000L, now = System.currentTimeMillis();
		for (String t : ALL) {
			TestServer.update("INSERT INTO `databridge_" + t + "` (player_uuid, last_seen) VALUES ('old', ?), ('recent', ?)", "" + (now - 40 * day), "" + (now - day));
		}
		// inactivityDays alone does not remove rows, so both rows remain in each table.
		TestServer.start("core-maint", "Vault", "database.maintenance.inactivityDays", 30).stop();
		for (String t : ALL) assertEquals("2", TestServer.query("SELECT COUNT(*) FROM `databridge_" + t + "`"), t);
		server = TestServer.start("core-maint", "Vault", "database.maintenance.enabled", true, "database.maintenance.inactivityDays", 30);
		// With maintenance enabled, only the row 1 day old survives in each table.
		for (String t : ALL) assertEquals("recent", TestServer.query("SELECT GROUP_CONCAT(player_uuid) FROM `databridge_" + t + "`"), t);
	}

	static String uuid(String name) {
		// The offline-mode UUID Bukkit derives from "OfflinePlayer:" plus the name, used for the
		// rows this test inserts.
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}
}
