/*
 * Runs a timed, showy ban on one online player at a time: /rageban confuses everyone, poisons and
 * ignites the target, and keeps teleporting it with lightning near its world's spawn until a
 * delayed task bans and kicks it after the configured number of seconds. /unrage cancels both
 * scheduled tasks and puts back the target's saved health, game mode and location, and plugin
 * disable does the same restore. These paths share the target, its saved state and the two task
 * ids held in fields, with isBanning marking a ban in progress. /ragecfg edits the message strings
 * and ban time in memory, and only save or reload connect them to the plugin config.
 */
package com.github.DalnoVik.RageBan;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class RageBan extends JavaPlugin {
	/**
	 * True from the start of /rageban until the ban task runs, /unrage restores the target or the
	 * plugin is disabled; while set, a second /rageban is refused, so only one target exists at a
	 * time.
	 */
	private boolean isBanning = false;
	/**
	 * The one player under ban, read by both scheduled tasks, /unrage and onDisable; it is only
	 * valid while isBanning is true.
	 */
	private Player target = null;
	/**
	 * Display name of the current target; /unrage uses it, not isBanning, to decide whether
	 * anybody is being banned.
	 */
	private String gettingBanned = null;
	/**
	 * Scheduler ids of the teleport loop and the delayed ban, kept so /unrage, the ban task and
	 * onDisable can cancel them.
	 */
	private int repeattpid = 0;
	private int canceltpid = 0;
	/**
	 * Snapshot of the target taken before any change, written back on every path that ends a ban.
	 */
	private int oldhealth = 0;
	private GameMode oldgamemode = null;
	private Location oldloc = null;
	private Random rand = new Random();
	/**
	 * Seconds before the ban lands, kept between 5 and 25 by loadValues and doConfig.
	 */
	private int BanTime = 0;
	private String BanString = null;
	private String UnBanString = null;

	/**
	 * Adds the three defaults and saves with copyDefaults on, so any key missing from the file is
	 * written with its default before loadValues reads it.
	 */
	public void loadConfig() {
		getConfig().addDefault("RageBan.Ban.String", "<player> is summoning their mighty powers to ban <target>");
		getConfig().addDefault("RageBan.Ban.Time", 15);
		getConfig().addDefault("RageBan.UnBan.String", "<player> has chosen to unban <target>");
		getConfig().options().copyDefaults(true);
		saveConfig();
	}

	/**
	 * Copies config values into the fields; an out-of-range time such as 30 becomes 15 and is
	 * written back and saved at once.
	 */
	public void loadValues() {
		BanString = getConfig().getString("RageBan.Ban.String");
		BanTime = getConfig().getInt("RageBan.Ban.Time");
		if (BanTime < 5 || BanTime > 25) {
			getLogger().warning("Not properly configured. RageBan: Ban: Time must be between 5 and 25. Setting to 15.");
			BanTime = 15;
			getConfig().set("RageBan.Ban.Time", 15);
			saveConfig();
		}
		UnBanString = getConfig().getString("RageBan.UnBan.String");
		getLogger().info("Loaded config");
	}
	
	/**
	 * Writes the in-memory fields into the config and the file, which is the only way doConfig
	 * edits persist.
	 */
	public void saveValues() {
		getConfig().set("RageBan.Ban.String", BanString);
		getConfig().set("RageBan.Ban.Time", BanTime);
		getConfig().set("RageBan.UnBan.String", UnBanString);
		saveConfig();
		getLogger().info("Saved config");
	}

	@Override
	public void onEnable() {
		loadConfig();
		loadValues();
	}

	@Override
	public void onDisable() {
		saveConfig();
		Bukkit.getScheduler().cancelTask(repeattpid);
		Bukkit.getScheduler().cancelTask(canceltpid);
		// A ban cut short by the disable gives the target back as /unrage does, without the ban.
		if (isBanning) {
			target.removePotionEffect(PotionEffectType.CONFUSION);
			target.removePotionEffect(PotionEffectType.POISON);
			target.setHealth(oldhealth);
			target.setGameMode(oldgamemode);
			target.setFireTicks(0);
			target.teleport(oldloc);
		}
		isBanning = false;
	}

	/**
	 * Moves loc to block coordinates plus a random offset of -4 to 4 on each axis, since 4 minus
	 * nextInt(9) spans 4 down to -4; e.g. blockX 100 with a draw of 0 gives 104. It changes and
	 * returns the given object, so callers pass a clone.
	 */
	public Location tenAway(Location loc) {
		int x = 4 - rand.nextInt(9);
		int y = 4 - rand.nextInt(9);
		int z = 4 - rand.nextInt(9);
		loc.setX(loc.getBlockX() + x);
		loc.setZ(loc.getBlockZ() + z);
		loc.setY(loc.getBlockY() + y);
		return loc;
	}
	
	public void showOptions(CommandSender sendercmd) {
		sendercmd.sendMessage(ChatColor.RED + "Usage: /ragecfg <option> <setting>");
		sendercmd.sendMessage("Configurable options:");
		sendercmd.sendMessage(ChatColor.GOLD + "banstring" + ChatColor.RESET + ": String to be displayed when someone gets banned.");
		sendercmd.sendMessage(ChatColor.GOLD + "bantime" + ChatColor.RESET + ": Amount of time the griefer gets before they are banned.");
		sendercmd.sendMessage(ChatColor.GOLD + "unbanstring" + ChatColor.RESET + ": String to be displayed when someone gets unbanned.");
		sendercmd.sendMessage("Use /ragecfg <option> to see more about a particular option.");
		sendercmd.sendMessage("Config will only get saved to file when you do /ragecfg save");
		sendercmd.sendMessage("To revert you can do /ragecfg reload");
	}
	
	/**
	 * Handles the single-argument form: the three option names print help, while save and reload
	 * act on the whole config.
	 */
	public void showConfig(CommandSender sendercmd, String args) {
		if (args.equalsIgnoreCase("banstring")) {
			sendercmd.sendMessage(ChatColor.RED + "Usage: /ragecfg <option> <setting>");
			sendercmd.sendMessage(ChatColor.GOLD + "banstring" + ChatColor.RESET + ": String to be displayed when someone gets banned.");
			sendercmd.sendMessage("Can contain <player> and <target>. They will get replaced in game.");
			sendercmd.sendMessage("Example string: <player> is banning <target>");
		} else if (args.equalsIgnoreCase("bantime")) {
			sendercmd.sendMessage(ChatColor.RED + "Usage: /ragecfg <option> <setting>");
			sendercmd.sendMessage(ChatColor.GOLD + "bantime" + ChatColor.RESET + ": Amount of time the griefer gets before they are banned.");
			sendercmd.sendMessage("Must be between 5 and 25.");
			sendercmd.sendMessage("Example time: 15");
		} else if (args.equalsIgnoreCase("unbanstring")) {
			sendercmd.sendMessage(ChatColor.RED + "Usage: /ragecfg <option> <setting>");
			sendercmd.sendMessage(ChatColor.GOLD + "unbanstring" + ChatColor.RESET + ": String to be displayed when someone gets unbanned.");
			sendercmd.sendMessage("Can contain <player> and <target>. They will get replaced in game.");
			sendercmd.sendMessage("Example string: <player> is unbanning <target>");
		} else if (args.equalsIgnoreCase("save")) {
			sendercmd.sendMessage("Configuration saved to file.");
			this.saveValues();
		} else if (args.equalsIgnoreCase("reload")) {
			sendercmd.sendMessage("Configuration reloaded from file.");
			// Rereads the fields from the config object, so edits made through doConfig since the
			// last save or load are dropped.
			this.loadValues();
		} else {
			sendercmd.sendMessage(ChatColor.RED + "Usage: /ragecfg <option> <setting>");
			sendercmd.sendMessage("Configurable options: (please don't use quotes).");
			sendercmd.sendMessage(ChatColor.GOLD + "banstring" + ChatColor.RESET + ": String to be displayed when someone gets banned.");
			sendercmd.sendMessage(ChatColor.GOLD + "bantime" + ChatColor.RESET + ": Amount of time the griefer gets before they are banned.");
			sendercmd.sendMessage(ChatColor.GOLD + "unbanstring" + ChatColor.RESET + ": String to be displayed when someone gets unbanned.");
			sendercmd.sendMessage("Use /ragecfg <option> to see more about a particular option.");
			sendercmd.sendMessage("Config will only get saved to file when you do /ragecfg save");
			sendercmd.sendMessage("To revert you can do /ragecfg reload");
		}
	}
	
	/**
	 * Changes only the in-memory fields; the new values take effect on the next /rageban and reach
	 * the file only through /ragecfg save.
	 */
	public void doConfig(CommandSender sendercmd, String args1, String args2) {
		if (args1.equalsIgnoreCase("banstring")) {
			BanString = args2;
			sendercmd.sendMessage(ChatColor.GOLD + "banstring" + ChatColor.RESET + " has been set to: " + args2);
		} else if (args1.equalsIgnoreCase("bantime")) {
			int time;
			try {
				time = Integer.parseInt(args2);
			} catch (NumberFormatException e) {
				sendercmd.sendMessage(ChatColor.RED + "Unable to parse time.");
				return;
			}
			// Same 5 to 25 inclusive range that loadValues enforces, so a rejected value leaves
			// BanTime unchanged.
			if (time > 25 || time < 5) {
				sendercmd.sendMessage(ChatColor.GOLD + "bantime" + ChatColor.RESET + " must be between 5 and 25.");
				return;
			}
			BanTime = time;
			sendercmd.sendMessage(ChatColor.GOLD + "bantime" + ChatColor.RESET + " has been set to: " + args2);
		} else if (args1.equalsIgnoreCase("unbanstring")) {
			UnBanString = args2;
			sendercmd.sendMessage(ChatColor.GOLD + "unbanstring" + ChatColor.RESET + " has been set to: " + args2);
		} else {
			sendercmd.sendMessage(ChatColor.RED + "Usage: /ragecfg <option> <setting>");
			sendercmd.sendMessage("Configurable options: (please don't use quotes).");
			sendercmd.sendMessage(ChatColor.GOLD + "banstring" + ChatColor.RESET + ": String to be displayed when someone gets banned.");
			sendercmd.sendMessage(ChatColor.GOLD + "bantime" + ChatColor.RESET + ": Amount of time the griefer gets before they are banned.");
			sendercmd.sendMessage(ChatColor.GOLD + "unbanstring" + ChatColor.RESET + ": String to be displayed when someone gets unbanned.");
			sendercmd.sendMessage("Use /ragecfg <option> to see more about a particular option.");
			sendercmd.sendMessage("Config will only get saved to file when you do /ragecfg save");
			sendercmd.sendMessage("To revert you can do /ragecfg reload");
		}
	}

	@Override
	public boolean onCommand(final CommandSender sendercmd, Command cmd,
			String commandLabel, final String[] args) {
		if (cmd.getName().equalsIgnoreCase("rageban")) {
			if (isBanning) {
				sendercmd.sendMessage(ChatColor.RED + "A player is already currently getting banned."); 
				// Returning false makes Bukkit show the command's usage text as well as this
				// message.
				return false;
			}
			if (args.length > 1){
				sendercmd.sendMessage(ChatColor.RED + "You have entered too many arguments."); 
				return false;
			}
			if (args.length < 1){
				sendercmd.sendMessage(ChatColor.RED + "You have entered too few arguments."); 
				return false;
			}
			boolean isconsole = !(sendercmd instanceof Player);
			

			target = Bukkit.getServer().getPlayer(args[0]);
			if (target == null) {
				sendercmd.sendMessage(ChatColor.RED + args[0] + " is not currently online.");
				return false;
			}
			// Set before anything else changes the players, so the guard above rejects a second
			// ban from here on.
			isBanning = true;
			PotionEffect confusionEffect = new PotionEffect(
					PotionEffectType.CONFUSION, 100000, 1);
			for (Player onplayer : Bukkit.getOnlinePlayers()) {
				if (!isconsole) {	
					// The target is substituted before the sender; the sender name is prefixed
					// with red so text after it stays red.
					onplayer.sendMessage(ChatColor.RED + BanString.replaceAll("<target>", target.getDisplayName()).replaceAll("<player>", ChatColor.RED + sendercmd.getName()));
				} else {
					onplayer.sendMessage(ChatColor.RED + BanString.replaceAll("<target>", target.getDisplayName()).replaceAll("<player>", ChatColor.RED + "The Server"));
				}
				// Every online player, sender and target included, gets the long nausea effect.
				onplayer.addPotionEffect(confusionEffect);
			}
			sendercmd.sendMessage("Use /unrage");
			sendercmd.sendMessage("to unban the player. Once they have been permanently banned, use /pardon");
			target.sendMessage(ChatColor.GOLD
					+ "You've got "
					+ BanTime
					+ " seconds to convince the admins to type in /unrage to stop you getting banned.");
			// After 301 ticks the nausea is removed from everyone whose display name differs from
			// the target's, ignoring case; this delay does not follow BanTime.
			getServer()
					.getScheduler()
					.scheduleSyncDelayedTask(this, new Runnable() {
						@Override
						public void run() {
							for (Player onplayer : Bukkit.getOnlinePlayers()) {
								if (onplayer.getDisplayName()
										.equalsIgnoreCase(
												target.getDisplayName())) {
									continue;
								}
								onplayer.removePotionEffect(PotionEffectType.CONFUSION);
							}
						}
					}, 301);
			// Strong poison and long burning are paired with the repeating task's setHealth(20),
			// which refills health every run.
			PotionEffect poisonEffect = new PotionEffect(PotionEffectType.POISON, 100000,
					50);
			target.addPotionEffect(poisonEffect);
			target.setFireTicks(100000);
			gettingBanned = target.getDisplayName();
			// The snapshot is taken before the game mode switches to survival and before any
			// teleport, so the restore brings back the pre-ban values.
			oldhealth = target.getHealth();
			oldgamemode = target.getGameMode();
			target.setGameMode(GameMode.SURVIVAL);
			oldloc = target.getLocation();
			final World targetworld = target.getWorld();
			// Computed once as spawn plus 20 in height; each run clones it so tenAway never moves
			// this base point.
			final Location spawnloc = targetworld.getSpawnLocation().add(0, 20,
					0);
			repeattpid = getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
						@Override
						public void run() {
							// Draws positions until one is free, so each run ends only after a
							// teleport.
							while (true) {
								Location newloc = tenAway(spawnloc.clone());
								// Only retry when both checked blocks are solid
								boolean obstructed = !targetworld.getBlockAt(newloc).isEmpty();
								// Location.add changes newloc itself, so the teleport below goes
								// to this second checked position, 2 blocks along z. It is only
								// checked when the first block is solid.
								if (obstructed) {
									obstructed = !targetworld.getBlockAt(newloc.add(0, 0, 2)).isEmpty();
								}
								
								if (!obstructed) {
									target.setHealth(20);
									// Clears fall distance so the repeated drops from above spawn
									// do not add fall damage.
									target.setFallDistance(0);
									target.teleport(newloc);
									targetworld.strikeLightningEffect(newloc);
									target.playEffect(newloc,
											Effect.GHAST_SHRIEK, 0);
									targetworld.playEffect(newloc,
											Effect.MOBSPAWNER_FLAMES, 10, 3);
									// When args[0] no longer resolves to an online player, the
									// loop stops itself.
									if (Bukkit.getServer().getPlayer(args[0]) == null){
										Bukkit.getScheduler().cancelTask(repeattpid);
									}
									break;
								}
							}
						}
					}, 10, 10);
			
			// Fires after BanTime seconds at 20 ticks each, e.g. 15 gives 300 ticks.
			canceltpid = getServer()
					.getScheduler()
					.scheduleSyncDelayedTask(this, new Runnable() {
						@Override
						public void run() {
							Bukkit.getScheduler().cancelTask(repeattpid);
							// If /unrage already ended the ban this task does nothing more.
							if (!isBanning) {
								return;
							} else {
								target.sendMessage("You have failed to persuade the Gods to unban you. Goodbye.");
								target.removePotionEffect(PotionEffectType.CONFUSION);
								target.removePotionEffect(PotionEffectType.POISON);
								// The target is restored before it is banned and kicked, using the
								// same steps as /unrage.
								target.setHealth(oldhealth);
								target.setGameMode(oldgamemode);
								target.setFireTicks(0);
								target.teleport(oldloc);
								target.setBanned(true);
								target.kickPlayer("You have failed to persuade the Gods to unban you. Goodbye.");
								isBanning = false;
								gettingBanned = null;
								targetworld.setStorm(false);
								for (Player onplayer : Bukkit.getOnlinePlayers()){
									onplayer.sendMessage(ChatColor.RED + target.getDisplayName() + " has been banned.");
								}
							}
						}
					}, BanTime * 20);
			return true;
		} else if (cmd.getName().equalsIgnoreCase("unrage")) {
			boolean isconsole = !(sendercmd instanceof Player);
			// Any sender, console included, may unban unless it is the target itself without
			// rageban.unbanself.
			if (gettingBanned != null) {
				if (sendercmd.getName().equalsIgnoreCase(gettingBanned)
						&& !sendercmd.hasPermission("rageban.unbanself")) {
					sendercmd.sendMessage(ChatColor.RED
							+ "You can't un-RageBan yourself! Ask an admin to do that.");
					return true;
				}
				if (!isBanning) {
					return true;
				} else {
					// Cancelling both tasks first stops the delayed ban from landing after the
					// restore.
					Bukkit.getScheduler().cancelTask(repeattpid);
					Bukkit.getScheduler().cancelTask(canceltpid);
					isBanning = false;
					target.sendMessage("You have been unbanned.");
					target.removePotionEffect(PotionEffectType.CONFUSION);
					target.removePotionEffect(PotionEffectType.POISON);
					target.setHealth(oldhealth);
					target.setGameMode(oldgamemode);
					target.setFireTicks(0);
					target.teleport(oldloc);
					target.getWorld().setStorm(false);
					isBanning = false;
					gettingBanned = null;
					for (Player onplayer : Bukkit.getOnlinePlayers()){
						if (!isconsole) {
							onplayer.sendMessage(ChatColor.RED + UnBanString.replaceAll("<target>", target.getDisplayName()).replaceAll("<player>", ChatColor.RED + sendercmd.getName()));
						} else {
							onplayer.sendMessage(ChatColor.RED + UnBanString.replaceAll("<target>", target.getDisplayName()).replaceAll("<player>", ChatColor.RED + "The Server"));
						}

					}
					return true;
				}
			} else {
				sendercmd.sendMessage(ChatColor.RED + "Nobody is getting banned.");
				return true;
			}
		} else if (cmd.getName().equalsIgnoreCase("ragecfg")){
			// No arguments show the option list, one argument shows help or runs save or reload,
			// and two or more set a value.
			if (args.length == 0){
				showOptions(sendercmd);
			} else if (args.length == 1) {
				showConfig(sendercmd, args[0].trim());
			} else if (args.length >= 2){
				// Joins every argument after the option with spaces and trims the end, e.g.
				// "banstring <player> bans <target>" gives "<player> bans <target>"; quotes are
				// kept as typed.
				String setting = "";
				for (int i = 0; i < args.length ; i++) {
					if (i != 0) {
						setting += args[i] + " ";
					}
				}					
				doConfig(sendercmd, args[0].trim(), setting.trim());
				return true;
			}
			return true;
		}
		// Reached only for a command name this plugin does not handle.
		return false;
	}
}
