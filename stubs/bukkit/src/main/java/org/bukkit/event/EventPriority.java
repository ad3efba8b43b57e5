// Stand-in for Bukkit (not the real API): the order in which handlers run, LOWEST first.
package org.bukkit.event;

public enum EventPriority {
	LOWEST, NORMAL, HIGHEST
}
