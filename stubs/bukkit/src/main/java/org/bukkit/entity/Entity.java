// Stand-in for Bukkit (not the real API): a thing in the world; here only players are.
package org.bukkit.entity;

public interface Entity {
}
