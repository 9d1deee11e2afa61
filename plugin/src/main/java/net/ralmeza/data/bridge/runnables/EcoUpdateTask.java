package net.ralmeza.data.bridge.runnables;

import net.ralmeza.data.bridge.PD;

import org.bukkit.Bukkit;

/**
 * Refreshes the economy handler's balance map every second on the main thread; the shutdown save
 * reads that map instead of Vault.
 */
public class EcoUpdateTask {

	private PD pd;

	public EcoUpdateTask(PD pd) {
		this.pd = pd;
		// First run after 20 ticks, then every 20 ticks, which is one second.
		Bukkit.getScheduler().runTaskTimer(pd, new Runnable() {
			@Override
			public void run() {
				// Checked on every run; the timer keeps going even while either condition is off.
				if (pd.getConfigHandler().getBoolean("General.enableModules.shareEconomy") && PD.vaultEnabled) {
					pd.getEconomyDataHandler().updateBalanceMap();
				}
			}
		}, 20L, 20L);
	}
}
