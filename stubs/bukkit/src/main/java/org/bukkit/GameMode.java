// Stand-in for Bukkit (not the real API): a player's game mode.
package org.bukkit;

public enum GameMode {
	SURVIVAL, CREATIVE
}
