// Stand-in for Bukkit (not the real API): an item in an inventory.
package org.bukkit.inventory;

public class ItemStack {
}
