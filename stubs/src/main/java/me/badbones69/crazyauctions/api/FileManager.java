// Stand-in for CrazyAuctions's me.badbones69.crazyauctions.api.FileManager (only the members this project calls).
package me.badbones69.crazyauctions.api;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class FileManager {
	public enum Files {
		// Data.yml: the listed items, Items.<id>.Seller / .Price / .Item
		DATA;

		private final FileConfiguration file = new YamlConfiguration();

		public FileConfiguration getFile() {
			return file;
		}
	}
}
