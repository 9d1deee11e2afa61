// Stand-in for Bukkit's org.bukkit.configuration.InvalidConfigurationException (only the members this project calls).
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidConfigurationException(String msg) {
		super(msg);
	}

	public InvalidConfigurationException(Throwable cause) {
		super(cause);
	}
}
