/*
 * Listens to Bukkit player events and applies the modes whose flags AnnoyMethods stored as plugin
 * metadata. Every handler runs at HIGHEST priority, reads the flags through plugin.getMetadata and
 * then rewrites, cancels or adds to the event. Several effects, such as the degraded blocks and
 * fake walls, are only client-side block changes and leave the world unchanged. Notify mode spans
 * three handlers and adds a chat message to breaks, clicks and roughly one move in ten.
 */
package com.github.DalnoVik.RageBan;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class PlayerEventListener implements Listener {
	/**
	 * Source of the flag lookups and of the shared random generator used by the move handler.
	 */
	RageBan plugin = null;

	public PlayerEventListener(RageBan thisplugin) {
		plugin = thisplugin;
	}

	// Shows every non-air block around the player as the given material
	public void SetBlock(Player player, Material material) {
		// Each axis runs from the truncated position minus 10 up to, but not including, the exact
		// position plus 5. For x = 100.5 that is 90 through 105, so 16 columns, weighted toward
		// lower coordinates.
		for (int x = (int) (player.getLocation().getX() - 10); x < player
				.getLocation().getX() + 5; x++) {
			for (int y = (int) (player.getLocation().getY() - 10); y < player
					.getLocation().getY() + 5; y++) {
				for (int z = (int) (player.getLocation().getZ() - 10); z < player
						.getLocation().getZ() + 5; z++) {
					Block block = player.getWorld().getBlockAt(x, y, z);
					// Air is left alone, so caves and open sky still look empty. sendBlockChange
					// changes only this player's view, and the real blocks return once the client
					// reloads them.
					if (block.getTypeId() != Material.AIR.getId())
						player.sendBlockChange(block.getLocation(), material, (byte) 0);
				}
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onBlockBreak(BlockBreakEvent event) {
		Player player = event.getPlayer();
		// Breaks already cancelled by an earlier listener get no message and no fake blocks.
		if (event.isCancelled())
			return;
		if (plugin.getMetadata(player, "NotifyMode").asBoolean())
			player.sendMessage("You broke a block.");
		int blockid = event.getBlock().getTypeId();
		// Ore degrading takes precedence: when both flags are set and the block is one of these
		// six ores, the dirt branch below is skipped.
		if (plugin.getMetadata(player, "DegradeOreMode").asBoolean()
				&& (blockid == Material.COAL_ORE.getId()
					|| blockid == Material.IRON_ORE.getId()
					|| blockid == Material.GOLD_ORE.getId()
					|| blockid == Material.LAPIS_ORE.getId()
					|| blockid == Material.DIAMOND_ORE.getId()
					|| blockid == Material.REDSTONE_ORE.getId())) {

			player.sendMessage("I'm sure you'll need plenty of that!");
			// The nearby blocks are shown as the ore type just broken. The break itself is not
			// cancelled, so the real drop still happens.
			SetBlock(player, event.getBlock().getType());
		} else if (plugin.getMetadata(player, "DegradeBlockMode").asBoolean()) {
			// Any break that ore degrading has not taken shows dirt.
			player.sendMessage("Dirt is so useful for making everything!");
			SetBlock(player, Material.DIRT);
		}

	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onFoodLevelChange(FoodLevelChangeEvent event) {
		if (event.getEntityType() != EntityType.PLAYER)
			return;
		Player player = (Player) event.getEntity();
		if (plugin.getMetadata(player, "HungerReversedMode").asBoolean()) {
			int newlevel = event.getFoodLevel();
			int oldlevel = player.getFoodLevel();
			// The change is mirrored around the old level: going from 10 to 9 becomes 11, and
			// eating from 15 to 18 becomes 12.
			int newsublevel = oldlevel - (newlevel - oldlevel);
			// Results outside 0..20 leave the event's own level in place, so a drop from a full
			// bar of 20 to 19 (mirrored to 21) still goes through.
			if (newsublevel >= 0 && newsublevel <= 20)
				event.setFoodLevel(newsublevel);
		}
		return;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
		if (event.isCancelled())
			return;
		if (!(event.getDamager() instanceof Player))
			return;
		Player player = (Player) event.getDamager();
		if (plugin.getMetadata(player, "FightingReversedMode").asBoolean()) {
			// The attacker loses half the damage dealt, so 6 damage at 20 health leaves 17. The
			// floor at 1 means this mode alone never kills.
			double newhealth = player.getHealth() - event.getDamage() / 2;
			if (newhealth < 1)
				newhealth = 1;
			player.setHealth(newhealth);
			// Cancelling keeps the victim from being hurt at all.
			event.setCancelled(true);
		}

	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerTeleport(PlayerTeleportEvent event) {
		if (plugin.getMetadata(event.getPlayer(), "ReverseTPMode")
				.asBoolean()) {
			// The X and Z offset of the jump is subtracted from the destination, so going from x=0
			// to x=100 lands back at x=0 while keeping the destination's height.
			double difX = event.getTo().getX() - event.getFrom().getX();
			double difZ = event.getTo().getZ() - event.getFrom().getZ();
			// Location.add changes and returns the same object, so event.getTo() is moved in place
			// as well.
			Location newloc = event.getTo().add(-difX, 0, -difZ);
			// The target steps one block east at a time until it reaches an air block, so the
			// player is not placed inside a solid block.
			while (newloc.getBlock().getTypeId() != Material.AIR.getId()) {
				newloc.add(1, 0, 0);
			}
			event.setTo(newloc);
		} else
			return;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerInteract(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
			if (plugin.getMetadata(player, "NotifyMode").asBoolean())
				player.sendMessage("You touched a block.");
			if (plugin.getMetadata(player, "BlockDeathMode").asBoolean()) {
				// Each left-click on a block costs one health point (half a heart), and cancelling
				// stops the click from acting on the block.
				player.damage(1.0);
				event.setCancelled(true);
			}
		}
		if (event.getAction() == Action.RIGHT_CLICK_BLOCK)
			if (plugin.getMetadata(player, "NotifyMode").asBoolean())
				player.sendMessage("You touched a block.");
		// This runs for every interact action, including clicks in the air. getEyeLocation returns
		// a fresh Location on each call, so each add is relative to the eyes and the offsets do
		// not pile up.
		if (plugin.getMetadata(player, "FakeWallMode").asBoolean()) {
			player.sendBlockChange(
					player.getEyeLocation().add(1, 0, 0),
					Material.DIAMOND_ORE, (byte) 0);
			player.sendBlockChange(
					player.getEyeLocation().add(1, -1, 0),
					Material.DIAMOND_ORE, (byte) 0);
			player.sendBlockChange(
					player.getEyeLocation().add(0, 0, 1),
					Material.DIAMOND_ORE, (byte) 0);
			player.sendBlockChange(
					player.getEyeLocation().add(0, -1, 1),
					Material.DIAMOND_ORE, (byte) 0);
			player.sendBlockChange(
					player.getEyeLocation().add(-1, 0, 0),
					Material.DIAMOND_ORE, (byte) 0);
			player.sendBlockChange(
					player.getEyeLocation().add(-1, -1, 0),
					Material.DIAMOND_ORE, (byte) 0);
			player.sendBlockChange(
					player.getEyeLocation().add(0, 0, -1),
					Material.DIAMOND_ORE, (byte) 0);
			player.sendBlockChange(
					player.getEyeLocation().add(0, -1, -1),
					Material.DIAMOND_ORE, (byte) 0);
			// Glowstone is shown one block above the eyes and two below them, closing the
			// diamond-ore ring from top and bottom.
			player.sendBlockChange(
					player.getEyeLocation().add(0, 1, 0),
					Material.GLOWSTONE, (byte) 0);
			player.sendBlockChange(
					player.getEyeLocation().add(0, -2, 0),
					Material.GLOWSTONE, (byte) 0);
			// The real interaction is cancelled, so the player cannot use or break blocks while
			// this flag is on.
			event.setCancelled(true);
		}

	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerMove(PlayerMoveEvent event) {
		if (plugin.getMetadata(event.getPlayer(), "NotifyMode").asBoolean()
				&& plugin.rand.nextDouble() > 0.9) {
			event.getPlayer().sendMessage("You moved!");
		}
		if (plugin.getMetadata(event.getPlayer(), "TrapMode").asBoolean()) {
			// Every move is cancelled, so the player is snapped back and cannot leave the spot.
			event.setCancelled(true);
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerAsyncChat(AsyncPlayerChatEvent event) {
		if (plugin
				.getMetadata(event.getPlayer(), "ReversedChatMode")
				.asBoolean()) {
			// The message text is reversed character by character before it is sent, so "hello" is
			// shown as "olleh".
			event.setMessage(new StringBuffer(event.getMessage()).reverse()
					.toString());
		}
	}
}
