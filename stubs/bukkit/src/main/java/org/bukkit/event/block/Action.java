// Stand-in for Bukkit (not the real API): how a player interacts.
package org.bukkit.event.block;

public enum Action {
	LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK
}
