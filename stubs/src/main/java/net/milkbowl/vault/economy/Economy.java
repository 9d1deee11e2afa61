// Stand-in for Vault's net.milkbowl.vault.economy.Economy (only the members this project calls).
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
	String getName();

	double getBalance(OfflinePlayer player);

	double getBalance(String playerName);

	EconomyResponse depositPlayer(OfflinePlayer player, double amount);

	EconomyResponse depositPlayer(String playerName, double amount);

	EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

	EconomyResponse withdrawPlayer(String playerName, double amount);
}
