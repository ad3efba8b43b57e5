// Stand-in for McBans (not the real plugin): the McBans plugin as 001 casts it.
package com.mcbans.firestar.mcbans;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitInterface extends JavaPlugin {
}
