// Stand-in for a Vault economy provider: balances in memory, keyed by player UUID.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.OfflinePlayer;

public class StandInEconomy implements Economy {
	private final Map<UUID, Double> balances = new HashMap<>();

	/**
	 * Gives the name-based UUID of "OfflinePlayer:" + name, as Bukkit makes for offline-mode
	 * players, so a String call shares a balance with an OfflinePlayer only if its UUID was made
	 * this way.
	 */
	static UUID uuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	// For tests: sets a player's balance directly
	public synchronized void setBalance(String playerName, double amount) {
		balances.put(uuid(playerName), amount);
	}

	@Override
	public String getName() {
		return "StandInEconomy";
	}

	@Override
	public synchronized double getBalance(OfflinePlayer player) {
		return balances.getOrDefault(player.getUniqueId(), 0.0);
	}

	@Override
	public double getBalance(String playerName) {
		return getBalance(new Account(playerName));
	}

	@Override
	public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
		if (amount < 0) {
			return new EconomyResponse(); // negative funds
		}
		balances.merge(player.getUniqueId(), amount, Double::sum);
		return new EconomyResponse();
	}

	@Override
	public EconomyResponse depositPlayer(String playerName, double amount) {
		return depositPlayer(new Account(playerName), amount);
	}

	@Override
	public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
		double balance = getBalance(player);
		if (amount < 0 || balance < amount) {
			return new EconomyResponse(); // negative or insufficient funds
		}
		balances.put(player.getUniqueId(), balance - amount);
		return new EconomyResponse();
	}

	@Override
	public EconomyResponse withdrawPlayer(String playerName, double amount) {
		return withdrawPlayer(new Account(playerName), amount);
	}

	// A player known only by name (the String methods)
	private static class Account implements OfflinePlayer {
		private final String name;

		Account(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public UUID getUniqueId() {
			return uuid(name);
		}

		@Override
		public boolean isOnline() {
			return false;
		}
	}
}
