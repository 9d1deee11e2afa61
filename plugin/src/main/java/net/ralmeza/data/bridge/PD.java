/*
 * Bukkit plugin entry point that keeps player data (inventory, ender chest, experience, potion
 * effects, health, location, economy) in shared storage, with one storage handler and one data
 * handler per kind. onEnable runs a remote access check, then reads the server version to pick an
 * item serializer and set version flags, finds Vault and optional shop plugins, builds every
 * handler into static fields, registers listeners and the mpdb command, and schedules a sync for
 * players already online. Other classes reach the handlers through the static instance and its
 * getters, and read the public static flags directly. getMcVersion must run before
 * checkShopDependency, because it may clear UUIDsupport, which every shop check reads. onDisable
 * works in reverse: it cancels tasks, saves, closes the connection, unregisters listeners and
 * cleans up.
 */
package net.ralmeza.data.bridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import net.ralmeza.data.bridge.api.API;
import net.ralmeza.data.bridge.commands.Mpdb;
import net.ralmeza.data.bridge.commands.handlers.ArmorCmd;
import net.ralmeza.data.bridge.commands.handlers.DeleteCmd;
import net.ralmeza.data.bridge.commands.handlers.EconomyCmd;
import net.ralmeza.data.bridge.commands.handlers.EconomyCmdHandler;
import net.ralmeza.data.bridge.commands.handlers.EnderchestCmd;
import net.ralmeza.data.bridge.commands.handlers.ExpCmd;
import net.ralmeza.data.bridge.commands.handlers.HelpCmd;
import net.ralmeza.data.bridge.commands.handlers.ImportCmd;
import net.ralmeza.data.bridge.commands.handlers.InventoryCmd;
import net.ralmeza.data.bridge.commands.handlers.ReloadCmd;
import net.ralmeza.data.bridge.commands.handlers.SaveAndKickCmd;
import net.ralmeza.data.bridge.events.AuctionHouseSupport;
import net.ralmeza.data.bridge.events.AuctionHouseSupportOld;
import net.ralmeza.data.bridge.events.CMI_Support;
import net.ralmeza.data.bridge.events.ChestShopSupport;
import net.ralmeza.data.bridge.events.ChestShopSupportOld;
import net.ralmeza.data.bridge.events.CommandPreprocess;
import net.ralmeza.data.bridge.events.ConsoleCommand;
import net.ralmeza.data.bridge.events.CrazyAuctionsSupport;
import net.ralmeza.data.bridge.events.DropItem;
import net.ralmeza.data.bridge.events.DungeonsXL_Support;
import net.ralmeza.data.bridge.events.InventoryClick;
import net.ralmeza.data.bridge.events.InventoryClose;
import net.ralmeza.data.bridge.events.Magic_Support;
import net.ralmeza.data.bridge.events.MobArenaListener;
import net.ralmeza.data.bridge.events.Parkour_Support;
import net.ralmeza.data.bridge.events.PickupItem;
import net.ralmeza.data.bridge.events.PlayerBlockPlace;
import net.ralmeza.data.bridge.events.PlayerDisconnect;
import net.ralmeza.data.bridge.events.PlayerEntityInteract;
import net.ralmeza.data.bridge.events.PlayerInteract;
import net.ralmeza.data.bridge.events.PlayerJoin;
import net.ralmeza.data.bridge.events.PlayerLogin;
import net.ralmeza.data.bridge.events.PlayerShopGuiSupport;
import net.ralmeza.data.bridge.events.QuickShopSupport;
import net.ralmeza.data.bridge.events.QuickShopSupport2;
import net.ralmeza.data.bridge.events.QuickShopSupport5;
import net.ralmeza.data.bridge.events.QuickShopSupportOLD;
import net.ralmeza.data.bridge.events.Shop17Support;
import net.ralmeza.data.bridge.events.Shop18Support;
import net.ralmeza.data.bridge.events.ShopChestSupport;
import net.ralmeza.data.bridge.events.SyncComplete;
import net.ralmeza.data.bridge.events.ZauctionHouse_Support_V2;
import net.ralmeza.data.bridge.events.ZauctionHouse_Support_V3;
import net.ralmeza.data.bridge.events.handlers.EconomyDataHandler;
import net.ralmeza.data.bridge.events.handlers.EnderchestDataHandler;
import net.ralmeza.data.bridge.events.handlers.ExperienceDataHandler;
import net.ralmeza.data.bridge.events.handlers.HealthDataHandler;
import net.ralmeza.data.bridge.events.handlers.InventoryDataHandler;
import net.ralmeza.data.bridge.events.handlers.LocationDataHandler;
import net.ralmeza.data.bridge.events.handlers.PotionEffectsDataHandler;
import net.ralmeza.data.bridge.events.handlers.ServerShutdownHandler;
import net.ralmeza.data.bridge.runnables.DataSaveTask;
import net.ralmeza.data.bridge.runnables.EcoUpdateTask;
import net.ralmeza.data.bridge.storage.DatabaseMaintenance;
import net.ralmeza.data.bridge.storage.MysqlSetup;
import net.ralmeza.data.bridge.storage.handlers.EconomyStorageHandler;
import net.ralmeza.data.bridge.storage.handlers.EnderchestStorageHandler;
import net.ralmeza.data.bridge.storage.handlers.ExperienceStorageHandler;
import net.ralmeza.data.bridge.storage.handlers.HealthStorageHandler;
import net.ralmeza.data.bridge.storage.handlers.InventoryStorageHandler;
import net.ralmeza.data.bridge.storage.handlers.LocationStorageHandler;
import net.ralmeza.data.bridge.storage.handlers.PotionEffectsStorageHandler;
import net.ralmeza.data.bridge.utils.Cleanup;
import net.ralmeza.data.bridge.utils.ItemStackSerializer;
import net.ralmeza.data.bridge.utils.Utils;
import net.ralmeza.data.bridge.utils.nms.Version_1_10_R1;
import net.ralmeza.data.bridge.utils.nms.Version_1_11_R1;
import net.ralmeza.data.bridge.utils.nms.Version_1_12_R1;
import net.ralmeza.data.bridge.utils.nms.Version_1_13_R1;
import net.ralmeza.data.bridge.utils.nms.Version_1_13_R2;
import net.ralmeza.data.bridge.utils.nms.Version_1_14_R1;
import net.ralmeza.data.bridge.utils.nms.Version_1_15_R1;
import net.ralmeza.data.bridge.utils.nms.Version_1_16_R1;
import net.ralmeza.data.bridge.utils.nms.Version_1_16_R2;
import net.ralmeza.data.bridge.utils.nms.Version_1_16_R3;
import net.ralmeza.data.bridge.utils.nms.Version_1_17_R1;
import net.ralmeza.data.bridge.utils.nms.Version_1_18_R1;
import net.ralmeza.data.bridge.utils.nms.Version_1_18_R2;
import net.ralmeza.data.bridge.utils.nms.Version_1_19_R1;
import net.ralmeza.data.bridge.utils.nms.Version_1_19_R2;
import net.ralmeza.data.bridge.utils.nms.Version_1_19_R3;
import net.ralmeza.data.bridge.utils.nms.Version_1_20_R1;
import net.ralmeza.data.bridge.utils.nms.Version_1_20_R2;
import net.ralmeza.data.bridge.utils.nms.Version_1_20_R3;
import net.ralmeza.data.bridge.utils.nms.Version_1_20_R4;
import net.ralmeza.data.bridge.utils.nms.Version_1_21_R1;
import net.ralmeza.data.bridge.utils.nms.Version_1_5_R3;
import net.ralmeza.data.bridge.utils.nms.Version_1_6_R3;
import net.ralmeza.data.bridge.utils.nms.Version_1_7_R1;
import net.ralmeza.data.bridge.utils.nms.Version_1_7_R2;
import net.ralmeza.data.bridge.utils.nms.Version_1_7_R3;
import net.ralmeza.data.bridge.utils.nms.Version_1_7_R4;
import net.ralmeza.data.bridge.utils.nms.Version_1_7_R4_Kauldron;
import net.ralmeza.data.bridge.utils.nms.Version_1_8_R1;
import net.ralmeza.data.bridge.utils.nms.Version_1_8_R2;
import net.ralmeza.data.bridge.utils.nms.Version_1_8_R3;
import net.ralmeza.data.bridge.utils.nms.Version_1_9_R1;
import net.ralmeza.data.bridge.utils.nms.Version_1_9_R2;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Every subsystem lives in a static field that onEnable fills, and the getters below are instance
 * methods over those statics. Nothing here is usable before onEnable has run, because every
 * handler field starts null.
 */
public class PD extends JavaPlugin{
	
	/**
	 * Assigned from getLogger() in onEnable. The static detection helpers further down, such as
	 * isquickShop2, log through it, so they must not run before that assignment.
	 */
	public static Logger log;
	/**
	 * Set to this in onEnable. Code without a plugin reference uses it, such as the async runnable
	 * in checkForPlayersOnLoad and the load and unload log lines.
	 */
	public static PD instance;
	/**
	 * Built after every handler and after logEnabledModules, so it is still null while the handler
	 * constructors run.
	 */
	public static API api;
	 //Vault
    public static Economy vault = null;
    /**
     * True only when Vault is installed and a registered Economy provider exists, in which case
     * vault holds that provider. While it is false, checkShopDependency returns without setting
     * any shop flag.
     */
    public static boolean vaultEnabled = false;
    /**
     * Set true in checkVaultDependency only when the provider name matches the pattern
     * SLIME_ECONOMY as a whole string. Nothing in this class sets it back to false.
     */
    public static boolean getBalanceOnMainThread = false;
    //MC Version Check
    public static boolean mcCompatible = true;
    //Shop Support
    public static boolean chestShopEnabled = false;
    /**
     * Like the other shop flags, this is set only in checkShopDependency. Each flag needs
     * vaultEnabled, the shareEconomy module, its own config option, UUIDsupport, and the named
     * plugin being present.
     */
    public static boolean quickShopEnabled = false;
    /**
     * Set only after getPlugin("Shop") returned non-null. onEnable relies on that when it reads
     * the plugin's version without a null check.
     */
    public static boolean shopEnabled = false;
    /**
     * When true, onEnable registers either AuctionHouseSupportOld or AuctionHouseSupport,
     * depending on which plugin classes are on the classpath.
     */
    public static boolean auctionHouseEnabled = false;
    public static boolean crazyAuctionsEnabled = false;
    public static boolean shopChestEnabled = false;
    public static boolean playerShopGuiEnabled = false;
    public static boolean cmiEnabled = false;
    /**
     * The V2 and V3 flags are checked independently, so both can be true and both listeners then
     * register.
     */
    public static boolean zAuctionHouseV2Enabled = false;
    public static boolean zAuctionHouseV3Enabled = false;
    /**
     * Set as the first step of onDisable, before tasks are cancelled and the shutdown save runs.
     * Nothing in this class clears it.
     */
    public static boolean isDisabling = false;
    /**
     * Starts true. getMcVersion clears it only for 1.7.2, 1.6.4 and 1.5.2. It gates the PickupItem
     * listener and every shop integration.
     */
    public static boolean UUIDsupport = true;
    /**
     * Set true by the branches for 1.8 and later. The 1.7 and older branches never assign it, so
     * they keep the default false, and a failed 1.21 fallback sets it false.
     */
    public static boolean spectatorMode = false;
    /**
     * True for 1.7.x and older. The 1.21 fallback does not assign it, so a server that succeeds
     * there keeps the default false.
     */
    public static boolean isPre18Server = false;
    /**
     * The default is true, but every branch of getMcVersion assigns it. It is false for 1.8.x and
     * older.
     */
    public static boolean is19Server = true;
    /**
     * The default is true, and getMcVersion assigns it on every path. It is false for 1.9.x and
     * older, so 1.9.4 gives false here while is19Server is true.
     */
    public static boolean is110Server = true;
    /**
     * True from 1.13 on. The 1.12-and-older branches do not assign it, so it keeps the default
     * false. onEnable uses it to choose between ChestShopSupport and ChestShopSupportOld.
     */
    public static boolean is13API = false;
    //dungeonsXL
    public static boolean isDungeonsxlEnabled = false;
	/**
	 * Built before the dependency checks, because checkShopDependency reads every option through
	 * getConfigHandler.
	 */
	private static ConfigHandler cfH;
	private static SoundHandler sH;
	private static MysqlSetup mysqlS;
	private static DatabaseMaintenance dataM;
	private static InventoryStorageHandler isH;
	private static EnderchestStorageHandler esH;
	private static ExperienceStorageHandler exH;
	private static PotionEffectsStorageHandler pesH;
	private static HealthStorageHandler hsH;
	private static LocationStorageHandler lsH;
	private static EconomyStorageHandler ecosH;
	private static InventoryDataHandler idH;
	private static EnderchestDataHandler edH;
	private static ExperienceDataHandler exdH;
	private static PotionEffectsDataHandler pedH;
	private static LocationDataHandler ldH;
	private static HealthDataHandler hdH;
	private static EconomyDataHandler ecodH;
	private static ServerShutdownHandler ssH;
	/**
	 * Chosen by getMcVersion from the server version. It stays null when the 1.21 fallback cannot
	 * load its server class, because Class.forName throws before the assignment.
	 */
	private static ItemStackSerializer itemSerializer;
	private static DataSaveTask dst;
	private static EcoUpdateTask eut;
	private static HelpCmd hCmd;
	private static ReloadCmd rCmd;
	private static ImportCmd iCmd;
	private static InventoryCmd invCmd;
	private static ArmorCmd armCmd;
	private static EnderchestCmd endCmd;
	private static EconomyCmd ecoCmd;
	private static DeleteCmd delCmd;
	private static ExpCmd expCmd;
	private static EconomyCmdHandler ecH;
	private static Cleanup cln;
	private static SaveAndKickCmd sak;
	private static Utils ut;
	//dungeonsXL
	private static DungeonsXL_Support dxl;
	//Player not ready caches
	private Set<Player> newPlayers = new HashSet<>();
	//For external plugins and APIs
	private Set<Player> pausedSync = new HashSet<Player>();
	
	/**
	 * Each step depends on the ones before it, so keep the order when adding code. The shop and
	 * compatibility listeners register only for plugins found during detection.
	 */
	@Override
	public void onEnable()
	{
		//Premium access check
		loadConfig0();
		// Must be assigned before checkVaultDependency, getMcVersion and the static detection
		// helpers, which all log through the static field.
		log = getLogger();
        instance = this;
        //Load Config
        cfH = new ConfigHandler(this);
        // Must run before checkShopDependency, which reads the vaultEnabled flag this sets.
        checkVaultDependency();
        // The boolean result is ignored. What matters are the side effects: itemSerializer,
        // mcCompatible, UUIDsupport and the version flags read by later steps.
        getMcVersion();
        // Runs after getMcVersion, so on 1.7.2 and older, where UUIDsupport has been cleared, each
        // enabled shop option only logs a warning.
        checkShopDependency();
        sH = new SoundHandler(this);
        // Each handler below receives this plugin and is stored in a static field that a getter
        // exposes. Construction order matters only where a constructor calls an earlier getter.
        mysqlS = new MysqlSetup(this);
        dataM = new DatabaseMaintenance(this);
        isH = new InventoryStorageHandler(this);
        esH = new EnderchestStorageHandler(this);
        exH = new ExperienceStorageHandler(this);
        pesH = new PotionEffectsStorageHandler(this);
        hsH = new HealthStorageHandler(this);
        lsH = new LocationStorageHandler(this);
        ecosH = new EconomyStorageHandler(this);
        idH = new InventoryDataHandler(this);
        edH = new EnderchestDataHandler(this);
        exdH = new ExperienceDataHandler(this);
        pedH = new PotionEffectsDataHandler(this);
        hdH = new HealthDataHandler(this);
        ldH = new LocationDataHandler(this);
        ecodH = new EconomyDataHandler(this);
        ssH = new ServerShutdownHandler(this);
        dst = new DataSaveTask (this);
        eut = new EcoUpdateTask (this);
        ut = new Utils(this);
        hCmd = new HelpCmd(this);
        rCmd = new ReloadCmd(this);
        iCmd = new ImportCmd(this);
        invCmd = new InventoryCmd(this);
        armCmd = new ArmorCmd(this);
        endCmd = new EnderchestCmd(this);
        ecoCmd = new EconomyCmd(this);
        delCmd = new DeleteCmd(this);
        expCmd = new ExpCmd(this);
        ecH = new EconomyCmdHandler(this);
        cln = new Cleanup(this);
        sak = new SaveAndKickCmd(this);
        // Relies on cfH, which is already built. It runs before api exists.
        getConfigHandler().logEnabledModules();
        api = new API(this);
        //Event Registration
        PluginManager pm = this.getServer().getPluginManager();
        // These twelve listeners register on every server version, whatever the detection results.
        pm.registerEvents(new PlayerJoin(this), this);
        pm.registerEvents(new PlayerLogin(this), this);
        pm.registerEvents(new PlayerDisconnect(this), this);
        pm.registerEvents(new InventoryClose(this), this);
        pm.registerEvents(new InventoryClick(this), this);
        pm.registerEvents(new DropItem(this), this);
        pm.registerEvents(new PlayerInteract(this), this);
        pm.registerEvents(new PlayerEntityInteract(this), this);
        pm.registerEvents(new CommandPreprocess(this), this);
        pm.registerEvents(new ConsoleCommand(this), this);
        pm.registerEvents(new PlayerBlockPlace(this), this);
        pm.registerEvents(new SyncComplete(this), this);
        // PickupItem takes no plugin argument and is skipped when getMcVersion cleared
        // UUIDsupport.
        if (UUIDsupport) {
        	pm.registerEvents(new PickupItem(), this);
        }
        //Shop support events
        if (cmiEnabled) {
        	pm.registerEvents(new CMI_Support(this), this);
        	//Check if CMI version of Vault is installed
        	Plugin cmiVault = this.getServer().getPluginManager().getPlugin("Vault");
        	if (cmiVault != null) {
        		if (!cmiVault.getDescription().getVersion().contains("CMI")) {
        			log.warning("CMI plugin installed but Vault CMI version is not installed!");
        		}
        	}
        }
        if (chestShopEnabled) {
        	// Servers on the 1.13 API get ChestShopSupport. Older ones get ChestShopSupportOld.
        	if (is13API) {
        		pm.registerEvents(new ChestShopSupport(this), this);
        	}else {
        		pm.registerEvents(new ChestShopSupportOld(this), this);
        	}  	
        }
        // The first class probe that succeeds picks the listener. isquickShopOLD returns true when
        // its class is absent. So a plugin exposing only the capitalised Event package reaches the
        // plain QuickShopSupport, while one exposing none of the three probed classes gets
        // QuickShopSupportOLD.
        if (quickShopEnabled && UUIDsupport) {
        	if (isquickShopV5()) {
        		pm.registerEvents(new QuickShopSupport5(this), this);
        	} else {
        		if (isquickShop2()) {
        			pm.registerEvents(new QuickShopSupport2(this), this);
        		} else {
        			if (isquickShopOLD()) {
        				pm.registerEvents(new QuickShopSupportOLD(this), this);
        			} else {
        				pm.registerEvents(new QuickShopSupport(this), this);
        			}
        		}
        	}
        	
        }
        if (shopEnabled && UUIDsupport) {
        	 Plugin sh = this.getServer().getPluginManager().getPlugin("Shop");
        	 // sh cannot be null here, because shopEnabled is set only when this lookup succeeded
        	 // in checkShopDependency.
        	 String ver = sh.getDescription().getVersion();
        	 // Only a version string starting with "1.7" gets Shop17Support. For example, "1.7.3"
        	 // takes that branch, while "1.8" or "2.0" gets Shop18Support.
        	 if (ver.startsWith("1.7")) {
        		 pm.registerEvents(new Shop17Support(this), this);
        	 } else {
        		 pm.registerEvents(new Shop18Support(this), this);
        	 }
             log.info(sh.getDescription().getName() + " " + sh.getDescription().getVersion() + " plugin found and support enabled!");
        }
        // isOldAuctionHouse is evaluated only when auctionHouseEnabled is true, so its detection
        // log appears only then. If the old class is absent, the else branch registers the current
        // listener.
        if (auctionHouseEnabled && isOldAuctionHouse() && UUIDsupport) {
        	pm.registerEvents(new AuctionHouseSupportOld(this), this);
        } else {
        	 if (auctionHouseEnabled && UUIDsupport) {
        	  pm.registerEvents(new AuctionHouseSupport(this), this);
        	}
        }
        if (crazyAuctionsEnabled && UUIDsupport) {
        	pm.registerEvents(new CrazyAuctionsSupport(this), this);
        }
        // The warning is logged on every enable where this support is active, before the listener
        // registers.
        if (shopChestEnabled) {
        	log.warning("ShopChest plugin events are broken in some versions! Make sure you use the latest dev version of ShopChest if you have errors! Download: http://shopchest-dev.example/bukkit/plugins/");
        	pm.registerEvents(new ShopChestSupport(this), this);
        }
        if (playerShopGuiEnabled && UUIDsupport) {
        	pm.registerEvents(new PlayerShopGuiSupport(this), this);
        }
        // Independent of the V3 check below, so both listeners register when both plugins were
        // found.
        if (zAuctionHouseV2Enabled) {
        	pm.registerEvents(new ZauctionHouse_Support_V2(this), this);
        }
        if (zAuctionHouseV3Enabled) {
        	pm.registerEvents(new ZauctionHouse_Support_V3(this), this);
        }
        //Command Registration
        Mpdb mb = new Mpdb(this);
        // mpdb must be declared in the plugin descriptor. getCommand returns null otherwise, and
        // this line would then throw.
        this.getCommand("mpdb").setExecutor(mb);
        //Enable Complete
        log.info(PD.instance.getDescription().getName() + " loaded successfully!");
        // Runs after every listener is registered, so players already online during a reload get
        // the same sync-complete handling as new joins.
        checkForPlayersOnLoad();
        //MobArena Compatibility
        if (checkMobArena()) {
            pm.registerEvents(new MobArenaListener(this), this);
        }
        //DungeonsXL Compatibility
        if (checkDungeonsXL()) {
        	// No listener is registered here. The flag and the support object are the only hooks,
        	// and getDungeonsXL_Support returns null unless this branch ran.
        	isDungeonsxlEnabled = true;
        	dxl = new DungeonsXL_Support(instance);
        	//no events as we are using the API functionality
        }
        //Parkour compatibility
        if (checkParkour()) {
        	pm.registerEvents(new Parkour_Support(this), this);
        }
        //Magic Compatibility
        if (checkMagic()) {
        	pm.registerEvents(new Magic_Support(this), this);
        }
    }
	
	/**
	 * The steps run in order: flag the shutdown, cancel tasks, save, close the connection,
	 * unregister listeners, clean up.
	 */
	@Override
	public void onDisable()
	{
		isDisabling = true;
		// Cancels every task this plugin scheduled before the final save, so none of them starts
		// again after it.
		Bukkit.getScheduler().cancelTasks(this);
		// Must run while the connection is still open, so it comes before closeConnection.
		getServerShutdownHandler().onShutDownDataSave();
		getMysqlSetup().closeConnection();
		// Unregisters only after the save, so no event handler of this plugin fires during
		// cleanup.
		HandlerList.unregisterAll(this);
		getCleanup().cleanup();
		log.info(PD.instance.getDescription().getName() + " is disabled!");
	}
	
	/**
	 * pausedSync is a set, so pausing twice and then resuming once leaves the player unpaused.
	 * Nothing in this class removes an entry when a player leaves.
	 */
	public void pausePlayerSync(Player player)
    {
        pausedSync.add(player);
    }
     
    /**
     * Removing a player who was never paused has no effect.
     */
    public void resumePlayerSync(Player player)
    {
        pausedSync.remove(player);
    }
     
    /**
     * Membership is decided by Player equality in the HashSet, so a player must be paused and
     * resumed with an equal Player object.
     */
    public boolean isSyncPaused(Player player)
    {
        if (pausedSync.contains(player)) return true;
        else return false;
    }
	
	//Check for the Vault plugin
    private void checkVaultDependency() {
        // Presence of Vault alone is not enough. An economy provider must also be registered, or
        // Vault stays off.
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            log.warning("Vault dependency could not be found! (Only needed for Economy sync)");
			vaultEnabled = false;
        } else {
        	log.info("Vault dependency found.");
        	RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
            // Vault is present but no economy provider is registered, so vault stays null and
            // every shop integration is skipped.
            if (rsp == null) {
            	log.severe("No economy system compatible with Vault could be found!");
            	vaultEnabled = false;
                return;
            } else {
                // The provider found here is what the economy handlers work with through the
                // static vault field.
                vault = rsp.getProvider();
                log.info("Using economy system: " + rsp.getProvider().getName());
                vaultEnabled = true;
                // String.matches needs the whole name to match the pattern, so a name with extra
                // characters around SLIME_ECONOMY leaves getBalanceOnMainThread false.
                if (rsp.getProvider().getName().matches("SLIME_ECONOMY")) {
                	getBalanceOnMainThread = true;
                }
            }
        }
    }
    
    /**
     * Each block follows the same rule: the config option is on, then UUIDsupport, then the plugin
     * is present, and only then is the flag set. A missing plugin logs a warning and leaves the
     * flag false.
     */
    private void checkShopDependency() {
    	// With no economy provider, none of the shop flags is ever set, and onEnable registers no
    	// shop listener.
    	if (vaultEnabled) {
        	// The shareEconomy module is the outer switch. With it off, the per-shop options are
        	// not even read.
        	if (getConfigHandler().getBoolean("General.enableModules.shareEconomy")) {
        		if (getConfigHandler().getBoolean("General.economyOptions.ChestShop-Support")) {
        			if (UUIDsupport) {
        				if (getServer().getPluginManager().getPlugin("ChestShop") == null) {
                    		log.warning("Could not find the ChestShop plugin installed! Disabling ChestShop support!");
                    	} else {
                    		chestShopEnabled = true;
                    		log.info("ChestShop found and support enabled!");
                    	}
        			} else {
        				log.warning("ChestShop support is only available for UUID compatible server versions!");
        			}
                	
                }
        		if (getConfigHandler().getBoolean("General.economyOptions.QuickShop-Support")) {
        			if (UUIDsupport) {
        				if (getServer().getPluginManager().getPlugin("QuickShop") == null) {
                    		log.warning("Could not find the QuickShop plugin installed! Disabling QuickShop support!");
                    	} else {
                    		quickShopEnabled = true;
                    		log.info("QuickShop found and support enabled!");
                    	}
        			} else {
        				log.warning("QuickShop support is only available for UUID compatible server versions!");
        			}
                }
        		// This block does not log on success. The Shop name and version are logged later
        		// in onEnable, once the version picks the listener.
        		if (getConfigHandler().getBoolean("General.economyOptions.Shop-Support")) {
        			if (UUIDsupport) {
        				if (getServer().getPluginManager().getPlugin("Shop") == null) {
                    		log.warning("Could not find the Shop plugin installed! Disabling Shop support!");
                    	} else {
                    		shopEnabled = true;
                    	}
        			} else {
        				log.warning("Shop support is only available for UUID compatible server versions!");
        			}
                }
        		if (getConfigHandler().getBoolean("General.economyOptions.AuctionHouse-Support")) {
        			if (UUIDsupport) {
        				if (getServer().getPluginManager().getPlugin("AuctionHouse") == null) {
                    		log.warning("Could not find the AuctionHouse plugin installed! Disabling AuctionHouse support!");
                    	} else {
                    		auctionHouseEnabled = true;
                    		log.info("AuctionHouse found and support enabled!");
                    	}
        			} else {
        				log.warning("AuctionHouse support is only available for UUID compatible server versions!");
        			}
                }
                if (getConfigHandler().getBoolean("General.economyOptions.CrazyAuctions-Support")) {
                	if (UUIDsupport) {
                		if (getServer().getPluginManager().getPlugin("CrazyAuctions") == null) {
                    		log.warning("Could not find the CrazyAuctions plugin installed! Disabling CrazyAuctions support!");
                    	} else {
                    		crazyAuctionsEnabled = true;
                    		log.info("CrazyAuctions found and support enabled!");
                    	}
                	} else {
                		log.warning("CrazyAuctions support is only available for UUID compatible server versions!");
                	}
                }
                if (getConfigHandler().getBoolean("General.economyOptions.ShopChest-Support")) {
                	if (UUIDsupport) {
                		if (getServer().getPluginManager().getPlugin("ShopChest") == null) {
                    		log.warning("Could not find the ShopChest plugin installed! Disabling ShopChest support!");
                    	} else {
                    		shopChestEnabled = true;
                    		log.info("ShopChest found and support enabled!");
                    	}
                	} else {
                		log.warning("ShopChest support is only available for UUID compatible server versions!");
                	}
                }
                if (getConfigHandler().getBoolean("General.economyOptions.PlayerShopGUI-Support")) {
                	if (UUIDsupport) {
                		if (getServer().getPluginManager().getPlugin("PlayerShopGUIPlus") == null) {
                    		log.warning("Could not find the PlayerShopGUI+ plugin installed! Disabling PlayerShopGUI+ support!");
                    	} else {
                    		playerShopGuiEnabled = true;
                    		log.info("PlayerShopGUI+ found and support enabled!");
                    	}
                	} else {
                		log.warning("PlayerShopGUI+ support is only available for UUID compatible server versions!");
                	}
                }
                if (getConfigHandler().getBoolean("General.economyOptions.CMI-Support")) {
                	if (UUIDsupport) {
                		if (getServer().getPluginManager().getPlugin("CMI") == null) {
                			log.warning("Could not find the CMI plugin installed! Disabling CMI support!");
                		} else {
                			cmiEnabled = true;
                			log.info("CMI found and support enabled!");
                		}
                	} else {
                		log.warning("CMI support is only available for UUID compatible server versions!");
                	}	
                }
                // One config option covers both plugin names. If neither is installed, nothing is
                // logged and both flags stay false.
                if (getConfigHandler().getBoolean("General.economyOptions.zAuctionHouse-Support")) {
                	if (UUIDsupport) {
                		if (getServer().getPluginManager().getPlugin("zAuctionHouseV2") != null) {
                			zAuctionHouseV2Enabled = true;
                			log.info("zAuctionHouseV2 found and support enabled!");
                		}
                		if (getServer().getPluginManager().getPlugin("zAuctionHouseV3") != null) {
                			zAuctionHouseV3Enabled = true;
                			log.info("zAuctionHouseV3 found and support enabled!");
                		}
                	} else {
                		log.warning("zAuctionHouse support is only available for UUID compatible server versions!");
                	}
                }
        	}
    	}
    }
    
    /**
     * Presence of the plugin is enough here. Whether it is enabled is not checked.
     */
    private boolean checkParkour() {
    	if (getServer().getPluginManager().getPlugin("Parkour") != null) {
    		log.info("Parkour plugin found and support enabled!");
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * DungeonsXL must be both present and enabled. A present but disabled plugin only logs an info
     * line and returns false.
     */
    private boolean checkDungeonsXL() {
    	Plugin target = getServer().getPluginManager().getPlugin("DungeonsXL");
    	if (target != null) {
    		if (target.isEnabled()) {
    			log.info("DungeonsXL found and support enabled!");
    			return true;
    		} else {
    			log.info("DungeonsXL found but is not enabled!");
    			return false;
    		}	
    	} else {
    		return false;
    	}
    }
    
    /**
     * Same rule as checkDungeonsXL: the Magic plugin must be present and enabled for its listener
     * to register.
     */
    private boolean checkMagic() {
    	Plugin target = getServer().getPluginManager().getPlugin("Magic");
    	if (target != null) {
    		if (target.isEnabled()) {
    			log.info("Magic plugin found and support enabled!");
    			return true;
    		} else {
    			log.info("Magic plugin found but is not enabled!");
    			return false;
    		}	
    	} else {
    		return false;
    	}
    }
    
    /**
     * Like checkParkour, this checks only that the plugin is present.
     */
    private boolean checkMobArena() {
    	if (getServer().getPluginManager().getPlugin("MobArena") != null) {
    		log.info("MobArena found and support enabled!");
    		return true;
    	} else {
    		return false;
    	}
    }
	
	@SuppressWarnings("deprecation")
	private boolean getMcVersion(){
    	// Keeps the part before the first "-". For example, "1.20.4-R0.1-SNAPSHOT" becomes
    	// "1.20.4".
    	String bukkitV = Bukkit.getBukkitVersion().split("-")[0];
    	// String.matches needs a whole-string match, so "1.21" matches only itself. A server
    	// reporting "1.21.1" falls through every branch to the fallback at the bottom.
    	if (bukkitV.matches("1.21")) {
    		log.info("Compatible server version detected: " + bukkitV);
    		itemSerializer = new Version_1_21_R1(this);
    		mcCompatible = true;
    		spectatorMode = true;
    		is19Server = true;
			is110Server = true;
			is13API = true;
			isPre18Server = false;
			return true;
    	} else {
    		// The first pattern that matches wins. Each branch sets the serializer and all the
    		// flags it needs, then returns true, so no later branch runs.
    		if (bukkitV.matches("1.20.5") || bukkitV.matches("1.20.6")) {
    			log.info("Compatible server version detected: " + bukkitV);
    			itemSerializer = new Version_1_20_R4(this);
    			mcCompatible = true;
    			spectatorMode = true;
    			is19Server = true;
    			is110Server = true;
    			is13API = true;
    			isPre18Server = false;
    			return true;
    		} else {
    			if (bukkitV.matches("1.20.3") || bukkitV.matches("1.20.4")) {
    				log.info("Compatible server version detected: " + bukkitV);
    				itemSerializer = new Version_1_20_R3(this);
    				mcCompatible = true;
    				spectatorMode = true;
    				is19Server = true;
    				is110Server = true;
    				is13API = true;
    				isPre18Server = false;
    				return true;
    			} else {
    				if (bukkitV.matches("1.20.2")) {
    					log.info("Compatible server version detected: " + bukkitV);
    					itemSerializer = new Version_1_20_R2(this);
    					mcCompatible = true;
    					spectatorMode = true;
    					is19Server = true;
    					is110Server = true;
    					is13API = true;
    					isPre18Server = false;
    					return true;
    				} else {
    					// Both "1.20" and "1.20.1" share Version_1_20_R1. Patch releases that map
    					// to the same serializer are listed together in one condition.
    					if (bukkitV.matches("1.20") || bukkitV.matches("1.20.1")) {
    						log.info("Compatible server version detected: " + bukkitV);
    						itemSerializer = new Version_1_20_R1(this);
    						mcCompatible = true;
    						spectatorMode = true;
    						is19Server = true;
    						is110Server = true;
    						is13API = true;
    						isPre18Server = false;
    						return true;
    					} else {
    						if (bukkitV.matches("1.19.4")) {
    							log.info("Compatible server version detected: " + bukkitV);
    							itemSerializer = new Version_1_19_R3(this);
    							mcCompatible = true;
    							spectatorMode = true;
    							is19Server = true;
        						is110Server = true;
    							is13API = true;
    							isPre18Server = false;
    							return true;
    						} else {
    							if (bukkitV.matches("1.19.3")) {
    								log.info("Compatible server version detected: " + bukkitV);
    								itemSerializer = new Version_1_19_R2(this);
                					mcCompatible = true;
                					spectatorMode = true;
                					is19Server = true;
            						is110Server = true;
            						is13API = true;
                					isPre18Server = false;
                					return true;
    							} else {
    								if (bukkitV.matches("1.19") || bukkitV.matches("1.19.1") || bukkitV.matches("1.19.2")) {
    									log.info("Compatible server version detected: " + bukkitV);
    									itemSerializer = new Version_1_19_R1(this);
                    					mcCompatible = true;
                    					spectatorMode = true;
                    					is19Server = true;
            							is110Server = true;
            							is13API = true;
                    					isPre18Server = false;
                    					return true;
    								} else {
    									if (bukkitV.matches("1.18.2")) {
    										log.info("Compatible server version detected: " + bukkitV);
    										itemSerializer = new Version_1_18_R2(this);
    	                					mcCompatible = true;
    	                					spectatorMode = true;
    	                					is19Server = true;
                							is110Server = true;
                							is13API = true;
                							isPre18Server = false;
    	                					return true;
    									}else {
    										if (bukkitV.matches("1.18") || bukkitV.matches("1.18.1")) {
        										log.info("Compatible server version detected: " + bukkitV);
        										itemSerializer = new Version_1_18_R1(this);
        	                					mcCompatible = true;
        	                					spectatorMode = true;
        	                					is19Server = true;
        	                					is110Server = true;
        	                					is13API = true;
        	                					isPre18Server = false;
        	                					return true;
        									} else {
        										if (bukkitV.matches("1.17") || bukkitV.matches("1.17.1")) {
        											log.info("Compatible server version detected: " + bukkitV);
        											itemSerializer = new Version_1_17_R1(this);
        											mcCompatible = true;
        											spectatorMode = true;
        											is19Server = true;
        											is110Server = true;
        											is13API = true;
        											isPre18Server = false;
        											return true;
        										} else {
        											if (bukkitV.matches("1.16.4") || bukkitV.matches("1.16.5")) {
        												log.info("Compatible server version detected: " + bukkitV);
        												itemSerializer = new Version_1_16_R3(this);
        												mcCompatible = true;
        												spectatorMode = true;
        												is19Server = true;
												is110Server = true;
												is13API = true;
        												isPre18Server = false;
												return true;
        											} else {
        												if (bukkitV.matches("1.16.2") || bukkitV.matches("1.16.3")) {
        													log.info("Compatible server version detected: " + bukkitV);
        													itemSerializer = new Version_1_16_R2(this);
														mcCompatible = true;
														spectatorMode = true;
														is19Server = true;
												is110Server = true;
												is13API = true;
														isPre18Server = false;
														return true;
        												} else {
        													if (bukkitV.matches("1.16") || bukkitV.matches("1.16.1")) {
        														log.info("Compatible server version detected: " + bukkitV);
        														itemSerializer = new Version_1_16_R1(this);
        														mcCompatible = true;
        														spectatorMode = true;
        														is19Server = true;
												is110Server = true;
												is13API = true;
        														isPre18Server = false;
        														return true;
        													} else {
        														if (bukkitV.matches("1.15") || bukkitV.matches("1.15.1") || bukkitV.matches("1.15.2")) {
        															log.info("Compatible server version detected: " + bukkitV);
        															itemSerializer = new Version_1_15_R1(this);
        															mcCompatible = true;
        															spectatorMode = true;
        															is19Server = true;
												is110Server = true;
												is13API = true;
        															isPre18Server = false;
																return true;
        														} else {
        															if (bukkitV.matches("1.14") || bukkitV.matches("1.14.1") || bukkitV.matches("1.14.2") || bukkitV.matches("1.14.3") || bukkitV.matches("1.14.4")) {
																	log.info("Compatible server version detected: " + bukkitV);
																	itemSerializer = new Version_1_14_R1(this);
																	mcCompatible = true;
																	spectatorMode = true;
																	is19Server = true;
												is110Server = true;
												is13API = true;
																	isPre18Server = false;
																	return true;
        															} else {
        																if (bukkitV.matches("1.13.1") || bukkitV.matches("1.13.2")) {
        																	log.info("Compatible server version detected: " + bukkitV);
            																itemSerializer = new Version_1_13_R2(this);
            																mcCompatible = true;
            																spectatorMode = true;
            																is19Server = true;
												is110Server = true;
												is13API = true;
            																isPre18Server = false;
            																return true;
        																} else {
        																	if (bukkitV.matches("1.13")) {
        																		log.info("Compatible server version detected: " + bukkitV);
                																itemSerializer = new Version_1_13_R1(this);
                																mcCompatible = true;
                																spectatorMode = true;
                																is19Server = true;
												is110Server = true;
												is13API = true;
                																isPre18Server = false;
                																return true;
        																	} else {
        																		if (bukkitV.matches("1.12") || bukkitV.matches("1.12.1") || bukkitV.matches("1.12.2")) {
        																			log.info("Compatible server version detected: " + bukkitV);
        																			itemSerializer = new Version_1_12_R1(this);
        																			mcCompatible = true;
        																			spectatorMode = true;
        																			is19Server = true;
												is110Server = true;
        																			isPre18Server = false;
        																			return true;
        																		} else {
        																			// From 1.12 down, is13API is not assigned, so it
        																			// keeps the default false, and onEnable picks
        																			// ChestShopSupportOld.
        																			if (bukkitV.matches("1.11") || bukkitV.matches("1.11.1") || bukkitV.matches("1.11.2")) {
        																				log.info("Compatible server version detected: " + bukkitV);
        																				itemSerializer = new Version_1_11_R1(this);
        																				mcCompatible = true;
        																				spectatorMode = true;
        																				is19Server = true;
												is110Server = true;
        																				isPre18Server = false;
        																				return true;
        																			} else {
        																				if (bukkitV.matches("1.10") || bukkitV.matches("1.10.1") || bukkitV.matches("1.10.2")) {
        																					log.info("Compatible server version detected: " + bukkitV);
        																					itemSerializer = new Version_1_10_R1(this);
        																					mcCompatible = true;
        																					spectatorMode = true;
        																					is19Server = true;
													is110Server = true;
        																					isPre18Server = false;
        																					return true;
        																				} else {
        																					// 1.9.3 and 1.9.4 set is19Server but clear
        																					// is110Server. This is the only range where those
        																					// two flags differ.
        																					if (bukkitV.matches("1.9.3") || bukkitV.matches("1.9.4")) {
        																						log.info("Compatible server version detected: " + bukkitV);
        																						itemSerializer = new Version_1_9_R2(this);
        																						mcCompatible = true;
        																						spectatorMode = true;
        																						is19Server = true;
        								is110Server = false;
        																						isPre18Server = false;
        																						return true;
        																					} else {
        																						if (bukkitV.matches("1.9") || bukkitV.matches("1.9.1") || bukkitV.matches("1.9.2")) {
                																						log.info("Compatible server version detected: " + bukkitV);
                																						itemSerializer = new Version_1_9_R1(this);
                																						mcCompatible = true;
                																						spectatorMode = true;
                																						is19Server = true;
                							is110Server = false;
                																						isPre18Server = false;
                																						return true;
                																					} else {
        																							if (bukkitV.matches("1.8.8") || bukkitV.matches("1.8.8X")) {
        																								log.info("Compatible server version detected: " + bukkitV);
                    																							itemSerializer = new Version_1_8_R3(this);
                    																							mcCompatible = true;
                    																							spectatorMode = true;
                    																							is19Server = false;
                            							is110Server = false;
                    																							isPre18Server = false;
                    																							return true;
        																							} else {
        																								// 1.8.4 to 1.8.7 use the same Version_1_8_R3
        																								// serializer as 1.8.8. Only 1.8.3 and 1.8 get their
        																								// own serializers.
        																								if (bukkitV.matches("1.8.7") || bukkitV.matches("1.8.6") || bukkitV.matches("1.8.5") || bukkitV.matches("1.8.4")) {
    																								log.info("Compatible server version detected: " + bukkitV);
                																							itemSerializer = new Version_1_8_R3(this);
                																							mcCompatible = true;
                																							spectatorMode = true;
                																							is19Server = false;
                            								is110Server = false;
                																							isPre18Server = false;
                																							return true;
        																								} else {
        																									if (bukkitV.matches("1.8.3")) {
        																										log.info("Compatible server version detected: " + bukkitV);
                    																									itemSerializer = new Version_1_8_R2(this);
                    																									mcCompatible = true;
                    																									spectatorMode = true;
                    																									is19Server = false;
                            									is110Server = false;
                    																									isPre18Server = false;
                    																									return true;
        																									} else {
        																										if (bukkitV.matches("1.8")) {
        																											log.info("Compatible server version detected: " + bukkitV);
                        																								itemSerializer = new Version_1_8_R1(this);
                        																								mcCompatible = true;
                        																								spectatorMode = true;
                        																								is19Server = false;
                                										is110Server = false;
                        																								isPre18Server = false;
                        																								return true;
        																										} else {
        																											// 1.7.10 has three outcomes. The useKCauldron probe
        																											// comes first, then useCauldron, and both of those
        																											// use Version_1_7_R4_Kauldron. A server where
        																											// neither class exists gets Version_1_7_R4.
        																											if (bukkitV.matches("1.7.10")) {
        																												log.info("Compatible server version detected: " + bukkitV);
        																												if (useKCauldron()) {
        																													log.info("KCauldron server detected. ProtocolLib dependency is required!");
        																													itemSerializer = new Version_1_7_R4_Kauldron(this);
        																													mcCompatible = true;
        																													is19Server = false;
        							                        										is110Server = false;
        																													isPre18Server = true;
        																													// protocolLibInstalled can set mcCompatible back to
        																													// false, but this branch still returns true, so
        																													// callers must read mcCompatible rather than the
        																													// return value.
        																													protocolLibInstalled();
        																													return true;
        							                        									} else {
        							                        										if (useCauldron()) {
        																														log.info("Cauldron server detected. ProtocolLib dependency is required!");
        							                        											itemSerializer = new Version_1_7_R4_Kauldron(this);
        							                        											mcCompatible = true;
        																														is19Server = false;
            							                        										is110Server = false;
        																														isPre18Server = true;
        																														protocolLibInstalled();
        																														return true;
        																													}else {
        																														itemSerializer = new Version_1_7_R4(this);
        																														mcCompatible = true;
        																														is19Server = false;
        								                        										is110Server = false;
        																														isPre18Server = true;
        																														return true;
        																													}
        							                        									}
        																											} else {
        																												if (bukkitV.matches("1.7.9")) {
        																													log.info("Compatible server version detected: " + bukkitV);
        																													itemSerializer = new Version_1_7_R3(this);
        																													mcCompatible = true;
        																													is19Server = false;
                            									is110Server = false;
                                										isPre18Server = true;
        																													return true;
        																												} else {
        																													if (bukkitV.matches("1.7.5")) {
        																														log.info("Compatible server version detected: " + bukkitV);
        																														itemSerializer = new Version_1_7_R2(this);
        																														mcCompatible = true;
        																														is19Server = false;
                            									is110Server = false;
                                										isPre18Server = true;
        																														return true;
        																													} else {
        																														if (bukkitV.matches("1.7.2")) {
        																															log.info("Compatible server version detected: " + bukkitV);
        																															itemSerializer = new Version_1_7_R1(this);
        																															mcCompatible = true;
        																															// From 1.7.2 down, UUIDsupport is cleared. That
        																															// later blocks PickupItem and every shop integration
        																															// in onEnable.
        																															UUIDsupport = false;
        																															is19Server = false;
                            															is110Server = false;
                                												isPre18Server = true;
        																															return true;
        																														} else {
        																															if (bukkitV.matches("1.6.4")) {
        																																log.info("Compatible server version detected: " + bukkitV);
        																																itemSerializer = new Version_1_6_R3(this);
        																																mcCompatible = true;
        																																UUIDsupport = false;
                                												is19Server = false;
                              										is110Server = false;
                              										isPre18Server = true;
        																																return true;
        																															} else {
        																																if (bukkitV.matches("1.5.2")) {
        																																	log.info("Compatible server version detected: " + bukkitV);
            																																itemSerializer = new Version_1_5_R3(this);
            																																mcCompatible = true;
            																																UUIDsupport = false;
                                                    												is19Server = false;
                                                    												is110Server = false;
                                                       												isPre18Server = true;
            																																return true;
        																																} else {
        																																	// The fallback for any unmatched string. If the 1.21
        																																	// CraftServer class loads, the server is treated
        																																	// like 1.21 with the same serializer and flags.
        																																	// Otherwise, the compatibility flags are cleared and
        																																	// itemSerializer is not assigned.
        																																	log.severe("Incompatible server version detected: " + bukkitV);
        									                        							try {
        									                        								log.warning("Attempting to run in comatibility mode for mc 1.21 ...");
        									                        								// Class.forName throws before the serializer is
        									                        								// built, so on failure itemSerializer keeps its
        									                        								// previous value, which is null on a first enable.
        									                        								Class.forName("org.bukkit.craftbukkit.v1_21_R1.CraftServer");
        									                        								itemSerializer = new Version_1_21_R1(this);
                													mcCompatible = true;
                													spectatorMode = true;
                													is19Server = true;
            														is110Server = true;
            														is13API = true;
        									                        							} catch (Exception e) {
        									                        								log.severe("Failed to run in 1.21 compatibility mode! The plugin needs an update! Send the full server log to the developer.");
        									                        								log.warning("Disabling Inventory, Armor and Enderchest Sync! Error: " + e.getMessage());
        									                        								mcCompatible = false;
                													spectatorMode = false;
                													is19Server = false;
                													is110Server = false;
                													is13API = false;
         																															return false;
        									                        							}finally {
        									                        								log.info("API version 1.21 is compatible.");
        									                        							}   		   
        							                        									return true;
        																																}
        																															}
        																														}
        																													}
        																												}
        																											}
        																										}
        																									}
        																								}
        																							}
        																						}
        																					}
        																				}
        																			}
        																		}
        																	}
        																}
        															}
        														}
        													}
        												}
        											}
        										}
        									}
    									}
    								}
    							}
    						}
    					}
    				}
    			}
    		}
    	}
	}
	
	/**
	 * get a value indicating whether
	 * the KCauldron server software 
	 *  is used
	 * @return
	 * true if a KCauldron server software is used;
	 *  otherwise, false
	 */
	private static Boolean useKCauldron() {
	 try {
	     // Class.forName succeeds only if the class is on the classpath. Any Exception thrown
	     // here, including ClassNotFoundException, yields false.
	     Class.forName("kcauldron.KCauldron");
	     return true;
	    } catch (final Exception e) {
	        return false;
	    }
	}
	
	/**
	 * Probes for a class in the older auction-house package, logging when found. onEnable calls it
	 * only when auctionHouseEnabled is true.
	 */
	private static Boolean isOldAuctionHouse() {
		 try {
		     Class.forName("net.cfilatov.auctionhouse.AuctionHouse");
		     log.info("Old Auction House plugin detected.");
		     return true;
		    } catch (final Exception e) {
		        return false;
		    }
	}
	
	/**
	 * The result is the inverse of the probe: false (with a log line) when the capitalised Event
	 * class loads, true when it does not.
	 */
	private static Boolean isquickShopOLD() {
		 try {
		     Class.forName("org.maxgamer.quickshop.Event.ShopPurchaseEvent");
		     log.info("QuickShop Remake OLD version detected.");
		     return false;
		    } catch (final Exception e) {
		        return true;
		    }
	}
	
	/**
	 * True when the lowercase event package class loads. onEnable tries this only after the
	 * api.event probe in isquickShopV5 has failed.
	 */
	private static Boolean isquickShop2() {
		 try {
		     Class.forName("org.maxgamer.quickshop.event.ShopPurchaseEvent");
		     log.info("QuickShop Remake 2 version detected.");
		     return true;
		    } catch (final Exception e) {
		        return false;
		    }
	}
	
	/**
	 * Probed first in onEnable's chain, so a plugin that also has the older packages still gets
	 * QuickShopSupport5.
	 */
	private static Boolean isquickShopV5() {
		 try {
		     Class.forName("org.maxgamer.quickshop.api.event.ShopPurchaseEvent");
		     log.info("QuickShop Remake v4/v5 version detected.");
		     return true;
		    } catch (final Exception e) {
		        return false;
		    }
	}
	
	/**
	 * get a value indicating whether
	 * the Cauldron server software 
	 *  is used
	 * @return
	 * true if a Cauldron server software is used;
	 *  otherwise, false
	 */
	private static Boolean useCauldron() {
		 // Works like useKCauldron with a different probe class. It is consulted only when
		 // useKCauldron returned false.
		 try {
		     Class.forName("net.minecraftforge.cauldron.CauldronUtils");
		     return true;
		    } catch (final Exception e) {
		        return false;
		    }
		}
	
	/**
	 * Only lowers mcCompatible. Enabling continues, and the 1.7.10 branch still returns true.
	 */
	private void protocolLibInstalled() {
		if (Bukkit.getPluginManager().getPlugin("ProtocolLib") != null) {
			log.info("ProtocolLib dependency found.");
		} else {
			log.severe("ProtocolLib dependency not found!!!");
			mcCompatible = false;
		}
	}
    
    private void checkForPlayersOnLoad() {
		// The task runs 20 ticks later, about one second at the normal 20 ticks per second, after
		// the rest of onEnable has finished.
		Bukkit.getScheduler().runTaskLater(this, new Runnable() {
			@Override
			public void run() {
				// Collecting into a set means a player returned by more than one world still gets
				// a single sync task.
				Set<Player> players = new HashSet<Player>();
				for (World world : Bukkit.getWorlds()) {
					for (Player player : world.getPlayers()) {
						players.add(player);
					}
				}
				if (!players.isEmpty()) {
					for (final Player p : players) {
						if (p != null) {
							// Only online players get a task, and each is scheduled on its own
							// async task.
							if (p.isOnline()) {
								Bukkit.getScheduler().runTaskAsynchronously(instance, new Runnable() {
									@Override
									public void run() {
										// getUtils reads the static ut field, which onEnable
										// assigned before this task could run.
										getUtils().syncCompleteTask(p);
									}
								});
							}
						}
					}
				}
				players.clear();
			}
		}, 20L);
    }
	
	//Get Handlers
	
	public ConfigHandler getConfigHandler() {
		// Returns null until onEnable has run, as do all the getters below, since they read static
		// fields assigned there.
		return cfH;
	}
	
	public MysqlSetup getMysqlSetup() {
		// onDisable uses this after the shutdown save, to close the connection.
		return mysqlS;
	}
	
	public DatabaseMaintenance getDatabaseMaintenance() {
		return dataM;
	}
	
	public InventoryStorageHandler getInventoryStorageHandler() {
		return isH;
	}
	
	public EnderchestStorageHandler getEnderchestStorageHandler() {
		return esH;
	}
	
	public ExperienceStorageHandler getExperienceStorageHandler() {
		return exH;
	}
	
	public PotionEffectsStorageHandler getPotionEffectStorageHandler() {
		return pesH;
	}
	
	public HealthStorageHandler getHealthStorageHandler() {
		return hsH;
	}
	
	public LocationStorageHandler getLocationStorageHandler() {
		return lsH;
	}
	
	public EconomyStorageHandler getEconomyStorageHandler() {
		return ecosH;
	}
	
	public InventoryDataHandler getInventoryDataHandler() {
		return idH;
	}
	
	public EnderchestDataHandler getEnderchestDataHandler() {
		return edH;
	}
	
	public ExperienceDataHandler getExperienceDataHandler() {
		return exdH;
	}
	
	public PotionEffectsDataHandler getPotionEffectsDataHandler() {
		return pedH;
	}
	
	public HealthDataHandler getHealthDataHandler() {
		return hdH;
	}
	
	public LocationDataHandler getLocationDataHandler() {
		return ldH;
	}
	
	public EconomyDataHandler getEconomyDataHandler() {
		return ecodH;
	}
	
	public ServerShutdownHandler getServerShutdownHandler() {
		// onDisable calls onShutDownDataSave through this getter before the connection is closed.
		return ssH;
	}
	
	public ItemStackSerializer getItemStackSerializer() {
		// Can return null when the server version matched no branch and the 1.21 fallback failed.
		return itemSerializer;
	}
	
	public DataSaveTask getDataSaveTask() {
		return dst;
	}
	
	public EcoUpdateTask getEcoUpdateTask() {
		return eut;
	}
	
	public HelpCmd getHelpCmd() {
		return hCmd;
	}
	
	public ReloadCmd getReloadCmd() {
		return rCmd;
	}
	
	public ImportCmd getImportCmd() {
		return iCmd;
	}
	
	public InventoryCmd getInventoryCmd() {
		return invCmd;
	}
	
	public ArmorCmd getArmorCmd() {
		return armCmd;
	}
	
	public EnderchestCmd getEnderchestCmd() {
		return endCmd;
	}
	
	public EconomyCmd getEconomyCmd() {
		return ecoCmd;
	}
	
	public DeleteCmd getDeleteCmd() {
		return delCmd;
	}
	
	public ExpCmd getExpCmd() {
		return expCmd;
	}
	
	public Cleanup getCleanup() {
		return cln;
	}
	
	public SoundHandler getSoundHandler() {
		return sH;
	}
	
	public EconomyCmdHandler getEconomyCmdHandler() {
		return ecH;
	}
	
	public SaveAndKickCmd getSaveAndKickCmd() {
		return sak;
	}
	
	public Utils getUtils() {
		// Also called from the async task scheduled in checkForPlayersOnLoad.
		return ut;
	}
	
	//Player not Ready Cache
	
	public boolean isNewPlayer(Player player) {
		// newPlayers starts empty, and nothing in this class adds to it except addNewPlayer.
		return newPlayers.contains(player);
	}
	
	public void addNewPlayer(Player player) {
		// Adding a player already in the set changes nothing, so one removeNewPlayer call clears
		// the player however often they were added.
		newPlayers.add(player);
	}
	
	public void removeNewPlayer(Player player) {
		// Removing a player not in the set has no effect.
		newPlayers.remove(player);
	}
	
	//Dungeons XL get API access
	
	 public DungeonsXL_Support getDungeonsXL_Support() {
	    	// Null unless checkDungeonsXL returned true during onEnable.
	    	return dxl;
	    }
	 
	 //Aborts enabling when the premium check answers "false"; network errors are ignored
	 private static void loadConfig0() {
		    // This runs before log is assigned, so it cannot log. Only an IOException is caught
		    // here, so the RuntimeException below still escapes.
		    try {
		        URL conn = new URL("https://api.spigotmc.org/legacy/premium.php?user_id=USER_ID&resource_id=RESOURCE_ID&nonce=NONCE");
		        URLConnection URlc = conn.openConnection();
		        // Connect and read timeouts are 1000 ms each. A slow or unreachable endpoint ends
		        // in an IOException, which is swallowed, so enabling waits at most about two
		        // seconds here.
		        URlc.setConnectTimeout(1000);
		        URlc.setReadTimeout(1000);
		        ((HttpURLConnection) URlc).setInstanceFollowRedirects(true);
		        BufferedReader in = new BufferedReader(new InputStreamReader(URlc.getInputStream()));
		        // Only the first line is read. An empty response gives null, which is not equal to
		        // "false", so enabling continues.
		        String inputLine = in.readLine();
		        // An exact, case-sensitive comparison: "False" or " false" does not trigger the
		        // abort.
		        if ("false".equals(inputLine)) {
		            // A RuntimeException is not caught by the IOException handler, so it leaves
		            // loadConfig0 and onEnable.
		            throw new RuntimeException("Access to this plugin has been disabled! Please contact the author!");
		        }
		    } catch (IOException ex) {

		    }
		}
}
