// Stand-in for Bukkit (not the real API): a player on the stand-in server, with the state that the
// plugins read and set. Whatever the player is shown is printed as a line that names the player.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements CommandSender, Entity {
	private final Server server;
	private final String name;
	private Location location;
	private double health = 20;
	private GameMode gameMode = GameMode.SURVIVAL;
	private int fireTicks = 0;
	private float fallDistance = 0;
	private int foodLevel = 20;
	private boolean op = false;
	private volatile boolean online = false;
	private final PlayerInventory inventory = new PlayerInventory();
	private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<PotionEffectType, PotionEffect>(PotionEffectType.class);
	private final Map<String, List<MetadataValue>> metadata = new TreeMap<String, List<MetadataValue>>();
	private final Map<Material, Integer> shown = new EnumMap<Material, Integer>(Material.class);

	public Player(Server server, String name) {
		this.server = server;
		this.name = name;
		location = server.getWorld().getSpawnLocation();
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public void sendMessage(String message) {
		server.print("to " + name + ": " + message);
	}

	/** Ops hold every permission, others none. */
	public boolean hasPermission(String permission) {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isBanned() {
		return server.isBanned(name);
	}

	public void setBanned(boolean banned) {
		server.setBanned(name, banned);
	}

	public void kickPlayer(String message) {
		online = false;
		server.print(name + " was kicked: " + message);
	}

	/** A player who is not online has no connection, so no address. */
	public InetSocketAddress getAddress() {
		return online ? InetSocketAddress.createUnresolved("localhost", 25565) : null;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location.clone();
	}

	public Location getEyeLocation() {
		return getLocation().add(0, 1.62, 0);
	}

	/** The player goes where the handlers leave the event, unless one of them cancels it. */
	private boolean go(PlayerMoveEvent event) {
		server.getPluginManager().callEvent(event);
		if (event.isCancelled())
			return false;
		location = event.getTo().clone();
		return true;
	}

	public boolean teleport(Location to) {
		return go(new PlayerTeleportEvent(this, getLocation(), to.clone()));
	}

	public boolean move(Location to) {
		return go(new PlayerMoveEvent(this, getLocation(), to.clone()));
	}

	public int getHealth() {
		return (int) health;
	}

	public void setHealth(double health) {
		this.health = health;
	}

	public void damage(double amount) {
		health = Math.max(0, health - amount);
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public int getFireTicks() {
		return fireTicks;
	}

	public void setFireTicks(int fireTicks) {
		this.fireTicks = fireTicks;
	}

	public void setFallDistance(float fallDistance) {
		this.fallDistance = fallDistance;
	}

	public int getFoodLevel() {
		return foodLevel;
	}

	public void setFoodLevel(int foodLevel) {
		this.foodLevel = foodLevel;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public boolean addPotionEffect(PotionEffect effect) {
		return addPotionEffect(effect, false);
	}

	/** An effect of a type that the player already has is replaced only when forced. */
	public boolean addPotionEffect(PotionEffect effect, boolean force) {
		if (!force && effects.containsKey(effect.getType()))
			return false;
		effects.put(effect.getType(), effect);
		return true;
	}

	public void removePotionEffect(PotionEffectType type) {
		effects.remove(type);
	}

	/** A plugin's value replaces the one that the same plugin stored under the key before. */
	public void setMetadata(String key, MetadataValue value) {
		List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<MetadataValue>());
		values.removeIf(old -> old.getOwningPlugin() == value.getOwningPlugin());
		values.add(value);
	}

	public List<MetadataValue> getMetadata(String key) {
		return new ArrayList<MetadataValue>(metadata.getOrDefault(key, List.of()));
	}

	/** Fires AsyncPlayerChatEvent, then sends the line, as the handlers left it, to everyone. */
	public void chat(String message) {
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, message);
		server.getPluginManager().callEvent(event);
		if (!event.isCancelled())
			for (Player player : server.getOnlinePlayers())
				player.sendMessage("<" + name + "> " + event.getMessage());
	}

	public void playEffect(Location loc, Effect effect, int data) {
		server.print(name + " is played " + effect + " at " + loc);
	}

	public void sendBlockChange(Location loc, Material material, byte data) {
		shown.merge(material, 1, Integer::sum);
	}

	/** Prints the fake blocks shown since the last call, summed up by material. */
	public void flushBlockChanges() {
		for (Map.Entry<Material, Integer> entry : shown.entrySet())
			server.print(name + " is shown " + entry.getValue() + " fake " + entry.getKey() + " blocks");
		shown.clear();
	}

	public String status() {
		List<String> flags = new ArrayList<String>();
		for (Map.Entry<String, List<MetadataValue>> entry : metadata.entrySet())
			for (MetadataValue value : entry.getValue())
				if (value.asBoolean())
					flags.add(entry.getKey());
		return name + " at " + location + ", health " + health + ", " + gameMode + ", fire " + fireTicks + ", food " + foodLevel
				+ ", effects " + effects.values() + ", flags " + flags + (online ? ", online" : ", offline") + (isBanned() ? ", banned" : "");
	}
}
