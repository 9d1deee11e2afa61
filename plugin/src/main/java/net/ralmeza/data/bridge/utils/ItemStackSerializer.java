package net.ralmeza.data.bridge.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import net.ralmeza.data.bridge.PD;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Turns item arrays into Base64 text and back through Bukkit's object streams. The layout is the
 * array length followed by each item (null for an empty slot).
 */
public class ItemStackSerializer {
	
	private PD pd;
	
	public ItemStackSerializer(PD pd) {
		this.pd = pd;
	}
	
	public String toBase64(ItemStack[] items) {
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);
			// The length comes first so fromBase64 knows how many objects to read. A 36-slot array
			// is one int followed by 36 objects, nulls included.
			dataOutput.writeInt(items.length);
			for (ItemStack item : items) {
				dataOutput.writeObject(item);
			}
			// Closing flushes the object stream. Taking the bytes before this could miss buffered
			// data.
			dataOutput.close();
			return Base64.getEncoder().encodeToString(outputStream.toByteArray());
		} catch (IOException e) {
			// Unchecked, so callers catching Exception store their fallback value.
			throw new IllegalStateException("Unable to save item stacks.", e);
		}
	}
	
	/**
	 * Expects exactly toBase64's layout. Text that is not Base64 makes the decoder throw
	 * IllegalArgumentException, not IOException.
	 */
	public ItemStack[] fromBase64(String data) throws IOException {
		try {
			BukkitObjectInputStream dataInput = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
			// The array size is read from the data itself, so a negative count throws
			// NegativeArraySizeException.
			ItemStack[] items = new ItemStack[dataInput.readInt()];
			for (int i = 0; i < items.length; i++) {
				items[i] = (ItemStack) dataInput.readObject();
			}
			dataInput.close();
			return items;
		} catch (ClassNotFoundException e) {
			// Wrapped so callers handle a single checked exception type.
			throw new IOException("Unable to decode class type.", e);
		}
	}
	
}
