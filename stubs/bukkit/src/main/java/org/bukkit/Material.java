// Stand-in for Bukkit (not the real API): the block materials in use, with their numeric ids.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), DIRT(3), GOLD_ORE(14), IRON_ORE(15), COAL_ORE(16), LAPIS_ORE(21), DIAMOND_ORE(56), REDSTONE_ORE(73), GLOWSTONE(89);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
