// Stand-in for another installed plugin (Vault, shop plugins, ...): a name, a version and an enabled flag.
package standin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class StandInPlugin implements Plugin {
	private final Server server;
	private final PluginDescriptionFile description;
	private final File dataFolder;
	private final boolean enabled;

	public StandInPlugin(Server server, String name, String version, boolean enabled, File dataFolder) {
		this.server = server;
		this.description = new PluginDescriptionFile(name, version, StandInPlugin.class.getName());
		this.enabled = enabled;
		this.dataFolder = dataFolder;
	}

	@Override
	public PluginDescriptionFile getDescription() {
		return description;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String getName() {
		return description.getName();
	}

	@Override
	public File getDataFolder() {
		return dataFolder;
	}

	@Override
	public Logger getLogger() {
		return Logger.getLogger("standin.plugin." + getName());
	}

	@Override
	public Server getServer() {
		return server;
	}
}
