// Stand-in for McBans (not the real plugin): the ban request under the name that 002 imports; it
// does what pluginInterface.Ban does.
package com.mcbans.firestar.mcbans.request;

import com.mcbans.firestar.mcbans.MCBans;
import com.mcbans.firestar.mcbans.org.json.JSONObject;

public class Ban extends com.mcbans.firestar.mcbans.pluginInterface.Ban {
	public Ban(MCBans plugin, String action, String playerName, String playerAddress, String issuer, String reason, String unused1, String unused2) {
		super(plugin, action, playerName, playerAddress, issuer, reason, unused1, unused2);
	}

	public Ban(MCBans plugin, String action, String playerName, String playerAddress, String issuer, String reason, String unused1, String unused2,
			JSONObject data, boolean flag) {
		super(plugin, action, playerName, playerAddress, issuer, reason, unused1, unused2, data, flag);
	}
}
