// Stand-in for Bukkit (not the real API): the potion effects in use.
package org.bukkit.potion;

public enum PotionEffectType {
	CONFUSION, POISON, SLOW
}
