// Stand-in for CraftBukkit's inventories: a chest-like inventory, the player inventory and an open inventory view.
package standin;

import java.util.Arrays;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventory implements Inventory {
	private final String title;
	protected final ItemStack[] items;

	public StandInInventory(int size, String title) {
		this.title = title;
		this.items = new ItemStack[size];
	}

	// The title it was made with (or its type), for printing
	public String getTitle() {
		return title;
	}

	@Override
	public synchronized ItemStack[] getContents() {
		return items.clone();
	}

	@Override
	public synchronized void setContents(ItemStack[] contents) {
		if (contents.length > items.length) {
			throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
		}
		for (int i = 0; i < items.length; i++) {
			items[i] = i < contents.length ? contents[i] : null;
		}
	}

	@Override
	public synchronized void clear() {
		Arrays.fill(items, null);
	}

	@Override
	public synchronized ItemStack getItem(int index) {
		return items[index];
	}

	@Override
	public synchronized void setItem(int index, ItemStack item) {
		items[index] = item;
	}

	// A player's inventory: 36 storage slots, then 4 armor slots (boots to helmet) and the off hand
	public static class Player extends StandInInventory implements PlayerInventory {
		public Player() {
			super(41, "Inventory");
		}

		@Override
		public synchronized ItemStack[] getContents() {
			// Only the 36 storage slots come back, while Bukkit's getContents holds all 41, armor
			// and off hand included.
			return Arrays.copyOf(items, 36);
		}

		@Override
		public synchronized void setContents(ItemStack[] contents) {
			if (contents.length > 36) {
				throw new IllegalArgumentException("Invalid inventory size; expected 36 or less");
			}
			for (int i = 0; i < 36; i++) {
				items[i] = i < contents.length ? contents[i] : null;
			}
		}

		@Override
		public synchronized ItemStack[] getArmorContents() {
			return Arrays.copyOfRange(items, 36, 40);
		}

		@Override
		public synchronized void setArmorContents(ItemStack[] armor) {
			if (armor.length > 4) {
				throw new IllegalArgumentException("Invalid inventory size; expected 4 or less");
			}
			for (int i = 0; i < 4; i++) {
				items[36 + i] = i < armor.length ? armor[i] : null;
			}
		}
	}

	// What a player has open: the top inventory and the player
	public static class View implements InventoryView {
		private final Inventory top;
		private final HumanEntity player;

		public View(Inventory top, HumanEntity player) {
			this.top = top;
			this.player = player;
		}

		@Override
		public Inventory getTopInventory() {
			return top;
		}

		@Override
		public HumanEntity getPlayer() {
			return player;
		}
	}
}
