/*
 * Checks that experience, potion effects, location and bed spawn saved when Steve quits one server
 * are applied when he joins another that shares the database. It also checks that disabled modules
 * leave his local values in place and unsaved, and that a stored world the server lacks is
 * ignored. Each test starts from an emptied database and stops whichever server is running. The
 * helpers effects, where and state render a player as one string, so a single assertion covers
 * every value.
 */
package net.ralmeza.data.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.TreeSet;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

public class ExpEffectsLocationTest {

	private StandInServer server;

	@BeforeEach
	public void reset() throws Exception {
		TestServer.resetDatabase();
	}

	@AfterEach
	public void stop() {
		if (server != null) server.stop();
	}

	/** Quits name once his join save (or load mark) is stored, and waits for the quit save; the table is the last one saved. */
	private void quitSaved(String name, String table) {
		// Waiting for "false" before quitting makes the second wait see the value written by this
		// quit, not a "true" left over from an earlier session.
		String sql = "SELECT `sync_complete` FROM `databridge_" + table + "` WHERE `player_name` = ?";
		TestServer.awaitValue("false", sql, name);
		server.quit(name);
		TestServer.awaitValue("true", sql, name);
	}

	private static String effects(StandInPlayer p) {
		TreeSet<String> set = new TreeSet<>();
		// The TreeSet sorts the "TYPE:amplifier:duration" entries, so the result does not depend
		// on the order in which effects are returned; SPEED 1200/1 and REGENERATION 600/0 give
		// "[REGENERATION:0:600, SPEED:1:1200]".
		for (PotionEffect e : p.getActivePotionEffects()) set.add(e.getType().getName() + ":" + e.getAmplifier() + ":" + e.getDuration());
		return set.toString();
	}

	private static String where(Location l) {
		// A null location prints as "null", which is how an unset bed spawn shows in state.
		return l == null ? null : l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ() + " " + l.getYaw() + " " + l.getPitch();
	}

	private static String state(StandInPlayer p) {
		// The order is level, exp fraction, total experience, effects, location, bed spawn,
		// separated by spaces; the expected strings in the tests follow it.
		return p.getLevel() + " " + p.getExp() + " " + p.getTotalExperience() + " " + effects(p) + " " + where(p.getLocation()) + " " + where(p.getBedSpawnLocation());
	}

	/** Steve quits on server A with level 12, two effects, a location and a bed; A is stopped once saved. */
	private void quitOnServerA() throws Exception {
		server = TestServer.start("exp-a", "");
		TestServer.joinSynced(server, "Steve", p -> {
			p.setLevel(12);
			p.setExp(0.25f);
			p.setTotalExperience(345);
			p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 1200, 1));
			p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 600, 0));
			p.teleport(new Location(p.getWorld(), 10.5, 70, -3.25, 90, 15));
			p.setBedSpawnLocation(new Location(p.getWorld(), 1, 65, 2));
		});
		// A is stopped only after its quit save is stored, so its values are in the database when
		// B loads them.
		quitSaved("Steve", "location");
		server.stop();
	}

	/** Local state on B, different in every module. */
	private static void localOnB(StandInPlayer p) {
		p.setLevel(3);
		p.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 9999, 0));
		// SPEED with another amplifier and duration, plus the extra NIGHT_VISION, show whether
		// stored effects replace the local set or merge with it.
		p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 50, 3));
		p.teleport(new Location(p.getWorld(), 7, 64, 7));
	}

	@Test
	public void expEffectsLocationAndBedFollowSteveToServerB() throws Exception {
		quitOnServerA();
		server = TestServer.start("exp-b", "");
		StandInPlayer steve = TestServer.joinSynced(server, "Steve", ExpEffectsLocationTest::localOnB);
		// Every value comes from A: level 12, exp 0.25, total 345, both of A's effects with B's
		// NIGHT_VISION gone, the teleport target with yaw 90 and pitch 15, and the bed at 1, 65, 2
		// with zero yaw and pitch.
		assertEquals("12 0.25 345 [REGENERATION:0:600, SPEED:1:1200] world 10.5 70.0 -3.25 90.0 15.0 world 1.0 65.0 2.0 0.0 0.0", server.sync(() -> state(steve)));
	}

	@Test
	public void modulesOffKeepDataLocal() throws Exception {
		quitOnServerA();
		server = TestServer.start("exp-b", "", "General.enableModules.shareExp", false, "General.enableModules.sharePotionEffects", false,
				"General.enableModules.shareLocation", false);
		StandInPlayer steve = TestServer.joinSynced(server, "Steve", ExpEffectsLocationTest::localOnB);
		// With the three modules off, B keeps level 3, no exp, its own two effects, its own
		// teleport spot and no bed.
		assertEquals("3 0.0 0 [NIGHT_VISION:0:9999, SPEED:3:50] world 7.0 64.0 7.0 0.0 0.0 null", server.sync(() -> state(steve)));
		// Nor are they saved: A's values stay stored.
		quitSaved("Steve", "health");
		assertEquals("12", TestServer.query("SELECT `exp_lvl` FROM `databridge_experience` WHERE `player_name` = ?", "Steve"));
		// Stored effects are joined by ";" in the order A added them, not sorted as effects()
		// sorts them.
		assertEquals("SPEED:1:1200;REGENERATION:0:600", TestServer.query("SELECT `potion_effects` FROM `databridge_potion_effects` WHERE `player_name` = ?", "Steve"));
	}

	@Test
	public void storedWorldMissingHereLeavesHimWhereHeIs() throws Exception {
		server = TestServer.start("exp-a", "");
		TestServer.joinSynced(server, "Steve", null);
		quitSaved("Steve", "location");
		// The stored location and bed spawn are both moved into world_nether with x 100.
		TestServer.update("UPDATE `databridge_location` SET `world` = 'world_nether', `x` = 100, `bed_spawn` = 'world_nether#1.0#2.0#3.0#0.0#0.0' WHERE `player_name` = ?", "Steve");
		// The local teleport to 7, 64, 7 must survive; the stored x of 100 is never applied.
		StandInPlayer steve = TestServer.joinSynced(server, "Steve", p -> p.teleport(new Location(p.getWorld(), 7, 64, 7)));
		assertEquals("world 7.0 64.0 7.0 0.0 0.0", where(steve.getLocation()));
		// The stored bed spawn is not applied, so the bed stays unset from his first session.
		assertNull(steve.getBedSpawnLocation());
	}
}
