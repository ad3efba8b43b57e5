// Stand-in for Bukkit (not the real API): a plugin that the server has loaded.
package org.bukkit.plugin;

public interface Plugin {
	PluginDescriptionFile getDescription();

	boolean isEnabled();
}
