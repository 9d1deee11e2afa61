// Stand-in for Vault's net.milkbowl.vault.economy.EconomyResponse (only the members this project calls).
package net.milkbowl.vault.economy;

public class EconomyResponse {
}
