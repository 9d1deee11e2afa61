// Stand-in for Bukkit's org.bukkit.entity.LivingEntity (only the members this project calls).
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Damageable {
	AttributeInstance getAttribute(Attribute attribute);

	boolean hasPotionEffect(PotionEffectType type);

	PotionEffect getPotionEffect(PotionEffectType type);

	Collection<PotionEffect> getActivePotionEffects();

	boolean addPotionEffect(PotionEffect effect);

	void removePotionEffect(PotionEffectType type);

	int getRemainingAir();

	void setRemainingAir(int ticks);

	int getMaximumAir();

	void setMaximumAir(int ticks);
}
