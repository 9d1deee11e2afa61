// Stand-in for CMI's com.Zrips.CMI.events.CMIUserBalanceChangeEvent (only the members this project calls).
package com.Zrips.CMI.events;

import com.Zrips.CMI.Containers.CMIUser;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CMIUserBalanceChangeEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private CMIUser user;
	private double from;
	private double to;

	public CMIUserBalanceChangeEvent(CMIUser user, double from, double to) {
		this.user = user;
		this.from = from;
		this.to = to;
	}

	public CMIUser getUser() {
		return user;
	}

	public double getFrom() {
		return from;
	}

	public double getTo() {
		return to;
	}

	/**
	 * No static getHandlerList, unlike CMI's event, which Bukkit registration needs.
	 */
	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
