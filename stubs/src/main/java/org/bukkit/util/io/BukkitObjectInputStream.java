// Stand-in for Bukkit's org.bukkit.util.io.BukkitObjectInputStream (only the members this project calls).
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Map;

public class BukkitObjectInputStream extends ObjectInputStream {
	public BukkitObjectInputStream(InputStream in) throws IOException {
		super(in);
		enableResolveObject(true);
	}

	// Rebuilds a wrapped object through its class's static deserialize(Map)
	@Override
	protected Object resolveObject(Object obj) throws IOException {
		if (!(obj instanceof Wrapper)) {
			return super.resolveObject(obj);
		}
		Wrapper wrapper = (Wrapper) obj;
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			Class<?> type;
			try {
				type = Class.forName(wrapper.type, true, loader != null ? loader : getClass().getClassLoader());
			} catch (ClassNotFoundException e) {
				type = Class.forName(wrapper.type);
			}
			// Only a static deserialize(Map) is tried here, but Bukkit's
			// ConfigurationSerialization also accepts valueOf(Map) or a Map constructor.
			return type.getMethod("deserialize", Map.class).invoke(null, wrapper.map);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new IOException("Failed to deserialize object of type " + wrapper.type, e);
		}
	}
}
