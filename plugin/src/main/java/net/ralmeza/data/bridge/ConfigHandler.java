package net.ralmeza.data.bridge;

import java.util.List;

import org.bukkit.ChatColor;

/**
 * Reads config.yml from the plugin's data folder. The bundled default is written there on first
 * start; loadConfig reads the file again (used by the reload command).
 */
public class ConfigHandler {
	
	private PD pd;
	
	/**
	 * Loads at construction, so the getters work as soon as the constructor returns.
	 */
	public ConfigHandler(PD pd) {
		this.pd = pd;
		loadConfig();
	}
	
	public void loadConfig() {
		// Writes the bundled config.yml only when the data folder has none.
		pd.saveDefaultConfig();
		// Reloads after saveDefaultConfig, so the getters read a file that was just written, or
		// one edited since the last load.
		pd.reloadConfig();
	}
	
	public String getString(String key) {
		return pd.getConfig().getString(key);
	}
	
	/**
	 * Same as getString with the & colour codes translated.
	 */
	public String getStringWithColor(String key) {
		return ChatColor.translateAlternateColorCodes('&', pd.getConfig().getString(key));
	}
	
	public List<String> getStringList(String key) {
		return pd.getConfig().getStringList(key);
	}
	
	public boolean getBoolean(String key) {
		return pd.getConfig().getBoolean(key);
	}
	
	public double getDouble(String key) {
		return pd.getConfig().getDouble(key);
	}
	
	public int getInt(String key) {
		return pd.getConfig().getInt(key);
	}
	
	public void logEnabledModules() {
		String[] modules = {"shareInventory", "shareArmor", "shareEnderchest", "shareExp", "shareHealth", "shareFood", "shareAir", "sharePotionEffects", "shareLocation", "shareEconomy"};
		for (String module : modules) {
			// The key is the module name under General.enableModules, e.g.
			// General.enableModules.shareExp. Modules missing from the array are not logged.
			PD.log.info("Module " + module + ": " + (getBoolean("General.enableModules." + module) ? "enabled" : "disabled"));
		}
	}
	
}
