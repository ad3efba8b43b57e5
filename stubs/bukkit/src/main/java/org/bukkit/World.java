// Stand-in for Bukkit (not the real API): one flat world. Solid stone from y 0 to 63, air from 64
// up and empty void below 0; blocks that are set are remembered.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
	private final Server server;
	private final Map<String, Material> changed = new HashMap<String, Material>();

	public World(Server server) {
		this.server = server;
	}

	public Location getSpawnLocation() {
		return new Location(this, 0, 64, 0);
	}

	public Block getBlockAt(Location loc) {
		return getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Material getTypeAt(int x, int y, int z) {
		Material type = changed.get(x + " " + y + " " + z);
		if (type != null)
			return type;
		return y >= 0 && y < 64 ? Material.STONE : Material.AIR;
	}

	public void setTypeAt(int x, int y, int z, Material type) {
		changed.put(x + " " + y + " " + z, type);
	}

	public void strikeLightning(Location loc) {
		server.print("world: lightning strikes at " + loc);
	}

	public void strikeLightningEffect(Location loc) {
		server.print("world: lightning effect at " + loc);
	}

	public void playEffect(Location loc, Effect effect, int data, int radius) {
		server.print("world: " + effect + " at " + loc);
	}

	public void setStorm(boolean storm) {
		server.print("world: storm " + (storm ? "on" : "off"));
	}
}
