/*
 * Checks that stored inventory contents and armor replace a player's local items when he joins
 * another server. It also checks that with armor sharing off local armor stays, that a creative
 * player's items are not saved when creative item sharing is disabled, and that unreadable stored
 * items fall back to the local ones with chat messages. items builds ItemStack arrays from type
 * and amount pairs, and padded widens them to 36 slots for comparison. quitSaved waits for the
 * join save and then the quit save, so stored rows reflect the quit.
 */
package net.ralmeza.data.bridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

public class InventorySyncTest {

	/**
	 * A null result for this query means no inventory row was ever written for that player.
	 */
	private static final String ROW = "SELECT `sync_complete` FROM `databridge_inventory` WHERE `player_name` = ?";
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
		String sql = "SELECT `sync_complete` FROM `databridge_" + table + "` WHERE `player_name` = ?";
		TestServer.awaitValue("false", sql, name);
		server.quit(name);
		TestServer.awaitValue("true", sql, name);
	}

	private static ItemStack[] items(Object... typeAmount) {
		// Arguments are read as (Material, Integer) pairs; a null type gives an empty slot, so
		// items(DIAMOND, 5, null, 0) is [5 diamonds, null], and an odd final argument is dropped
		// by the halving.
		ItemStack[] items = new ItemStack[typeAmount.length / 2];
		for (int i = 0; i < items.length; i++) {
			items[i] = typeAmount[2 * i] == null ? null : new ItemStack((Material) typeAmount[2 * i], (Integer) typeAmount[2 * i + 1]);
		}
		return items;
	}

	/**
	 * Slot 1 is left empty, so the tests also check that an empty slot keeps its place.
	 */
	private static final ItemStack[] ITEMS = items(Material.DIAMOND, 5, null, 0, Material.BREAD, 12, Material.ARROW, 64);
	/**
	 * Boots, leggings, chestplate, helmet: the order Bukkit uses for armor contents.
	 */
	private static final ItemStack[] ARMOR = items(Material.IRON_BOOTS, 1, Material.DIAMOND_LEGGINGS, 1, Material.DIAMOND_CHESTPLATE, 1, Material.DIAMOND_HELMET, 1);

	private static ItemStack[] padded(ItemStack[] items) {
		// Arrays.copyOf pads with nulls, so the four stored items are compared along with 32 empty
		// slots of the 36 returned by getContents.
		return java.util.Arrays.copyOf(items, 36);
	}

	/** Steve quits on server A with ITEMS and ARMOR; A is stopped once the quit save is stored. */
	private void quitOnServerA() throws Exception {
		server = TestServer.start("inv-a", "");
		TestServer.joinSynced(server, "Steve", p -> {
			p.getInventory().setContents(ITEMS);
			p.getInventory().setArmorContents(ARMOR);
		});
		// The location table is the one waited on, being the last table saved on quit.
		quitSaved("Steve", "location");
		server.stop();
	}

	@Test
	public void itemsAndArmorFollowSteveToServerBAndReplaceLocalItems() throws Exception {
		quitOnServerA();
		server = TestServer.start("inv-b", "");
		StandInPlayer steve = TestServer.joinSynced(server, "Steve", p -> {
			// B's two local items and its boots and leggings must be fully replaced by A's four
			// items and four armor pieces.
			p.getInventory().setContents(items(Material.STONE, 1, Material.DIRT, 7));
			p.getInventory().setArmorContents(items(Material.IRON_BOOTS, 1, Material.IRON_LEGGINGS, 1));
		});
		assertArrayEquals(padded(ITEMS), steve.getInventory().getContents());
		assertArrayEquals(ARMOR, steve.getInventory().getArmorContents());
	}

	@Test
	public void armorOffStaysLocalAndCreativeInventoryIsNotSaved() throws Exception {
		quitOnServerA();
		server = TestServer.start("inv-b", "", "General.enableModules.shareArmor", false, "General.disableCreativeItemShare", true);
		// Local armor with empty leggings and chestplate slots, which must come back unchanged
		// because armor sharing is off.
		ItemStack[] localArmor = items(Material.IRON_BOOTS, 1, null, 0, null, 0, Material.IRON_HELMET, 1);
		StandInPlayer steve = TestServer.joinSynced(server, "Steve", p -> p.getInventory().setArmorContents(localArmor));
		// The contents still come from A; only armor sharing is off.
		assertArrayEquals(padded(ITEMS), steve.getInventory().getContents());
		assertArrayEquals(localArmor, steve.getInventory().getArmorContents());
		// A creative player's items are neither saved on join nor on quit; Steve's are, without armor.
		TestServer.joinSynced(server, "Alex", p -> {
			p.setGameMode(GameMode.CREATIVE);
			p.getInventory().setContents(ITEMS);
		});
		// The wait uses the location table, which is written for Alex too, while his inventory row
		// is checked below to be absent.
		for (String name : new String[] {"Alex", "Steve"}) {
			quitSaved(name, "location");
		}
		assertNull(TestServer.query(ROW, "Alex"));
		// Steve's armor column holds "none" because armor sharing is off.
		assertEquals("true none", TestServer.query("SELECT CONCAT(`sync_complete`, ' ', `armor`) FROM `databridge_inventory` WHERE `player_name` = ?", "Steve"));
	}

	@Test
	public void unreadableStoredItemsRestoreLocalBackupAndTellThePlayer() throws Exception {
		server = TestServer.start("inv-a", "");
		TestServer.joinSynced(server, "Steve", null);
		quitSaved("Steve", "location");
		// Both columns are overwritten with text that cannot be read back as items.
		TestServer.update("UPDATE `databridge_inventory` SET `inventory` = '@@@', `armor` = '@@@' WHERE `player_name` = ?", "Steve");
		// The items set in this join callback are the local ones that the failed load must
		// restore.
		StandInPlayer steve = TestServer.joinSynced(server, "Steve", p -> {
			p.getInventory().setContents(ITEMS);
			p.getInventory().setArmorContents(ARMOR);
		});
		assertArrayEquals(padded(ITEMS), steve.getInventory().getContents());
		assertArrayEquals(ARMOR, steve.getInventory().getArmorContents());
		String messages = String.join("\n", steve.getMessages());
		// The joined messages are the failure message, so a mismatch shows what the player was
		// actually told.
		assertTrue(messages.contains("Error loading your inventory") && messages.contains("Restored the local inventory"), messages);
		assertTrue(messages.contains("Error loading your armor") && messages.contains("Restored the local armor"), messages);
	}
}
