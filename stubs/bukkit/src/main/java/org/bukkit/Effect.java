// Stand-in for Bukkit (not the real API): the sounds and particles that the plugins play.
package org.bukkit;

public enum Effect {
	GHAST_SHRIEK, MOBSPAWNER_FLAMES
}
