// Stand-in for CraftBukkit's player: local state of one online player, and the messages sent to it.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInPlayer implements Player {
	private final StandInServer server;
	private final String name;
	private final UUID uuid;
	private final MaxHealth maxHealth = new MaxHealth();
	private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
	private final StandInInventory.Player inventory = new StandInInventory.Player();
	private final StandInInventory enderChest = new StandInInventory(27, "Ender Chest");
	private final List<String> messages = new CopyOnWriteArrayList<>();
	private volatile boolean online;
	private double health = 20;
	private boolean healthScaled;
	private double healthScale = 20;
	private int food = 20;
	private float saturation = 5;
	private int air = 300;
	private int maxAir = 300;
	private int level;
	private float exp;
	private int totalExp;
	private GameMode gameMode = GameMode.SURVIVAL;
	private Location location;
	private Location bedSpawn;
	private InventoryView openView;

	StandInPlayer(StandInServer server, String name) {
		this.server = server;
		this.name = name;
		this.uuid = StandInEconomy.uuid(name);
		this.location = new Location(server.getWorld("world"), 0, 64, 0);
	}

	// Takes the local state the player had at the end of its last session
	synchronized void restore(StandInPlayer last) {
		synchronized (last) {
			maxHealth.base = last.maxHealth.base;
			effects.putAll(last.effects);
			inventory.setContents(last.inventory.getContents());
			inventory.setArmorContents(last.inventory.getArmorContents());
			enderChest.setContents(last.enderChest.getContents());
			health = last.health;
			healthScaled = last.healthScaled;
			healthScale = last.healthScale;
			food = last.food;
			saturation = last.saturation;
			air = last.air;
			maxAir = last.maxAir;
			level = last.level;
			exp = last.exp;
			totalExp = last.totalExp;
			gameMode = last.gameMode;
			location = last.location;
			bedSpawn = last.bedSpawn;
		}
	}

	void setOnline(boolean online) {
		this.online = online;
	}

	// Every message sent to this player, oldest first
	public List<String> getMessages() {
		return new ArrayList<>(messages);
	}

	// The inventory view the player has open, or null
	public synchronized InventoryView getOpenView() {
		return openView;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public UUID getUniqueId() {
		return uuid;
	}

	@Override
	public boolean isOnline() {
		return online;
	}

	@Override
	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[to " + name + "] " + message);
	}

	@Override
	public boolean hasPermission(String permission) {
		// Every permission node gets the same answer here: true only when the name is in the ops
		// list. Bukkit resolves each node through permission attachments and defaults, so a non-op
		// can hold a node whose default is true.
		return server.isOp(name);
	}

	@Override
	public void kickPlayer(String message) {
		server.kick(this, message);
	}

	@Override
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		System.out.println("[sound to " + name + "] " + sound);
	}

	@Override
	public synchronized Location getLocation() {
		return location;
	}

	@Override
	public synchronized boolean teleport(Location location) {
		// No PlayerTeleportEvent is fired and the move always succeeds. On Bukkit, a cancelled
		// teleport event leaves the player in place and the method returns false.
		this.location = location;
		return true;
	}

	public synchronized World getWorld() {
		return location.getWorld();
	}

	@Override
	public synchronized double getHealth() {
		return health;
	}

	@Override
	public synchronized void setHealth(double health) {
		if (health < 0 || health > getMaxHealth()) {
			throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + "(" + health + ")");
		}
		this.health = health;
	}

	@Override
	public synchronized double getMaxHealth() {
		return maxHealth.base;
	}

	@Override
	public synchronized void setMaxHealth(double amount) {
		if (amount <= 0) {
			throw new IllegalArgumentException("Max health amount (" + amount + ") must be greater than 0");
		}
		maxHealth.base = amount;
		health = Math.min(health, amount);
	}

	@Override
	public AttributeInstance getAttribute(Attribute attribute) {
		// Any other attribute gives null here, while a Bukkit player also has instances such as
		// movement speed and armor.
		return attribute == Attribute.GENERIC_MAX_HEALTH ? maxHealth : null;
	}

	@Override
	public synchronized boolean hasPotionEffect(PotionEffectType type) {
		return effects.containsKey(type);
	}

	@Override
	public synchronized PotionEffect getPotionEffect(PotionEffectType type) {
		return effects.get(type);
	}

	@Override
	public synchronized Collection<PotionEffect> getActivePotionEffects() {
		return new ArrayList<>(effects.values());
	}

	@Override
	public synchronized boolean addPotionEffect(PotionEffect effect) {
		effects.put(effect.getType(), effect);
		return true;
	}

	@Override
	public synchronized void removePotionEffect(PotionEffectType type) {
		effects.remove(type);
	}

	@Override
	public synchronized int getRemainingAir() {
		return air;
	}

	@Override
	public synchronized void setRemainingAir(int ticks) {
		this.air = ticks;
	}

	@Override
	public synchronized int getMaximumAir() {
		return maxAir;
	}

	@Override
	public synchronized void setMaximumAir(int ticks) {
		this.maxAir = ticks;
	}

	@Override
	public PlayerInventory getInventory() {
		return inventory;
	}

	@Override
	public Inventory getEnderChest() {
		return enderChest;
	}

	@Override
	public synchronized GameMode getGameMode() {
		return gameMode;
	}

	public synchronized void setGameMode(GameMode mode) {
		this.gameMode = mode;
	}

	@Override
	public InventoryView openInventory(Inventory inventory) {
		// No InventoryOpenEvent is fired, so a plugin cannot cancel the opening. On Bukkit, a
		// cancelled open makes this method return null.
		closeInventory();
		InventoryView view = new StandInInventory.View(inventory, this);
		synchronized (this) {
			openView = view;
		}
		System.out.println("[" + name + "] opened " + (inventory instanceof StandInInventory ? ((StandInInventory) inventory).getTitle() : "inventory"));
		return view;
	}

	public void closeInventory() {
		InventoryView view;
		synchronized (this) {
			view = openView;
			openView = null;
		}
		if (view != null) {
			Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
		}
	}

	@Override
	public synchronized boolean isHealthScaled() {
		return healthScaled;
	}

	@Override
	public synchronized void setHealthScaled(boolean scale) {
		this.healthScaled = scale;
	}

	@Override
	public synchronized double getHealthScale() {
		return healthScale;
	}

	@Override
	public synchronized void setHealthScale(double scale) {
		if (scale <= 0) {
			throw new IllegalArgumentException("Must be greater than 0");
		}
		this.healthScale = scale;
		this.healthScaled = true;
	}

	@Override
	public synchronized int getFoodLevel() {
		return food;
	}

	@Override
	public synchronized void setFoodLevel(int value) {
		this.food = value;
	}

	@Override
	public synchronized float getSaturation() {
		return saturation;
	}

	@Override
	public synchronized void setSaturation(float value) {
		this.saturation = value;
	}

	@Override
	public synchronized int getLevel() {
		return level;
	}

	@Override
	public synchronized void setLevel(int level) {
		this.level = level;
	}

	@Override
	public synchronized float getExp() {
		return exp;
	}

	@Override
	public synchronized void setExp(float exp) {
		this.exp = exp;
	}

	@Override
	public synchronized int getTotalExperience() {
		return totalExp;
	}

	@Override
	public synchronized void setTotalExperience(int exp) {
		this.totalExp = exp;
	}

	@Override
	public synchronized Location getBedSpawnLocation() {
		return bedSpawn;
	}

	public synchronized void setBedSpawnLocation(Location location) {
		this.bedSpawn = location;
	}

	@Override
	public synchronized void setBedSpawnLocation(Location location, boolean force) {
		// force is ignored and the location is always kept. On Bukkit, with force false, the spawn
		// is set only when a bed is at that location.
		this.bedSpawn = location;
	}

	@Override
	public String toString() {
		return "StandInPlayer{name=" + name + "}";
	}

	// The GENERIC_MAX_HEALTH attribute (no modifiers, so its value is its base)
	private class MaxHealth implements AttributeInstance {
		double base = 20;

		@Override
		public double getBaseValue() {
			synchronized (StandInPlayer.this) {
				return base;
			}
		}

		@Override
		public void setBaseValue(double value) {
			synchronized (StandInPlayer.this) {
				base = value;
			}
		}
	}
}
