// Stand-in for Bukkit's org.bukkit.potion.PotionEffectType (only the members this project calls).
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class PotionEffectType {
	private static final Map<String, PotionEffectType> byName = new HashMap<>();

	/**
	 * Only these four types exist here, so getByName gives null for every other name Bukkit knows.
	 */
	public static final PotionEffectType HEALTH_BOOST = register("HEALTH_BOOST");
	public static final PotionEffectType SPEED = register("SPEED");
	public static final PotionEffectType REGENERATION = register("REGENERATION");
	public static final PotionEffectType NIGHT_VISION = register("NIGHT_VISION");

	private final String name;

	protected PotionEffectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static PotionEffectType getByName(String name) {
		return byName.get(name.toUpperCase(Locale.ROOT));
	}

	private static PotionEffectType register(String name) {
		PotionEffectType type = new PotionEffectType(name) {
		};
		byName.put(name, type);
		return type;
	}
}
