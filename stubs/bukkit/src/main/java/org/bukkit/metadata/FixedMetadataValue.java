// Stand-in for Bukkit (not the real API): a metadata value that does not change.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
	private final Plugin plugin;
	private final Object value;

	public FixedMetadataValue(Plugin plugin, Object value) {
		this.plugin = plugin;
		this.value = value;
	}

	public boolean asBoolean() {
		return Boolean.TRUE.equals(value);
	}

	public Plugin getOwningPlugin() {
		return plugin;
	}
}
