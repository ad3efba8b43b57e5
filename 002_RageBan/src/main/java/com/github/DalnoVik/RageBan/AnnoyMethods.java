/*
 * Switches per-player annoyance modes on and picks them by name. AnnoyPlayer maps a mode name and
 * its aliases to one mode method and reports whether the name was known. Flag modes write a
 * boolean through plugin.setMetadata under a fixed key, and UnAnnoyPlayer writes false to each of
 * those eleven keys. Immediate modes call the player or world API directly, so clearing the flags
 * cannot undo them.
 */
package com.github.DalnoVik.RageBan;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Turns per-player annoyance modes on and off. Most modes only set a boolean metadata flag, and
 * PlayerEventListener acts on it; smite, drunk, upsidedown, fall, suffocation and fakechat act at
 * once instead.
 */
public class AnnoyMethods {
	/**
	 * Owning plugin; its setMetadata stores every mode flag on the player, so the key strings here
	 * must match the ones the listener reads.
	 */
	RageBan plugin = null;

	public AnnoyMethods(RageBan thisplugin) {
		plugin = thisplugin;
	}

	// Applies the named annoyance method; returns false for unknown methods
	public boolean AnnoyPlayer(Player player, int annoytime, String method,
			String extraargument) {
		// Names are compared with equals, so case must match exactly: "Smite" reaches no branch
		// and the method returns false. A null method throws here.
		if (method.equals("degradeore") || method.equals("oredegrade")) {
			DegradeOreMode(player, annoytime);
			return true;
		} else if (method.equals("hungerreversed")
				|| method.equals("reversedhunger")) {
			HungerReversedMode(player, annoytime);
			return true;
		} else if (method.equals("degradeblock") || method.equals("blockdegrade")) {
			DegradeBlockMode(player, annoytime);
			return true;
		} else if (method.equals("fightingreversed")
				|| method.equals("reversedfighting")) {
			FightingReversedMode(player, annoytime);
			return true;
		} else if (method.equals("smite") || method.equals("smiting")) {
			SmiteMode(player, annoytime);
			return true;
		} else if (method.equals("reversetp") || method.equals("tpreversed")) {
			ReverseTPMode(player, annoytime);
			return true;
		} else if (method.equals("drunk") || method.equals("drowsy")) {
			DrunkMode(player, annoytime);
			return true;
		} else if (method.equals("fall")) {
			FallMode(player);
			return true;
		} else if (method.equals("suffocation") || method.equals("suffocate")) {
			SuffocationMode(player);
			return true;
		} else if (method.equals("blockdeath") || method.equals("miningdeath")) {
			BlockDeathMode(player, annoytime);
			return true;
		} else if (method.equals("fakechat")) {
			// fakechat is the only mode that needs extraargument, and it returns false on empty
			// text even though the name is known.
			if ("".equals(extraargument))
				return false;
			FakeChatMode(player, extraargument);
			return true;
		} else if (method.equals("fakewall") || method.equals("fakewalls")) {
			FakeWallMode(player, annoytime);
			return true;
		}  else if (method.equals("upsidedown") || method.equals("flipscreen")) {
			UpsideDownMode(player, annoytime);
			return true;
		}  else if (method.equals("trap")) {
			TrapMode(player, annoytime);
			return true;
		} else if (method.equals("reversedchat")) {
			ReversedChatMode(player, annoytime);
			return true;
		} else if (method.equals("notify")) {
			NotifyMode(player, annoytime);
			return true;
		} else
			return false;
	}

	/**
	 * Only the eleven metadata flags are reset; potion effects added by DrunkMode or
	 * UpsideDownMode run until they expire, and teleports or lightning cannot be taken back.
	 */
	public boolean UnAnnoyPlayer(Player player) {
		// If several methods were applied to the same player, this
		// unapplies all of them at once
		plugin.setMetadata(player, "DegradeToolMode", false);
		plugin.setMetadata(player, "DegradeOreMode", false);
		plugin.setMetadata(player, "HungerReversedMode", false);
		plugin.setMetadata(player, "DegradeBlockMode", false);
		plugin.setMetadata(player, "FightingReversedMode", false);
		plugin.setMetadata(player, "ReverseTPMode", false);
		plugin.setMetadata(player, "BlockDeathMode", false);
		plugin.setMetadata(player, "FakeWallMode", false);
		plugin.setMetadata(player, "NotifyMode", false);
		plugin.setMetadata(player, "TrapMode", false);
		plugin.setMetadata(player, "ReversedChatMode", false);
		return true;
	}

	public void DegradeToolMode(Player player, int annoytime) {
		plugin.setMetadata(player, "DegradeToolMode", true);
	}

	public void DegradeOreMode(Player player, int annoytime) {
		plugin.setMetadata(player, "DegradeOreMode", true);
	}

	public void HungerReversedMode(Player player, int annoytime) {
		plugin.setMetadata(player, "HungerReversedMode", true);
	}

	public void DegradeBlockMode(Player player, int annoytime) {
		plugin.setMetadata(player, "DegradeBlockMode", true);
	}

	public void FightingReversedMode(Player player, int annoytime) {
		plugin.setMetadata(player, "FightingReversedMode", true);
	}

	public void SmiteMode(Player player, int annoytime) {
		// This is a real strike rather than the effect-only variant, so it can hurt the player and
		// set fire around them.
		player.getWorld().strikeLightning(player.getLocation());
	}

	public void ReverseTPMode(Player player, int annoytime) {
		plugin.setMetadata(player, "ReverseTPMode", true);
	}

	public void DrunkMode(Player player, int annoytime) {
		player.sendMessage("You begin to feel drowsy...");
		// annoytime is the effect duration in ticks, so 200 gives 10 seconds at 20 ticks per
		// second; amplifier 1 is level II nausea.
		player.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION,
				annoytime, 1));
	}

	public void FallMode(Player player) {
		player.sendMessage("Whoooooooosh! You're on top of the world!");
		// Only whole block X and Z are kept, so the player lands on a block corner at height 250.
		// The new Location has no yaw or pitch, so the view direction resets, and the fall that
		// follows does the harm.
		player.teleport(new Location(player.getLocation().getWorld(), player
				.getLocation().getBlockX(), 250, player.getLocation()
				.getBlockZ()));
		for (ItemStack item : player.getInventory().getContents()) {
		}
	}

	public void SuffocationMode(Player player) {
		player.sendMessage("I hate being in blocks, dammit.");
		// The same column at height 2 puts the player deep underground, where surrounding blocks
		// usually fill that spot.
		player.teleport(new Location(player.getLocation().getWorld(), player
				.getLocation().getBlockX(), 2, player.getLocation().getBlockZ()));
	}

	public void BlockDeathMode(Player player, int annoytime) {

		plugin.setMetadata(player, "BlockDeathMode", true);
	}

	public void FakeChatMode(Player player, String extraargument) {
		// Player.chat sends the text as if the player typed it, so text starting with "/" runs as
		// that player's command.
		player.chat(extraargument);
	}

	public void FakeWallMode(Player player, int annoytime) {
		plugin.setMetadata(player, "FakeWallMode", true);
	}

	public void UpsideDownMode(Player player, int annoytime) {
		player.sendMessage("Please turn your screen upside-down.");
		// Amplifier 20 is far beyond normal slowness levels and leaves the player nearly unable to
		// walk for annoytime ticks.
		player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW,
				annoytime, 20));
	}

	public void NotifyMode(Player player, int annoytime) {
		plugin.setMetadata(player, "NotifyMode", true);
	}

	public void TrapMode(Player player, int annoytime) {
		plugin.setMetadata(player, "TrapMode", true);
	}

	public void ReversedChatMode(Player player, int annoytime) {
		plugin.setMetadata(player, "ReversedChatMode", true);
	}
}
