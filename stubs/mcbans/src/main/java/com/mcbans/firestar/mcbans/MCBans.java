// Stand-in for McBans (not the real plugin): the plugin's main class, as 002 casts it. Being a
// BukkitInterface too, the one loaded plugin passes the casts of both folders.
package com.mcbans.firestar.mcbans;

public class MCBans extends BukkitInterface {
}
