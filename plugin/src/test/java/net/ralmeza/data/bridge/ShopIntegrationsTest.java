/*
 * Checks that shop and auction plugin events change the stored offline money of an offline owner
 * or seller, while leaving online players and admin shops untouched. start enables every support
 * option, sets Vault balances, joins Owner, AdminShop and Online, quits the first two and waits
 * until both have stored economy rows. The trades, zAuction and quickShop helpers then fire a
 * plugin's events through fire, and awaitOffline polls Owner's offline_money column and Vault
 * balance. Some tests register an older listener by hand and load only Vault; the rest rely on the
 * plugins list.
 */
package net.ralmeza.data.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.Acrobot.ChestShop.Database.Account;
import com.Acrobot.ChestShop.Events.TransactionEvent;
import com.Acrobot.ChestShop.Events.TransactionEvent.TransactionType;
import com.Zrips.CMI.Containers.CMIUser;
import com.Zrips.CMI.events.CMIUserBalanceChangeEvent;
import com.snowgears.shop.ShopObject;
import com.snowgears.shop.event.PlayerExchangeShopEvent;
import de.epiceric.shopchest.event.ShopBuySellEvent;
import de.epiceric.shopchest.shop.Shop;
import fr.maxlego08.zauctionhouse.auction.AuctionItem;
import fr.maxlego08.zauctionhouse.event.events.AuctionBuyEvent;
import fr.maxlego08.zauctionhouse.event.events.AuctionSellEvent;
import me.badbones69.crazyauctions.api.FileManager.Files;
import net.brcdev.playershopgui.event.PurchaseItemLotEvent;
import net.brcdev.playershopgui.shop.ShopItem;
import net.ralmeza.data.bridge.events.AuctionHouseSupportOld;
import net.ralmeza.data.bridge.events.ChestShopSupportOld;
import net.ralmeza.data.bridge.events.QuickShopSupport;
import net.ralmeza.data.bridge.events.QuickShopSupport2;
import net.ralmeza.data.bridge.events.QuickShopSupportOLD;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Trades of shop and auction plugins move the stored offline balance of an offline owner or seller
 * (Owner, Vault 100), never of an online one (Online) or of an admin shop (AdminShop, offline too).
 */
public class ShopIntegrationsTest {
	/**
	 * Every integration plugin at once, for the tests whose listeners are set up by loading these
	 * plugins.
	 */
	private static final String ALL = "Vault,ChestShop,QuickShop,AuctionHouse,CrazyAuctions,ShopChest,PlayerShopGUIPlus,CMI,zAuctionHouseV2,zAuctionHouseV3";
	private StandInServer server;
	private StandInPlayer owner, admin, online;

	/**
	 * Builds a trade event in which party is the owner or seller and price the amount moved.
	 */
	private interface Trade {
		Event make(StandInPlayer party, double price);
	}

	/**
	 * Builds a QuickShop purchase for a shop owned by owner, of type "BUYING" or "SELLING", made
	 * by buyer.
	 */
	private interface Purchase {
		Event make(UUID owner, String type, Player buyer);
	}

	@BeforeEach
	public void reset() throws Exception {
		TestServer.resetDatabase();
	}

	@AfterEach
	public void stop() {
		if (server != null) server.stop();
	}

	private void start(String plugins) throws Exception {
		// A 10% QuickShop sales tax, which the 9 out of 10 in quickShop rests on.
		List<Object> config = new ArrayList<>(List.of("General.economyOptions.QuickShop-SalesTax", 0.1));
		for (String p : "ChestShop,QuickShop,Shop,AuctionHouse,CrazyAuctions,ShopChest,PlayerShopGUI,CMI,zAuctionHouse".split(",")) {
			// Each name adds a pair such as "General.economyOptions.ChestShop-Support", true.
			config.addAll(List.of("General.economyOptions." + p + "-Support", true));
		}
		server = TestServer.start("shops", plugins, config.toArray());
		server.economy().setBalance("Owner", 100);
		// AdminShop gets 1 rather than 0 so that his row passes the money > 0 check below; the
		// amount is also too little to pay 10 in a QuickShop purchase.
		server.economy().setBalance("AdminShop", 1);
		server.economy().setBalance("Online", 50);
		owner = TestServer.joinSynced(server, "Owner", null);
		admin = TestServer.joinSynced(server, "AdminShop", null);
		online = TestServer.joinSynced(server, "Online", null);
		server.quit("Owner");
		server.quit("AdminShop");
		// Both quitters must have a completed economy row with a positive balance, which needs
		// Owner's 100 and AdminShop's 1 to be saved; Online never quits, so he is left out.
		TestServer.awaitValue("2", "SELECT COUNT(DISTINCT player_name) FROM databridge_economy WHERE sync_complete = 'true' AND money > 0 AND player_name <> 'Online'");
	}

	private void register(Listener listener) {
		Bukkit.getPluginManager().registerEvents(listener, server.plugin());
	}

	private void fire(Event... events) {
		server.sync(() -> {
			for (Event e : events) Bukkit.getPluginManager().callEvent(e);
			return null;
		});
	}

	private static double offline(String name) throws Exception {
		return Double.parseDouble(TestServer.query("SELECT offline_money FROM databridge_economy WHERE player_name = ?", name));
	}

	private void awaitOffline(double expected, double vault) {
		TestServer.await("Owner's offline money " + expected, () -> {
			// While the row is missing, offline throws (parseDouble of null), and the wait treats
			// that as not yet matched and keeps polling.
			try {
				// Exact equality holds for values such as 10, 6 and -0.87, because the stored
				// amount is parsed from its text.
				return offline("Owner") == expected;
			} catch (Exception e) {
				return false;
			}
		});
		// Vault balances are compared within 1e-9, since sums such as 100 + 0.125 carry
		// floating-point error.
		TestServer.await("Owner's Vault balance " + vault, () -> Math.abs(server.economy().getBalance("Owner") - vault) < 1e-9);
	}

	/** The events for Online and AdminShop, fired before Owner's, changed nothing. */
	private static void othersUntouched() throws Exception {
		// Each of these rows must still show 0 offline money.
		assertEquals(0.0, offline("AdminShop"));
		assertEquals(0.0, offline("Online"));
	}

	/** add pays 10 to Owner in ten trades at once, then take (if any) takes 4 from him; plugins with a take have admin shops (AdminShop). */
	private void trades(Trade add, Trade take) throws Exception {
		// The admin trade goes first, only for plugins with admin shops, which are the ones given
		// a take.
		if (take != null) fire(add.make(admin, 10));
		List<Event> events = new ArrayList<>(List.of(add.make(online, 10)));
		// Online's trade of 10 comes first, then ten trades of 1 for Owner in one server-thread
		// task; they must add up to 10, with no trade lost.
		for (int i = 0; i < 10; i++) events.add(add.make(owner, 1));
		fire(events.toArray(new Event[0]));
		awaitOffline(10, 100);
		if (take != null) {
			// A take of 4 leaves 10 - 4 = 6, with Owner's Vault balance still 100.
			fire(take.make(owner, 4));
			awaitOffline(6, 100);
		}
		othersUntouched();
	}

	@Test
	public void shopChestBuyAddsAndSellTakes() throws Exception {
		start(ALL);
		// Only the buy shop is marked ADMIN when its owner is AdminShop; the sell event is only
		// made for Owner.
		trades((p, x) -> new ShopBuySellEvent(new Shop(p, x, 0, p == admin ? Shop.ShopType.ADMIN : Shop.ShopType.NORMAL), ShopBuySellEvent.Type.BUY),
				(p, x) -> new ShopBuySellEvent(new Shop(p, 0, x, Shop.ShopType.NORMAL), ShopBuySellEvent.Type.SELL));
	}

	@Test
	public void chestShopBuyAddsAndSellTakes() throws Exception {
		start(ALL);
		trades((p, x) -> new TransactionEvent(TransactionType.BUY, new Account(p.getName(), p.getUniqueId()), BigDecimal.valueOf(x)),
				(p, x) -> new TransactionEvent(TransactionType.SELL, new Account(p.getName(), p.getUniqueId()), BigDecimal.valueOf(x)));
	}

	@Test
	public void chestShopOldBuyAddsAndSellTakes() throws Exception {
		start("Vault");
		// The old listener is registered by hand because only Vault is loaded; the old
		// TransactionEvent takes the player and a double price directly.
		register(new ChestShopSupportOld(PD.instance));
		trades((p, x) -> new TransactionEvent(TransactionType.BUY, p, x), (p, x) -> new TransactionEvent(TransactionType.SELL, p, x));
	}

	private static Event exchange(StandInPlayer p, Enum<?> type, double price) {
		// A shop counts as an admin shop when its owner's name is "AdminShop".
		return new PlayerExchangeShopEvent(new ShopObject(p.getUniqueId(), p.getName(), price, p.getName().equals("AdminShop")), type);
	}

	@Test
	public void shop17SellAddsAndBuyTakes() throws Exception {
		start("Vault,Shop:1.7.2");
		// For this plugin a SELL shop pays the owner and a BUY shop charges him, the reverse of
		// ShopChest; the two Shop tests differ in the plugin entry and in the package of ShopType.
		trades((p, x) -> exchange(p, com.snowgears.shop.ShopType.SELL, x), (p, x) -> exchange(p, com.snowgears.shop.ShopType.BUY, x));
	}

	@Test
	public void shop18SellAddsAndBuyTakes() throws Exception {
		start("Vault,Shop:1.8.1");
		trades((p, x) -> exchange(p, com.snowgears.shop.shop.ShopType.SELL, x), (p, x) -> exchange(p, com.snowgears.shop.shop.ShopType.BUY, x));
	}

	@Test
	public void auctionHousePaysSeller() throws Exception {
		start(ALL);
		// There is no take, so the seller is only paid, and trades fires no admin trade.
		trades((p, x) -> new com.spawnchunk.auctionhouse.events.PurchaseItemEvent(p, x), null);
	}

	@Test
	public void auctionHouseOldPaysSeller() throws Exception {
		start("Vault");
		register(new AuctionHouseSupportOld(PD.instance));
		trades((p, x) -> new net.cfilatov.auctionhouse.events.PurchaseItemEvent(p, x), null);
	}

	@Test
	public void playerShopGuiPaysSellerTheLot() throws Exception {
		start(ALL);
		// The lot holds 4 items at x / 4 each, so the seller gets the full x; a price of 10 is 4 ×
		// 2.5.
		trades((p, x) -> new PurchaseItemLotEvent(p, new ShopItem(x / 4), 4), null);
	}

	@Test
	public void crazyAuctionsPaysTheListedSeller() throws Exception {
		start(ALL);
		FileConfiguration data = Files.DATA.getFile();
		trades((p, x) -> {
			// Each seller is listed under Items.<name> with a stack as large as his name is long,
			// 5 for Owner and 6 for Online, so the listings differ.
			data.set("Items." + p.getName() + ".Seller", p.getName());
			data.set("Items." + p.getName() + ".Price", x);
			data.set("Items." + p.getName() + ".Item", new ItemStack(Material.STONE, p.getName().length()));
			return new me.badbones69.crazyauctions.api.events.AuctionBuyEvent(new ItemStack(Material.STONE, p.getName().length()), (long) x);
		}, null);
	}

	@Test
	public void cmiChangesOfflineBalanceButNotOurOwnChanges() throws Exception {
		start(ALL);
		// Putting AdminShop in the CMI pause list marks his change as one the plugin made itself,
		// so the admin trade fired by trades must leave his offline money at 0.
		server.sync(() -> PD.instance.getEconomyDataHandler().cmiPauseList().add(admin.getUniqueId()));
		// Both events start from 100, and the gap to the new balance is the trade amount.
		trades((p, x) -> new CMIUserBalanceChangeEvent(new CMIUser(p), 100, 100 + x), (p, x) -> new CMIUserBalanceChangeEvent(new CMIUser(p), 100, 100 - x));
	}

	/** A sale pays 0.125, stored rounded to cents while Vault gets it unrounded; a buy takes 1. */
	private void zAuction(Trade sale, Trade buy) throws Exception {
		// Online's sale and buy must change nothing; Owner's sale of 0.125 is stored as 0.13.
		fire(sale.make(online, 5), buy.make(online, 5), sale.make(owner, 0.125));
		awaitOffline(0.13, 100.125);
		fire(buy.make(owner, 1));
		// A buy of 1 takes the stored 0.13 to -0.87 and Vault to 99.13.
		awaitOffline(-0.87, 99.13);
		othersUntouched();
	}

	@Test
	public void zAuctionHouseV2PaysSellerAndChargesBuyer() throws Exception {
		start(ALL);
		// In V2 the seller is paid through AuctionBuyEvent and the buyer charged through
		// AuctionSellEvent.
		zAuction((p, x) -> new AuctionBuyEvent(new AuctionItem(p.getUniqueId()), x), (p, x) -> new AuctionSellEvent(p, x));
	}

	private static fr.maxlego08.zauctionhouse.api.AuctionItem item(OfflinePlayer seller, OfflinePlayer buyer) {
		// Only seller and buyer are given, and each event leaves the other side null.
		return new fr.maxlego08.zauctionhouse.api.AuctionItem() {
			public OfflinePlayer getSeller() {
				return seller;
			}

			public OfflinePlayer getBuyer() {
				return buyer;
			}
		};
	}

	@Test
	public void zAuctionHouseV3PaysSellerAndChargesBuyer() throws Exception {
		start(ALL);
		zAuction((p, x) -> new fr.maxlego08.zauctionhouse.api.event.events.AuctionPostBuyEvent(item(p, null), () -> x),
				(p, x) -> new fr.maxlego08.zauctionhouse.api.event.events.AuctionSellEvent(item(null, p), x));
	}

	/** BUYING 5 x 2 less 10% tax: the owner pays 9, SELLING: he gets 9, though the buyer has 5 left after paying; Vault follows when vault. */
	private void quickShop(Purchase purchase, boolean vault) throws Exception {
		Event cancelled = purchase.make(admin.getUniqueId(), "BUYING", online);
		server.sync(() -> {
			// The event is marked cancelled only after it has been called, in the same
			// server-thread task; AdminShop's offline money must still stay 0.
			Bukkit.getPluginManager().callEvent(cancelled);
			((Cancellable) cancelled).setCancelled(true);
			return null;
		});
		// Online's own shop, and a buyer (AdminShop, Vault 1) who cannot pay 10
		fire(purchase.make(online.getUniqueId(), "BUYING", online), purchase.make(admin.getUniqueId(), "SELLING", admin),
				purchase.make(owner.getUniqueId(), "BUYING", online));
		// Owner's BUYING shop sells 2 at 5, giving 10 less 1 tax, so his offline money is -9;
		// Vault follows to 91 only for listeners that move it.
		awaitOffline(-9, vault ? 91 : 100);
		server.economy().setBalance("Online", 15);
		server.sync(() -> {
			// Online is given 15 so that he can pay, and is left with 5 within the same task
			// before anything else runs.
			Bukkit.getPluginManager().callEvent(purchase.make(owner.getUniqueId(), "SELLING", online));
			server.economy().setBalance("Online", 5);
			return null;
		});
		// The SELLING purchase adds 9, bringing the offline money from -9 back to 0 and Vault back
		// to 100.
		awaitOffline(0, 100);
		othersUntouched();
	}

	private static org.maxgamer.quickshop.Shop.Shop shop(UUID owner, String type) {
		// Every shop has a price of 5, so with the event's amount of 2 each purchase is worth 10.
		return new org.maxgamer.quickshop.Shop.Shop() {
			public UUID getOwner() {
				return owner;
			}

			public org.maxgamer.quickshop.Shop.ShopType getShopType() {
				return org.maxgamer.quickshop.Shop.ShopType.valueOf(type);
			}

			public double getPrice() {
				return 5;
			}
		};
	}

	@Test
	public void quickShopV1() throws Exception {
		start(ALL);
		// Each older QuickShop listener is registered by hand; the V5 test relies on loading the
		// plugins alone.
		register(new QuickShopSupport(PD.instance));
		quickShop((o, type, buyer) -> new org.maxgamer.quickshop.Event.ShopPurchaseEvent(shop(o, type), buyer, 2), true);
	}

	@Test
	public void quickShopOld() throws Exception {
		start(ALL);
		register(new QuickShopSupportOLD(PD.instance));
		quickShop((o, type, buyer) -> new org.maxgamer.quickshop.Shop.ShopPurchaseEvent(shop(o, type), buyer, 2), false);
	}

	@Test
	public void quickShopV2() throws Exception {
		start(ALL);
		register(new QuickShopSupport2(PD.instance));
		quickShop((o, type, buyer) -> new org.maxgamer.quickshop.event.ShopPurchaseEvent(new org.maxgamer.quickshop.shop.Shop() {
			public UUID getOwner() {
				return o;
			}

			public org.maxgamer.quickshop.shop.ShopType getShopType() {
				return org.maxgamer.quickshop.shop.ShopType.valueOf(type);
			}

			public double getPrice() {
				return 5;
			}
		}, buyer, 2), true);
	}

	@Test
	public void quickShopV5() throws Exception {
		start(ALL);
		quickShop((o, type, buyer) -> new org.maxgamer.quickshop.api.event.ShopPurchaseEvent(new org.maxgamer.quickshop.api.shop.Shop() {
			public UUID getOwner() {
				return o;
			}

			public org.maxgamer.quickshop.api.shop.ShopType getShopType() {
				return org.maxgamer.quickshop.api.shop.ShopType.valueOf(type);
			}

			public double getPrice() {
				return 5;
			}
		}, buyer, 2), true);
	}

	@Test
	public void offlineMoneyIsPaidOnJoinAndAnnounced() throws Exception {
		start(ALL);
		// An auction sale of 25 while Owner is offline is stored as offline money.
		fire(new com.spawnchunk.auctionhouse.events.PurchaseItemEvent(owner, 25));
		awaitOffline(25, 100);
		StandInPlayer back = TestServer.joinSynced(server, "Owner", null);
		// On rejoin the 25 moves into Vault (100 + 25), and the stored offline money goes back to
		// 0.
		awaitOffline(0, 125);
		// He is told with a message containing "received" and the amount "25.0".
		TestServer.await("the message", () -> back.getMessages().stream().anyMatch(m -> m.contains("received") && m.contains("25.0")));
	}
}
