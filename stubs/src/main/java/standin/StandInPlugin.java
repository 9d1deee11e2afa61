// Stand-in for another installed plugin (Vault, shop plugins, ...): a name, a version and an enabled flag.
package standin;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class StandInPlugin implements Plugin {
	private final PluginDescriptionFile description;
	private final boolean enabled;

	public StandInPlugin(String name, String version, boolean enabled) {
		this.description = new PluginDescriptionFile(name, version, StandInPlugin.class.getName());
		// This is fixed, but real plugins can be disabled.
		this.enabled = enabled;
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
}
