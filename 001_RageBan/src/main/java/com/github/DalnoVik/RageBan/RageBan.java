/*
 * Bukkit plugin with four commands that share one set of fields: /rageban puts an online player
 * through a timed punishment and then bans them, /unrage stops that or lifts the last ban,
 * /ragecfg reads and edits the settings, and /annoy applies a single effect. Only one rageban can
 * run at a time: isBanning guards it, and the target's health, game mode and location are saved so
 * that the ban task, /unrage or onDisable can restore them. Two scheduler tasks, a repeating
 * teleport and a delayed ban, are kept by id so they can be cancelled. Bans go through McBans when
 * that plugin is enabled at startup, otherwise through Bukkit's own ban flag. Settings live in
 * memory and reach the file only on save or disable.
 */
package com.github.DalnoVik.RageBan;

import com.mcbans.firestar.mcbans.BukkitInterface;
import com.mcbans.firestar.mcbans.org.json.JSONObject;
import com.mcbans.firestar.mcbans.pluginInterface.Ban;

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
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class RageBan extends JavaPlugin {
	
	/**
	 * True from the start of /rageban until the ban task fires, /unrage runs or the plugin is
	 * disabled; while true, further /rageban calls are refused.
	 */
	private boolean isBanning = false;
	/**
	 * Player being punished; it is not cleared after the ban, and onDisable and /unrage only use
	 * it while isBanning is true.
	 */
	private Player target = null;
	/**
	 * Display name of the current target, or null when no ban is running; /unrage compares the
	 * sender's name against it.
	 */
	private String gettingBanned = null;
	/**
	 * Scheduler task ids; they stay 0 until the first /rageban and are cancelled together by
	 * onDisable and /unrage.
	 */
	private int repeattpid = 0;
	private int canceltpid = 0;
	/**
	 * Snapshot of the target taken before the punishment, restored whenever the ban ends or is
	 * cancelled.
	 */
	private int oldhealth = 0;
	private GameMode oldgamemode = null;
	private Location oldloc = null;
	private Random rand = new Random();
	/**
	 * Seconds before the ban lands; loadValues and doConfig keep it within 5 to 25.
	 */
	private int BanTime = 0;
	private String BanString = null;
	private String UnBanString = null;
	private String BanSay = null;
	/**
	 * Set once by getMcBans; a non-null value switches /rageban to its two-argument form and to
	 * McBans bans.
	 */
	private BukkitInterface McB = null;
	private boolean McBExists = false;
	/**
	 * Player whose ban task last completed; /unrage clears its Bukkit ban flag when no ban is
	 * running.
	 */
	private Player LastBanned = null;
	/**
	 * Chooses the McBans globalBan over the localBan; it is always false without McBans.
	 */
	private boolean IsPermaBan = false;
	private int BanLength = 0;
	
	/**
	 * addDefault plus copyDefaults(true) adds only the keys that are missing, so values already in
	 * the file survive, and saveConfig writes the result out.
	 */
	public void loadConfig(){
		getConfig().addDefault("RageBan.Ban.String", "<player> is summoning their mighty powers to ban <target>");
		getConfig().addDefault("RageBan.Ban.Say", "");
		getConfig().addDefault("RageBan.Ban.Time", 15);
		getConfig().addDefault("RageBan.UnBan.String", "<player> has chosen to unban <target>");
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
	
	/**
	 * A stored time outside 5 to 25 is replaced and written back; for example 30 becomes 15 in
	 * both memory and file.
	 */
	public void loadValues(){
		BanString = getConfig().getString("RageBan.Ban.String");
		BanTime = getConfig().getInt("RageBan.Ban.Time");
		if (BanTime <5 || BanTime > 25){
			getLogger().warning("Not properly configured. RageBan: Ban: Time must be between 5 and 25. Setting to 15.");
			BanTime = 15;
			getConfig().set("RageBan.Ban.Time", 15);
			saveConfig();
		}
		UnBanString = getConfig().getString("RageBan.UnBan.String");
		BanSay = getConfig().getString("RageBan.Ban.Say");
		getLogger().info("Loaded config");		
	}
	
	/**
	 * Pushes the values changed by /ragecfg back into the config and writes the file; until this
	 * runs, those changes exist only in memory.
	 */
	public void saveValues(){
		getConfig().set("RageBan.Ban.String", BanString);
		getConfig().set("RageBan.Ban.Time", BanTime);
		getConfig().set("RageBan.UnBan.String", UnBanString);
		getConfig().set("RageBan.Ban.Say", BanSay);
		saveConfig();
		getLogger().info("Saved config");
	}
	
	/**
	 * McB is assigned only when a plugin named mcbans is present and enabled; nothing is logged
	 * when it is absent.
	 */
	public void getMcBans(){
		Plugin McBans = getServer().getPluginManager().getPlugin("mcbans");
		if (McBans != null){
			if (McB == null) {
				if(McBans.isEnabled()){
					McB = (BukkitInterface) McBans;
					getLogger().info("Enabling support for McBans");
					McBExists = true;
				}else{
					getLogger().info("No McBans found. Using default bukkit banning.");
				}
			}
		}
	}

	public void onEnable(){
		// Defaults must exist before loadValues reads them, or the getters would return nothing
		// for a fresh install.
		loadConfig();
		loadValues();
		getMcBans();
		getServer().getPluginManager().registerEvents(new PlayerEventListener(), this);
	}
	
	public void onDisable(){
		saveConfig();
		// The tasks are cancelled before the restore so the repeating teleport cannot move the
		// target again afterwards.
		Bukkit.getScheduler().cancelTask(repeattpid);
		Bukkit.getScheduler().cancelTask(canceltpid);
		// A ban cut short by the disable gives the target back as /unrage does, without the ban.
		if (isBanning){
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
	 * nextInt(9) yields 0..8, so each axis shifts by -4..4 from the block coordinate; for example
	 * block x 100 with a draw of 0 becomes 104. The passed Location is changed and returned, so
	 * callers hand in a clone.
	 */
	public Location tenAway(Location loc){
		int x = 4-rand.nextInt(9);
		int y = 4-rand.nextInt(9);
		int z = 4-rand.nextInt(9);
		loc.setX(loc.getBlockX()+x);
		loc.setZ(loc.getBlockZ()+z);
		loc.setY(loc.getBlockY()+y);
		return loc;
	}
	
	public void showOptions(CommandSender sc){
		sc.sendMessage("Configurable options: (don't use quotes)");
		sc.sendMessage(cGold("banstring") + "String to be displayed when someone gets banned.");
		sc.sendMessage(cGold("bantime") + "Amount of time the griefer gets before they are banned.");
		sc.sendMessage(cGold("unbanstring") + "String to be displayed when someone gets unbanned.");
		sc.sendMessage(cGold("bansay") + "String that the player will say when they get banned.");
		sc.sendMessage("Use /ragecfg <option> to see more about a particular option.");
		sc.sendMessage("Config will only get saved to file when you do /ragecfg save");
		sc.sendMessage("To revert you can do /ragecfg reload");
	}
	
	/**
	 * Returns true only for save and reload; onCommand passes the result on, and a false return
	 * makes Bukkit show the command's usage text.
	 */
	public boolean showConfig(CommandSender sc, String args){
		if (args.equalsIgnoreCase("banstring")){
			sc.sendMessage(cGold("banstring") + "String to be displayed when someone gets banned.");
			sc.sendMessage("Can contain <player> and <target>. They will get replaced in game.");
			sc.sendMessage("Example string: <player> is banning <target>");
			sc.sendMessage("Is currently set to: "+ BanString);
			return false;
		} else if (args.equalsIgnoreCase("bantime")){
			sc.sendMessage(cGold("bantime") + "Amount of time the griefer gets before they are banned.");
			sc.sendMessage("Must be between 5 and 25.");
			sc.sendMessage("Example time: 15");
			sc.sendMessage("Is currently set to: "+ BanTime);
			return false;
		} else if (args.equalsIgnoreCase("unbanstring")){
			sc.sendMessage(cGold("unbanstring")+ "String to be displayed when someone gets unbanned.");
			sc.sendMessage("Can contain <player> and <target>. They will get replaced in game.");
			sc.sendMessage("Example string: <player> is unbanning <target>");
			sc.sendMessage("Is currently set to: " + UnBanString);
			return false;
		} else if (args.equalsIgnoreCase("bansay")){
			sc.sendMessage(cGold("bansay") + "String that the player will say when they get banned.");
			sc.sendMessage("Example string: I am an idiot.");
			sc.sendMessage("Is currently set to: "+ BanSay);
			return false;
		} else if (args.equalsIgnoreCase("save")){
			sc.sendMessage("Configuration saved to file.");
			saveValues();
			return true;
		} else if (args.equalsIgnoreCase("reload")){
			sc.sendMessage("Configuration reloaded from file.");
			loadValues();
			return true;
		}else {
			showOptions(sc);
			return false;
		}
		
	}
	
	/**
	 * Edits settings in memory only. For bantime, every s and m is stripped before parsing, so
	 * "20s" gives 20 and "1m" gives 1, which the range check then rejects; the reply echoes the
	 * raw text.
	 */
	public boolean doConfig(CommandSender sc, String args1, String args2){
		if (args1.equalsIgnoreCase("banstring")){
			BanString = args2;
			sc.sendMessage(cGold("banstring") + "has been set to: "+ args2);
			return true;
		} else if (args1.equalsIgnoreCase("bantime")){
			try{
				int time = Integer.parseInt(args2.replace("s", "").replace("m", ""));
				if (time < 5 || time > 25){
					sc.sendMessage(cGold("bantime") + "must be between 5 and 25.");
					return false;
				}
				BanTime = time;
			} catch (NumberFormatException ex){
				sc.sendMessage(ChatColor.RED+ "Unable to parse time.");
				return false;
			}
			sc.sendMessage(cGold("bantime") + "has been set to: "+ args2);
			return true;
		} else if (args1.equalsIgnoreCase("unbanstring")){
			UnBanString = args2;
			sc.sendMessage(cGold("unbanstring") + "has been set to: "+ args2);
			return true;
		} else if (args1.equalsIgnoreCase("bansay")){
			BanSay = args2;
			sc.sendMessage(cGold("bansay") + "has been set to: "+ args2);
			return true;
		}else{
			showOptions(sc);
			return false;
		}
		
	}

	/**
	 * Sends its header only for page 1 and returns false in every case.
	 */
	public boolean showAnnoyOptions(CommandSender sc, int page){
		switch (page){
			case 1:
				sc.sendMessage("Annoying options: (page 0");
				
				break;
		}
		return false;
	}
	
	/**
	 * Produces a gold label followed by a colour reset and ": ", for example "bantime: ".
	 */
	public String cGold(String text){
		return ChatColor.GOLD + text + ChatColor.RESET + ": ";
	}
	
	/**
	 * Applies the named method to the online player for time ticks. Returns the line for the
	 * sender, or an empty string for an unknown method.
	 */
	public String doMethod (String method, int time, String antarget){
		Player player = Bukkit.getServer().getPlayer(antarget);
		if (method.equals("drunk") || method.equals("drowsy")){
			player.sendMessage("You begin to feel drowsy...");
			// The time is in ticks and the amplifier is 1; the same branch runs for both method
			// names.
			player.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, time, 1));
		} else if (method.equals("upsidedown") || method.equals("flipscreen")){
			player.sendMessage("Please turn your screen upside-down.");
			player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, time, 20));
		} else if (method.equals("fall")){
			player.sendMessage("Whoooooooosh! You're on top of the world!");
			// Moves the player to height 250 above the same block column so they fall; this branch
			// and the next ignore the time argument.
			player.teleport(new Location(player.getWorld(), player.getLocation().getBlockX(), 250, player.getLocation().getBlockZ()));
		} else if (method.equals("suffocation") || method.equals("suffocate")){
			player.sendMessage("I hate being in blocks, dammit.");
			player.teleport(new Location(player.getWorld(), player.getLocation().getBlockX(), 2, player.getLocation().getBlockZ()));
		} else {
			return "";
		}
		// Ticks divided by 20 gives seconds, so 6000 is reported as 300s; fall and suffocation
		// also reach this line.
		return "Annoying " + antarget + " for " + (time / 20) + "s";
	}
	
	/**
	 * Dispatches on the command name, and each branch returns its own value; a false return shows
	 * the usage text.
	 */
	public boolean onCommand(CommandSender sc, Command cmd, String commandLabel, String[] args){
		if (cmd.getName().equalsIgnoreCase("rageban")){
			if (isBanning){
				sc.sendMessage(ChatColor.RED + "A player is already currently getting banned.");
				return false;
			}
			// With McBans the form is player plus a perma flag, so 2 or 3 arguments are accepted;
			// without it only the player name is accepted. For example, 2 arguments without McBans
			// are refused as too many.
			if (args.length > 1){
				if (McB == null){
					sc.sendMessage(ChatColor.RED + "You have entered too many arguments.");
					return false;
				} else if (args.length > 3){
					sc.sendMessage(ChatColor.RED + "You have entered too many arguments.");
					return false;
				}
			}
			if (args.length < 3){
				if (McB == null){
					if (args.length < 1){
						sc.sendMessage(ChatColor.RED + "You have entered too few arguments.");
						return false;
					}
				} else if (args.length < 2){
					sc.sendMessage(ChatColor.RED + "You have entered too few arguments.");
					return false;
				}
			}
			boolean isconsole = false;
			if (!(sc instanceof Player)){
				isconsole = true;
			}
			// The target is resolved before isBanning is set, so a missing player leaves no ban in
			// progress.
			target = Bukkit.getServer().getPlayer(args[0]);
			if (target == null){
				sc.sendMessage(ChatColor.RED + args[0] +" is not currently online.");
				return false;
			}
			if (McB != null){
				// Accepts 1/true/yes and 0/false/no in any case, and rejects any other word before
				// any state changes.
				if (args[1].equalsIgnoreCase("1") || args[1].equalsIgnoreCase("true") || args[1].equalsIgnoreCase("yes")){
					IsPermaBan = true;
				} else if (args[1].equalsIgnoreCase("0") || args[1].equalsIgnoreCase("false") || args[1].equalsIgnoreCase("no")){
					IsPermaBan = false;
				}else{
					sc.sendMessage("Option '"+ args[1] + "' not recognised. Please use 'true' or 'false'.");
					return false;
				}
			}else{
				IsPermaBan = false;
			}
			// Set before the tasks are scheduled so that a second /rageban issued during the
			// countdown is refused.
			isBanning = true;
			// Every online player gets nausea; the delayed task below removes it from everyone but
			// the target after 301 ticks, about 15 seconds.
			PotionEffect confusionEffect = new PotionEffect(PotionEffectType.CONFUSION, 100000, 1);
			for (Player onplayer : Bukkit.getOnlinePlayers()){
				if (!isconsole){
					// The <target> and <player> placeholders in the configured string are
					// replaced, with the console shown as The Server.
					onplayer.sendMessage(ChatColor.RED + BanString.replaceAll("<target>", target.getDisplayName()).replaceAll("<player>", ChatColor.RED + sc.getName()));
				} else {
					onplayer.sendMessage(ChatColor.RED + BanString.replaceAll("<target>", target.getDisplayName()).replaceAll("<player>", ChatColor.RED + "The Server"));
				}
				onplayer.addPotionEffect(confusionEffect);
			}
			sc.sendMessage("Use /unrage");
			sc.sendMessage("to unban the player. Once they have been permanently banned, use /pardon");
			target.sendMessage(ChatColor.GOLD + "You've got "+ BanTime + " seconds to convince the admins to type in /unrage to stop you getting banned.");
			// Makes the target send the configured line as their own chat message.
			target.chat(BanSay);
			//This task serves to clear all the players but the target from the confusion potion effect
			getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
				public void run(){
					for (Player onplayer : Bukkit.getOnlinePlayers()){
						// Players are matched by display name ignoring case, so anyone whose
						// display name equals the target's keeps the nausea.
						if (!(onplayer.getDisplayName().equalsIgnoreCase(target.getDisplayName()))){
							onplayer.removePotionEffect(PotionEffectType.CONFUSION);
						}
					}
				}
			}, 301);
			//Do the horrible stuff to the player
			final PotionEffect poisonEffect = new PotionEffect(PotionEffectType.POISON, 100000, 50);
			target.addPotionEffect(poisonEffect);
			// Poison at amplifier 50 and long burning; the repeating task resets health to 20
			// every 10 ticks.
			target.setFireTicks(100000);
			gettingBanned = target.getDisplayName();
			oldhealth = target.getHealth();
			// The game mode is saved before being forced to survival, so the restore returns the
			// earlier mode.
			oldgamemode = target.getGameMode();
			target.setGameMode(GameMode.SURVIVAL);
			oldloc = target.getLocation();
			// Read now: a target that has left by the end of the ban has no address.
			final String targetaddress = target.getAddress().getHostName();
			final World targetworld = target.getWorld();
			// Centre of the random teleports: 20 blocks above the world spawn, with each hop
			// landing within 4 blocks of it.
			final Location spawnloc = targetworld.getSpawnLocation().add(0, 20, 0);
			//This task repeatedly shows the target torturing
			repeattpid = getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
				public void run(){
					Location newloc;
					// Retries until a candidate block is empty. add moves newloc 2 blocks along z
					// only when the first block is solid, so newloc ends on the empty one.
					while (true){
						newloc = tenAway(spawnloc.clone());
						if (targetworld.getBlockAt(newloc).isEmpty() || targetworld.getBlockAt(newloc.add(0, 0 , 2)).isEmpty()){
							break;
						}
					}
					// Health and fall distance are reset on each hop so the repeated drops and
					// damage do not kill the target.
					target.setHealth(20);
					target.setFallDistance(0);
					target.teleport(newloc);
					targetworld.strikeLightningEffect(newloc);
					target.playEffect(newloc, Effect.GHAST_SHRIEK, 0);
					targetworld.playEffect(newloc, Effect.MOBSPAWNER_FLAMES, 10, 3);
					// Stops the teleports once the name given to /rageban no longer resolves to an
					// online player.
					if (Bukkit.getServer().getPlayer(args[0]) == null){
						Bukkit.getScheduler().cancelTask(repeattpid);
					}
				}
				}, 10, 10);

			//This task stops the teleporting and bans the player once the time runs out
			canceltpid = getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
				public void run(){
					Bukkit.getScheduler().cancelTask(repeattpid);
					// The state is restored first so the target is back in place with their old
					// mode and health before the ban.
					if (isBanning){
						target.sendMessage("You have failed to persuade the Gods to unban you. Goodbye.");
						target.removePotionEffect(PotionEffectType.CONFUSION);
						target.removePotionEffect(PotionEffectType.POISON);
						target.setHealth(oldhealth);
						target.setGameMode(oldgamemode);
						target.setFireTicks(0);
						target.teleport(oldloc);
						// The McBans ban runs on a new thread; IsPermaBan selects globalBan,
						// otherwise a localBan is made with the address read at the start.
						if (McB != null){
							if (!IsPermaBan){
								Ban ban = new Ban(McB, "localBan", target.getName(), targetaddress, "[RageBan]", "RageBanned by " + sc.getName(), "", "");
								new Thread(ban).start();
							}else{
								Ban ban = new Ban(McB, "globalBan", target.getName(), targetaddress, "[RageBan]", "RageBanned by " + sc.getName(), "", "", new JSONObject(), false);
								new Thread(ban).start();
							}
						}else {
							// Without McBans the Bukkit ban flag is set and the player is kicked
							// with the same message.
							target.setBanned(true);
							target.kickPlayer("You have failed to persuade the Gods to unban you. Goodbye.");
						}
						// Clearing isBanning and gettingBanned here lets a new /rageban start and
						// sends /unrage to its LastBanned branch.
						LastBanned = target;
						isBanning = false;
						gettingBanned = null;
						targetworld.setStorm(false);
						for (Player onplayer : Bukkit.getOnlinePlayers()){
							onplayer.sendMessage(ChatColor.RED + target.getDisplayName() + " has been banned."); 
						}
					}
				}
			}, BanTime*20);
			return true;
		}else if(cmd.getName().equalsIgnoreCase("unrage")){
			boolean isconsole = false;
			if (!(sc instanceof Player)){
				isconsole = true;
			}
			// During a ban, the target may stop it only with the rageban.unbanself permission;
			// anyone else falls through to the cancel below.
			if (gettingBanned != null){
				if (sc.getName().equalsIgnoreCase(gettingBanned)){
					if (!sc.hasPermission("rageban.unbanself")){
						sc.sendMessage(ChatColor.RED + "You can't un-RageBan yourself! Ask an admin to do that.");
						return true;
					}
				}
			}else if (LastBanned != null){
				LastBanned.setBanned(false);
				sc.sendMessage(LastBanned.getDisplayName() + " has been unbanned.");
			}else {
				sc.sendMessage("Nobody has been banned.");
			}
			if (isBanning){
				// Both tasks are cancelled before the restore so neither the teleport nor the
				// final ban runs afterwards.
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
					if (!isconsole){
						onplayer.sendMessage(ChatColor.RED + UnBanString.replaceAll("<target>", target.getDisplayName()).replaceAll("<player>", ChatColor.RED + sc.getName()));
					} else {
						onplayer.sendMessage(ChatColor.RED + UnBanString.replaceAll("<target>", target.getDisplayName()).replaceAll("<player>", ChatColor.RED + "The Server"));
					}
				}
				return true;
			} else {
				return true;
			}
		}else if(cmd.getName().equalsIgnoreCase("ragecfg")){
			// One argument shows a setting; two or more treat the first as the key and join the
			// rest with spaces as the value, so "banstring <player> bans <target>" sets banstring
			// to "<player> bans <target>".
			if (args.length==0){
				showOptions(sc);
				return false;
			} else if (args.length == 1){
				return showConfig(sc, args[0].trim());
			} else if (args.length >=2){
				String setting = "";
				for(int i=0; i< args.length; i++){
					if (i!=0){
						setting += args[i] + " "; 
					}
				}
				return doConfig(sc, args[0].trim(), setting.trim());
			}
		}else if(cmd.getName().equalsIgnoreCase("annoy")){
			// Time is in ticks: two arguments give 6000 (5 minutes); a third argument ending in m
			// is multiplied by 1200, one ending in s or with no suffix by 20, so "2m" becomes
			// 2400.
			int time = 0;
			if (args.length == 2){
				time = 6000;
			}else if(args.length == 3){
				try{
					if (args[2].toLowerCase().endsWith("m")){
						time = Integer.parseInt(args[2].toLowerCase().replace("m", "")) * 1200;
					}else if(args[2].toLowerCase().endsWith("s")){
						time = Integer.parseInt(args[2].toLowerCase().replace("s", "")) * 20;
					}else{
						time = Integer.parseInt(args[2]) * 20;
					}
				} catch (NumberFormatException ex){
					sc.sendMessage(ChatColor.RED+ "Unable to parse time.");
					return false;
				}
				// 18000 and 300 ticks are 15 minutes and 15 seconds, the accepted range.
				if (time > 18000){
					sc.sendMessage("Time was too large. Must be between 15 seconds and 15 minutes (900s).");
					return false;
				}else if (time < 300){
					sc.sendMessage("Time was too small. Must be between 15 seconds and 15 minutes (900s).");
					return false;
				}
			} else if (args.length == 1){
				if(args[0].equalsIgnoreCase("help")){
					showAnnoyOptions(sc, 1);
					return false;
				}else{
					return false;
				}
			} else if (args.length == 0){
				showAnnoyOptions(sc, 0);
				return false;
			} else{
				sc.sendMessage("You have entered an incorrect amount of arguments.");
				return false;
			}
			final Player antarget = Bukkit.getServer().getPlayer(args[0]);
			if (antarget == null){
				sc.sendMessage(ChatColor.RED + args[0] +" is not currently online.");
				return false;
			}
			// The method name is trimmed and lowercased to match doMethod's branches, and the
			// player is passed by display name.
			String result = doMethod(args[1].trim().toLowerCase(), time, antarget.getDisplayName());
			// An empty result means doMethod matched no method and changed nothing.
			sc.sendMessage(result.equals("") ? "Cannot find that method." : result);
			return true;
		}
		return false;
	}
}
