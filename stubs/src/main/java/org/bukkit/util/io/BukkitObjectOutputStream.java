// Stand-in for Bukkit's org.bukkit.util.io.BukkitObjectOutputStream (only the members this project calls).
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

public class BukkitObjectOutputStream extends ObjectOutputStream {
	public BukkitObjectOutputStream(OutputStream out) throws IOException {
		super(out);
		enableReplaceObject(true);
	}

	// Writes a ConfigurationSerializable object as its class name and serialize() map
	@Override
	protected Object replaceObject(Object obj) throws IOException {
		if (!(obj instanceof Serializable) && obj instanceof ConfigurationSerializable) {
			return new Wrapper(obj.getClass().getName(), ((ConfigurationSerializable) obj).serialize());
		}
		return super.replaceObject(obj);
	}
}
