// Stand-in for Bukkit (not the real API): a player's inventory, its 36 slots empty.
package org.bukkit.inventory;

public class PlayerInventory {
	private final ItemStack[] contents = new ItemStack[36];

	public ItemStack[] getContents() {
		return contents;
	}
}
