// Stand-in for Bukkit's org.bukkit.plugin.RegisteredServiceProvider (only the members this project calls).
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
	private final T provider;

	public RegisteredServiceProvider(T provider) {
		this.provider = provider;
	}

	public T getProvider() {
		return provider;
	}
}
