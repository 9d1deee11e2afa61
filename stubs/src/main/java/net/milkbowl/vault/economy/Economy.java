// Stand-in for Vault's net.milkbowl.vault.economy.Economy (only the members this project calls).
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
	String getName();

	boolean isEnabled();

	double getBalance(OfflinePlayer player);

	double getBalance(String playerName);

	boolean has(OfflinePlayer player, double amount);

	EconomyResponse depositPlayer(OfflinePlayer player, double amount);

	EconomyResponse depositPlayer(String playerName, double amount);

	EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

	EconomyResponse withdrawPlayer(String playerName, double amount);
}
