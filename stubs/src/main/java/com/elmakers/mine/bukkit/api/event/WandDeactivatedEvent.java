// Stand-in for Magic's com.elmakers.mine.bukkit.api.event.WandDeactivatedEvent (only the members this project calls).
package com.elmakers.mine.bukkit.api.event;

import com.elmakers.mine.bukkit.api.magic.Mage;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class WandDeactivatedEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private Mage mage;

	public WandDeactivatedEvent(Mage mage) {
		this.mage = mage;
	}

	public Mage getMage() {
		return mage;
	}

	/**
	 * No static getHandlerList, which Bukkit registration looks up.
	 */
	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
