// Stand-in for Bukkit's org.bukkit.event.Event (only the members this project calls).
package org.bukkit.event;

public abstract class Event {
	public String getEventName() {
		return getClass().getSimpleName();
	}

	public abstract HandlerList getHandlers();
}
