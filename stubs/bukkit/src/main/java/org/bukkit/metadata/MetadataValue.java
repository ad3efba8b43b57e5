// Stand-in for Bukkit (not the real API): a value that a plugin stores on a player under a key.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
	boolean asBoolean();

	Plugin getOwningPlugin();
}
