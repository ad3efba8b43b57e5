// Stand-in for Bukkit (not the real API): the kinds of entity.
package org.bukkit.entity;

public enum EntityType {
	PLAYER
}
