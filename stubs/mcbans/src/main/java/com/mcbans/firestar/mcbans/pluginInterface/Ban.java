// Stand-in for McBans (not the real plugin): a ban request, run on its own thread. It bans and
// kicks the player on this server and logs what kind of ban it was and who issued it; no ban
// service is called.
package com.mcbans.firestar.mcbans.pluginInterface;

import com.mcbans.firestar.mcbans.BukkitInterface;
import com.mcbans.firestar.mcbans.org.json.JSONObject;

import org.bukkit.entity.Player;

public class Ban implements Runnable {
	private final BukkitInterface plugin;
	private final String action;
	private final String playerName;
	private final String issuer;
	private final String reason;

	/** action is localBan or globalBan; the two strings at the end are unused here. */
	public Ban(BukkitInterface plugin, String action, String playerName, String playerAddress, String issuer, String reason, String unused1,
			String unused2) {
		this.plugin = plugin;
		this.action = action;
		this.playerName = playerName;
		this.issuer = issuer;
		this.reason = reason;
	}

	public Ban(BukkitInterface plugin, String action, String playerName, String playerAddress, String issuer, String reason, String unused1,
			String unused2, JSONObject data, boolean flag) {
		this(plugin, action, playerName, playerAddress, issuer, reason, unused1, unused2);
	}

	public void run() {
		plugin.getServer().setBanned(playerName, true);
		Player player = plugin.getServer().getPlayer(playerName);
		if (player != null)
			player.kickPlayer(reason);
		plugin.getLogger().info((action.equals("globalBan") ? "Global" : "Local") + " ban of " + playerName + " issued by " + issuer + ": " + reason);
	}
}
