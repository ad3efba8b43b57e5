/*
 * Runs a Bukkit plugin whose /rageban command puts one online player through a timed, effect-heavy
 * sequence and then bans them, either through the McBans plugin when it is enabled or with the
 * server's own ban flag. onEnable loads and clamps the config, then looks for McBans, and only
 * then registers a listener. /rageban records the target's health, game mode and location in
 * shared fields and schedules a repeating teleport task and a delayed ban task. /unrage, onDisable
 * and the delayed task each restore the player from those saved fields. /ragecfg edits the
 * settings in memory until "save" writes them out, and /annoy and /unannoy hand work to
 * AnnoyMethods and track players in PlayerAnnoyList.
 */
package com.github.DalnoVik.RageBan;

import com.mcbans.firestar.mcbans.MCBans;
import com.mcbans.firestar.mcbans.org.json.JSONObject;
import com.mcbans.firestar.mcbans.request.Ban;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class RageBan extends JavaPlugin {

	/**
	 * True from the moment /rageban commits to a target until the ban lands or is undone; it makes
	 * /rageban refuse a second target, so only one player is ever in the sequence.
	 */
	private boolean isBanning = false;
	/**
	 * Player currently being rage-banned; read by the scheduled tasks, /unrage and onDisable, so
	 * it must stay set while isBanning is true.
	 */
	private Player target = null;
	/**
	 * Display name of the player in the sequence, or null; /unrage compares the sender's name
	 * against it to stop self-unbanning without the rageban.unbanself permission.
	 */
	private String gettingBanned = null;
	/**
	 * Scheduler ids of the repeating teleport task and the delayed ban task, kept so /unrage and
	 * onDisable can cancel both.
	 */
	private int repeattpid = 0;
	private int canceltpid = 0;
	/**
	 * Snapshot of the target's health, game mode and location taken before the effects start,
	 * written back in every path that ends the sequence.
	 */
	private double oldhealth = 0;
	private GameMode oldgamemode = null;
	private Location oldloc = null;
	public Random rand = new Random();

	/**
	 * Seconds before the ban lands; loadValues and doConfig keep it within 5..25.
	 */
	private int BanTime = 0;
	private String BanString = null;
	private String UnBanString = null;
	private String BanSay = null;
	/**
	 * Set only by getMcBans when the McBans plugin is enabled; its null-ness decides both the
	 * /rageban argument count and how the ban is issued.
	 */
	private MCBans McB = null;
	/**
	 * Last player banned through the Bukkit path or McBans; /unrage with no sequence running
	 * clears its ban flag.
	 */
	private Player LastBanned = null;
	/**
	 * Chooses a global rather than local McBans ban; forced false when McBans is absent.
	 */
	private boolean IsPermaBan = false;
	/**
	 * Block coordinates, in the target's current world, around which the target is repeatedly
	 * teleported during the sequence.
	 */
	private int BanX = 0;
	private int BanY = 0;
	private int BanZ = 0;

	/**
	 * Player name to annoyed flag; /annoy stores true, /unannoy reads it to decide whether there
	 * is anything to undo.
	 */
	public Map<String, Boolean> PlayerAnnoyList = new HashMap<String, Boolean>();

	private AnnoyMethods annoyer = new AnnoyMethods(this);

	/**
	 * Registers defaults and, with copyDefaults, writes any missing keys to the file so a fresh
	 * install gets a complete config.
	 */
	public void loadConfig() {
		getConfig()
				.addDefault("RageBan.Ban.String",
						"<player> is summoning their mighty powers to ban <target>");
		getConfig().addDefault("RageBan.Ban.Say", "");
		getConfig().addDefault("RageBan.Ban.Time", 15);
		getConfig()
				.addDefault("RageBan.UnBan.String",
						"<player> has chosen to unban <target>");
		getConfig().addDefault("RageBan.Ban.X", 0);
		getConfig().addDefault("RageBan.Ban.Y", 0);
		getConfig().addDefault("RageBan.Ban.Z", 0);

		getConfig().options().copyDefaults(true);
		saveConfig();
	}

	public void loadValues() {
		BanString = getConfig().getString("RageBan.Ban.String");
		BanTime = getConfig().getInt("RageBan.Ban.Time");
		// An out-of-range time, e.g. 30, is replaced by 15 and that value is written back to the
		// file so the warning does not repeat.
		if (BanTime < 5 || BanTime > 25) {
			getLogger()
					.warning(
							"Not properly configured. RageBan: Ban: Time must be between 5 and 25. Setting to 15.");
			BanTime = 15;
			getConfig().set("RageBan.Ban.Time", 15);
			saveConfig();
		}

		UnBanString = getConfig().getString("RageBan.UnBan.String");
		BanSay = getConfig().getString("RageBan.Ban.Say");
		BanX = getConfig().getInt("RageBan.Ban.X");
		BanY = getConfig().getInt("RageBan.Ban.Y");
		BanZ = getConfig().getInt("RageBan.Ban.Z");

		getLogger().info("Loaded config");
	}

	/**
	 * Writes every in-memory setting back to the config and file; /ragecfg save is the only caller
	 * shown.
	 */
	public void saveValues() {
		getConfig().set("RageBan.Ban.String", BanString);
		getConfig().set("RageBan.Ban.Time", BanTime);
		getConfig().set("RageBan.UnBan.String", UnBanString);
		getConfig().set("RageBan.Ban.Say", BanSay);
		getConfig().set("RageBan.Ban.X", BanX);
		getConfig().set("RageBan.Ban.Y", BanY);
		getConfig().set("RageBan.Ban.Z", BanZ);
		saveConfig();
		getLogger().info("Saved config");
	}

	/**
	 * Looks up a plugin registered as "mcbans"; if it is missing, nothing is logged and McB stays
	 * null, so Bukkit bans are used.
	 */
	public void getMcBans() {
		Plugin McBans = getServer().getPluginManager().getPlugin("mcbans");
		// The McB == null test keeps a repeated call from reassigning or logging again once
		// support is enabled.
		if (McBans != null && McB == null) {
			if (McBans.isEnabled()) {
				McB = (MCBans) McBans;
				getLogger().info("Enabling support for McBans");
			} else {
				getLogger().info("No McBans found. Using default bukkit banning.");
			}
		}
	}
	
	/**
	 * Config must be loaded before getMcBans and listener registration, since the listener
	 * receives this instance and may read its state.
	 */
	@Override
	public void onEnable() {
		loadConfig();
		loadValues();
		getMcBans();
		getServer().getPluginManager().registerEvents(new PlayerEventListener(this),this);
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
	 * Stores a value on the player owned by this plugin, so getMetadata below can tell it apart
	 * from other plugins' values under the same key.
	 */
	public void setMetadata(Player player, String key, Object value) {
		player.setMetadata(key, new FixedMetadataValue(this, value));
	}

	/**
	 * Matches the owner by plugin name; a flag that this plugin has stored nothing under reads as
	 * false.
	 */
	public MetadataValue getMetadata(Player player, String key) {
		// Returns the first value whose owning plugin has this plugin's name.
		List<MetadataValue> values = player.getMetadata(key);
		for (MetadataValue value : values) {
			if (value.getOwningPlugin().getDescription().getName()
					.equals(this.getDescription().getName())) {
				return value;
			}
		}
		return new FixedMetadataValue(this, false);
	}

	// Shifts the location by a random offset of -4..4 blocks on each axis.
	private Location tenAway(Location loc) {
		int x = (4 - rand.nextInt(9));
		int y = (4 - rand.nextInt(9));
		int z = (4 - rand.nextInt(9));
		// Works from block coordinates, so any fractional part of the input is dropped, and it
		// mutates and returns the same object, which is why the caller passes a clone.
		loc.setX(loc.getBlockX() + x);
		loc.setZ(loc.getBlockZ() + z);
		loc.setY(loc.getBlockY() + y);
		return loc;
	}

	/**
	 * Lists the five option names that showConfig and doConfig accept.
	 */
	public void showOptions(CommandSender sc) {
		sc.sendMessage("Configurable options: (don't use quotes)");
		sc.sendMessage(ChatColor.GOLD
				+ "banstring"
				+ ChatColor.WHITE
				+ " String to be displayed when someone gets banned.");
		sc.sendMessage(ChatColor.GOLD
				+ "bantime"
				+ ChatColor.WHITE
				+ " Amount of time the griefer gets before they are banned.");
		sc.sendMessage(ChatColor.GOLD
				+ "unbanstring"
				+ ChatColor.WHITE
				+ " String to be displayed when someone gets unbanned.");
		sc.sendMessage(ChatColor.GOLD + "bansay" + ChatColor.WHITE
				+ " String that the player will say when they get banned.");
		sc.sendMessage(ChatColor.GOLD + "banlocation" + ChatColor.WHITE
				+ " Place where players will be banned.");
		sc.sendMessage(ChatColor.GREEN
				+ "Use /ragecfg <option> to see more about a particular option.");
		sc.sendMessage(ChatColor.LIGHT_PURPLE
				+ "Config will only get saved to file when you do /ragecfg save");
		sc.sendMessage(ChatColor.DARK_AQUA
				+ "To revert you can do /ragecfg reload");
	}

	/**
	 * Returns true only for save and reload; the other branches return false, which in Bukkit
	 * makes the server also print the command's usage text.
	 */
	public boolean showConfig(CommandSender sc, String args) {
		if (args.equalsIgnoreCase("banstring")) {
			sc.sendMessage(ChatColor.GOLD + "banstring"
					+ "String to be displayed when someone gets banned.");
			sc.sendMessage(ChatColor.RED
					+ "Can contain <player> and <target>. They will get replaced in game.");
			sc.sendMessage(ChatColor.GOLD
					+ "Example string: <player> is banning <target>");
			sc.sendMessage(ChatColor.AQUA + "Is currently set to: " + BanString);
			return (false);
		} else if (args.equalsIgnoreCase("bantime")) {
			sc.sendMessage(ChatColor.GOLD + "bantime"
					+ "Amount of time the griefer gets before they are banned.");
			sc.sendMessage(ChatColor.DARK_RED + "Must be between 5 and 25.");
			sc.sendMessage(ChatColor.GOLD + "Example time: 15");
			sc.sendMessage(ChatColor.AQUA + "Is currently set to: " + BanTime);
			return (false);
		} else if (args.equalsIgnoreCase("unbanstring")) {
			sc.sendMessage(ChatColor.GOLD + "unbanstring"
					+ "String to be displayed when someone gets unbanned.");
			sc.sendMessage(ChatColor.RED
					+ "Can contain <player> and <target>. They will get replaced in game.");
			sc.sendMessage(ChatColor.GOLD
					+ "Example string: <player> is unbanning <target>");
			sc.sendMessage(ChatColor.AQUA + "Is currently set to: "
					+ UnBanString);
			return (false);
		} else if (args.equalsIgnoreCase("bansay")) {
			sc.sendMessage(ChatColor.GOLD + "bansay"
					+ "String that the player will say when they get banned.");
			sc.sendMessage(ChatColor.RED + "Example string: I am an idiot.");
			sc.sendMessage(ChatColor.AQUA + "Is currently set to: " + BanSay);
			return (false);
		} else if (args.equalsIgnoreCase("banlocation")) {
			sc.sendMessage(ChatColor.GOLD + "banlocation"
					+ "Place where players will get banned.");
			sc.sendMessage(ChatColor.DARK_RED
					+ "If you set it to something stupid, your server may crash.");
			sc.sendMessage(ChatColor.AQUA + "Is currently set to: " + BanX
					+ ":" + BanY + ":" + BanZ);
			return (false);
		} else if (args.equalsIgnoreCase("save")) {
			sc.sendMessage("Configuration saved to file.");
			saveValues();
			return (true);
		} else if (args.equalsIgnoreCase("reload")) {
			sc.sendMessage("Configuration reloaded from file.");
			loadValues();
			return (true);
		} else {
			showOptions(sc);
			return (false);
		}
	}

	/**
	 * Changes only the in-memory value; args2 is everything after the option name, already joined
	 * with spaces by onCommand.
	 */
	public boolean doConfig(CommandSender sc, String args1, String args2) {
		if (args1.equalsIgnoreCase("banstring")) {
			BanString = args2;
			sc.sendMessage(ChatColor.GOLD + "banstring" + "has been set to: "
					+ args2);
			return (true);
		} else if (args1.equalsIgnoreCase("bantime")) {
			try {
				// Strips every s and m, so "15s" parses as 15, read as seconds. On a parse failure
				// or a time outside 5..25 BanTime keeps its previous value.
				int time = Integer.parseInt(args2.replace("s", "").replace("m",
						""));
				if (time < 5 || time > 25) {
					sc.sendMessage(ChatColor.RED + "bantime must be between 5 and 25.");
					return (false);
				}
				BanTime = time;
			} catch (NumberFormatException e) {
				sc.sendMessage(ChatColor.RED + "Unable to parse time.");
				return (false);
			}
			sc.sendMessage(ChatColor.GOLD + "bantime" + "has been set to: "
					+ args2);
			return (true);
		} else if (args1.equalsIgnoreCase("unbanstring")) {
			UnBanString = args2;
			sc.sendMessage(ChatColor.GOLD + "unbanstring" + "has been set to: "
					+ args2);
			return (true);
		} else if (args1.equalsIgnoreCase("bansay")) {
			BanSay = args2;
			sc.sendMessage(ChatColor.GOLD + "bansay" + "has been set to: "
					+ args2);
			return (true);
		} else if (args1.equalsIgnoreCase("banlocation")) {
			// "here" copies the sender's block position; the console has no position, so it only
			// gets a message.
			if (args2.equalsIgnoreCase("here")) {
				if (sc instanceof Player) {
					Player cfgplayer = (Player) sc;

					BanX = cfgplayer.getLocation().getBlockX();
					BanY = cfgplayer.getLocation().getBlockY();
					BanZ = cfgplayer.getLocation().getBlockZ();
					sc.sendMessage(ChatColor.GOLD + "banlocation"
							+ "has been set to" + BanX + ":" + BanY + ":"
							+ BanZ);
					return (true);
				} else {
					sc.sendMessage("Cannot set 'here' from console.");
					return (true);
				}
			} else {
				// Lowercases and drops spaces, then reads the number before x, between x and y,
				// and between y and z: "54X 64Y 74Z" becomes "54x64y74z", giving 54, 64 and 74.
				String argsstring = args2.toLowerCase().replace(" ", "");
				if (argsstring.contains("x") && argsstring.contains("y")
						&& argsstring.contains("z")) {
					try {
						// Each assignment happens in turn, so if a later field fails to parse, the
						// earlier ones keep their new values.
						BanX = Integer.parseInt(argsstring.substring(0,
								argsstring.indexOf("x")));
						BanY = Integer.parseInt(argsstring.substring(
								argsstring.indexOf("x") + 1,
								argsstring.indexOf("y")));
						BanZ = Integer
								.parseInt(argsstring.substring(
										argsstring.indexOf("y") + 1,
										argsstring.indexOf("z")));
						sc.sendMessage(cGold("banlocation") + "has been set to "
								+ BanX + ":" + BanY + ":" + BanZ);
						return (true);
					} catch (NumberFormatException e) {
						sc.sendMessage("Could not parse location. Must be in the format: 54X 64Y 74Z");
						return (true);
					}
				} else {
					return (true);
				}
			}
		} else {
			showOptions(sc);
			return (false);
		}

	}

	/**
	 * Only page 1 sends any text; the result is always false.
	 */
	public boolean showAnnoyOptions(CommandSender sc, int page) {
		switch (page) {
		case 1:
			sc.sendMessage("Annoying options: (page 0");
			break;
		}
		return (false);
	}

	/**
	 * Formats a label as gold text followed by a reset colour and ": ".
	 */
	public String cGold(String text) {
		return (ChatColor.GOLD + text + ChatColor.RESET + ": ");
	}

	public boolean onCommand(CommandSender sc, Command cmd, String commandLabel,
			String[] args) {
		if (cmd.getName().equalsIgnoreCase("rageban")) {
			if (isBanning) {
				sc.sendMessage(ChatColor.RED
						+ "A player is already currently getting banned.");
				return (false);
			} else {
				// Without McBans the command takes exactly one argument (player); with McBans it
				// takes exactly two (player, perma flag). For example, two arguments with McB null
				// are rejected as too many, and one argument with McB set as too few.
				if (args.length > 1) {
					if (McB == null) {
						sc.sendMessage(ChatColor.RED
								+ "You have entered too many arguments.");
						return (false);
					} else if (args.length > 2) {
						sc.sendMessage(ChatColor.RED
								+ "You have entered too many arguments.");
						return (false);
					}
				}
				if (args.length < 2) {
					if (McB != null) {
						sc.sendMessage(ChatColor.RED
								+ "You have entered too few arguments.");
						return (false);
					} else if (args.length < 1) {
						sc.sendMessage(ChatColor.RED
								+ "You have entered too few arguments.");
						return (false);
					}
				}

				// The console has no player name to show, so broadcasts say "The Server" instead.
				boolean isconsole = false;

				if (!(sc instanceof Player)) {
					isconsole = true;
				}

				// Assigned to the shared field before the online check; on failure it is left null
				// while isBanning stays false.
				target = Bukkit.getServer().getPlayer(args[0]);
				if (target != null) {

					// The second argument accepts 1/true/yes or 0/false/no, in any case; anything
					// else aborts before any state or effect is changed.
					if (McB != null) {
						if (args[1].equalsIgnoreCase("1")
								|| args[1].equalsIgnoreCase("true")
								|| args[1].equalsIgnoreCase("yes")) {
							IsPermaBan = true;
						} else if (args[1].equalsIgnoreCase("0")
								|| args[1].equalsIgnoreCase("false")
								|| args[1].equalsIgnoreCase("no")) {
							IsPermaBan = false;
						} else {
							sc.sendMessage("Option '" + args[1]
									+ "' not recognised. Please use 'true' or 'false'.");
							return (false);
						}
					} else {
						IsPermaBan = false;
					}

					// Set before any scheduling so a concurrent /rageban is refused for the whole
					// sequence.
					isBanning = true;
					// Nausea of 100000 ticks goes to every online player, target included; the
					// delayed task below removes it from everyone except the target.
					PotionEffect confusionEffect = new PotionEffect(PotionEffectType.CONFUSION,
							100000, 1);
					for (Player onplayer : Bukkit.getOnlinePlayers()) {
						if (!isconsole) {
							onplayer.sendMessage(ChatColor.RED
									+ BanString.replaceAll("<target>",
											target.getDisplayName())
											.replaceAll("<player>",
													ChatColor.RED
															+ sc.getName()));
						} else {
							onplayer.sendMessage(ChatColor.RED
									+ BanString.replaceAll("<target>",
											target.getDisplayName())
											.replaceAll("<player>",
													ChatColor.RED + "The Server"));
						}
						onplayer.addPotionEffect(confusionEffect);
					}
					sc.sendMessage("Use /unrage");
					sc.sendMessage("to unban the player. Once they have been permanently banned, use /pardon");
					target.sendMessage(ChatColor.GOLD
							+ "You've got "
							+ BanTime
							+ " seconds to convince the admins to type in /unrage to stop you getting banned.");
					// An empty bansay setting means the target is not made to send a chat line.
					if (!"".equals(BanSay)) {
						target.chat(BanSay);
					}

					// Fires after 301 ticks, about 15 seconds at 20 ticks per second, regardless
					// of BanTime, and matches the target by display name, ignoring case.
					getServer().getScheduler().scheduleSyncDelayedTask(this,
							new Runnable() {
								@Override
								public void run() {
									for (Player onplayer : Bukkit
											.getOnlinePlayers()) {
										if (!onplayer.getDisplayName()
												.equalsIgnoreCase(
														target.getDisplayName())) {
											onplayer.removePotionEffect(PotionEffectType.CONFUSION);
										}
									}
								}
							}, (20 * 15) + 1);
					// Poison level 50 and long fire are offset by the repeating task resetting
					// health to 20 every half second, so the target suffers the effects without
					// dying before the ban.
					PotionEffect poisonEffect = new PotionEffect(PotionEffectType.POISON,
							100000, 50);
					target.addPotionEffect(poisonEffect);
					target.setFireTicks(100000);
					// The display name and the health, game mode and location are captured before
					// the teleports start, so the restore puts the player back where they were.
					gettingBanned = target.getDisplayName();
					oldhealth = target.getHealth();
					oldgamemode = target.getGameMode();
					target.setGameMode(GameMode.SURVIVAL);
					oldloc = target.getLocation();
					// Read now: a target that has left by the end of the ban has no address.
					final String targetaddress = target.getAddress().getHostName();
					final World targetworld = target.getWorld();

					// Built once in the target's world at the configured coordinates; each
					// teleport clones it before offsetting.
					final Location spawnloc = new Location(targetworld, BanX,
							BanY, BanZ);
					// Starts after 10 ticks and repeats every 10 ticks, so with BanTime 15 (300
					// ticks) the target is teleported about 30 times before the ban task cancels
					// it.
					repeattpid = getServer()
							.getScheduler()
							.scheduleSyncRepeatingTask(
									this,
									new Runnable() {
										@Override
										public void run() {
											boolean obstructed;
											Location newloc;
											// Keeps drawing offsets until the test below reports
											// the spot unobstructed. add moves newloc 2 blocks
											// along z only when the first block is solid.
											do {
												newloc = tenAway(spawnloc.clone());
												obstructed = !targetworld
														.getBlockAt(newloc)
														.isEmpty()
														&& !targetworld.getBlockAt(
																newloc.add(0, 0, 2))
																.isEmpty();
											} while (obstructed);
											// Full health and zero fall distance before each
											// teleport keep poison, fire and repeated falls from
											// killing the target.
											target.setHealth(20);
											target.setFallDistance(0);
											target.teleport(newloc);
											targetworld
													.strikeLightningEffect(newloc);
											target.playEffect(newloc,
													Effect.GHAST_SHRIEK, 0);
											targetworld.playEffect(newloc,
													Effect.MOBSPAWNER_FLAMES,
													10, 3);
											// Re-resolves the command's player argument each run;
											// once that player is offline, the task cancels
											// itself, and the ban task still fires later.
											if (Bukkit.getServer().getPlayer(
													args[0]) == null) {
												Bukkit.getScheduler().cancelTask(
														repeattpid);
											}
										}
									}, 10, 10);
					// Runs BanTime * 20 ticks later; with the default 15 that is 300 ticks, about
					// 15 seconds.
					canceltpid = getServer()
							.getScheduler()
							.scheduleSyncDelayedTask(
									this,
									new Runnable() {
										@Override
										public void run() {
											// Stops the teleport loop first so it cannot move the
											// player after the restore below.
											Bukkit.getScheduler().cancelTask(
													repeattpid);
											// If /unrage already cleared isBanning and cancelled
											// this task, nothing here runs; the check also skips
											// the ban if the flag was cleared by other means.
											if (isBanning) {
												target.sendMessage("You have failed to persuade the Gods to unban you. Goodbye.");
												target.removePotionEffect(PotionEffectType.CONFUSION);
												target.removePotionEffect(PotionEffectType.POISON);
												target.setHealth(oldhealth);
												target.setGameMode(oldgamemode);
												target.setFireTicks(0);
												target.teleport(oldloc);

												// McBans requests run on their own thread; perma
												// selects "globalBan", otherwise "localBan", both
												// using the address captured when the command
												// started.
												if (McB != null) {
													if (!IsPermaBan) {
														Ban ban = new Ban(
																McB,
																"localBan",
																target.getName(),
																targetaddress,
																"[RageBan]",
																"RageBanned by "
																		+ sc.getName(),
																"", "");
														new Thread(ban)
																.start();
													} else {
														Ban ban = new Ban(
																McB,
																"globalBan",
																target.getName(),
																targetaddress,
																"[RageBan]",
																"RageBanned by "
																		+ sc.getName(),
																"",
																"",
																new JSONObject(),
																false);
														new Thread(ban)
																.start();
													}
												} else {
													// Without McBans the server's ban flag is set and
													// the player is kicked with the same farewell text.
													target.setBanned(true);
													target.kickPlayer("You have failed to persuade the Gods to unban you. Goodbye.");
												}
												// Clearing isBanning and gettingBanned here lets a
												// new /rageban start and makes a later /unrage lift
												// this ban through LastBanned.
												LastBanned = target;
												isBanning = false;
												gettingBanned = null;
												targetworld.setStorm(false);

												for (Player onplayer : Bukkit
														.getOnlinePlayers()) {
													onplayer.sendMessage(ChatColor.RED
															+ target.getDisplayName()
															+ " has been banned.");
												}
												return;
											}
										}
									}, (BanTime * 20));
					return (true);
				} else {
					sc.sendMessage(ChatColor.RED + args[0]
							+ " is not currently online.");
					return (false);
				}
			}
		} else if (cmd.getName().equalsIgnoreCase("unrage")) {
			// /unrage either stops a running sequence or, when none is running, lifts the ban on
			// LastBanned.
			boolean isconsole = false;
			if (!(sc instanceof Player)) {
				isconsole = true;
			}
			// The target may only stop their own sequence with rageban.unbanself; everyone else
			// falls through to the restore below.
			if (gettingBanned != null) {
				if (sc.getName().equalsIgnoreCase(gettingBanned)) {
					if (!sc.hasPermission("rageban.unbanself")) {
						sc.sendMessage(ChatColor.RED
								+ "You can't un-RageBan yourself! Ask an admin to do that.");
						return (true);
					}
				}
			} else {
				// LastBanned is not cleared, so repeating /unrage sets the same player's ban flag
				// to false again.
				if (LastBanned != null) {
					LastBanned.setBanned(false);
					sc.sendMessage(LastBanned.getDisplayName()
							+ " has been unbanned.");
				} else {
					sc.sendMessage("Nobody has been banned.");
				}
			}
			// Cancels both tasks before restoring so neither the teleport loop nor the ban can run
			// afterwards.
			if (isBanning) {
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
				// Clears any storm in the target's current world, as the ban task does.
				target.getWorld().setStorm(false);
				isBanning = false;
				gettingBanned = null;
				for (Player onplayer : Bukkit.getOnlinePlayers()) {
					if (!isconsole) {
						onplayer.sendMessage(ChatColor.RED
								+ UnBanString.replaceAll("<target>",
										target.getDisplayName()).replaceAll(
										"<player>", ChatColor.RED + sc.getName()));
					} else {
						onplayer.sendMessage(ChatColor.RED
								+ UnBanString.replaceAll("<target>",
										target.getDisplayName()).replaceAll(
										"<player>", ChatColor.RED + "The Server"));
					}
				}
				return (true);
			} else {
				return (true);
			}
		} else if (cmd.getName().equalsIgnoreCase("ragecfg")) {
			// With no arguments, lists the options; with one, describes it or runs save/reload;
			// with more, sets it.
			if (args.length == 0) {
				showOptions(sc);
				return (false);
			} else if (args.length == 1) {
				return (showConfig(sc, args[0].trim()));
			} else if (args.length >= 2) {
				// Joins every argument after the option name with spaces, so multi-word strings
				// and "54X 64Y 74Z" survive as one value.
				String setting = "";
				for (int i = 0; i < args.length; i++) {
					if (i != 0) {
						setting = setting + args[i] + " ";
					}
				}
				return (doConfig(sc, args[0].trim(), setting.trim()));
			}
		} else if (cmd.getName().equalsIgnoreCase("annoy")) {

			// Time is in ticks: two arguments default to 6000 ticks (5 minutes). A third argument
			// ending in m is minutes times 1200, ending in s or bare is seconds times 20, e.g.
			// "2m" gives 2400 and "30" gives 600.
			int time = 0;
			// Optional fourth argument passed through to the annoy method unchanged; empty when
			// absent.
			String extraargument = args.length == 4 ? args[3] : "";
			if (args.length == 2) {
				time = 6000;
			} else if (args.length == 3 || args.length == 4) {
				try {
					if (args[2].toLowerCase().endsWith("m")) {
						time = Integer.parseInt(args[2]
								.toLowerCase().replace("m", "")) * 1200;
					} else if (args[2].toLowerCase().endsWith("s")) {
						time = Integer.parseInt(args[2]
								.toLowerCase().replace("s", "")) * 20;
					} else {
						time = Integer.parseInt(args[2]) * 20;
					}
				} catch (NumberFormatException e) {
					sc.sendMessage(ChatColor.RED + "Unable to parse time.");
					return (false);
				}
				// Accepted range is 300..18000 ticks, i.e. 15 seconds to 15 minutes.
				if (time > 18000) {
					sc.sendMessage("Time was too large. Must be between 15 seconds and 15 minutes (900s).");
					return (false);
				} else if (time < 300) {
					sc.sendMessage("Time was too small. Must be between 15 seconds and 15 minutes (900s).");
					return (false);
				}

			} else if (args.length == 1) {
				if (args[0].equalsIgnoreCase("help")) {
					showAnnoyOptions(sc, 1);
					return (false);
				} else {
					return (false);
				}
			} else if (args.length == 0) {
				showAnnoyOptions(sc, 0);
				return (false);
			} else {
				sc.sendMessage("You have entered an incorrect amount of arguments.");
				return (false);
			}
			// Arguments are player, method name, then optional time and extra; the reply echoes
			// the typed time or "5m" for the default.
			Player antarget = Bukkit.getServer().getPlayer(args[0]);
			if (antarget != null) {
				if (annoyer.AnnoyPlayer(antarget, time, args[1],
						extraargument)) {
					sc.sendMessage("Annoying " + antarget.getDisplayName()
							+ " for " + (args.length > 2 ? args[2].toLowerCase() : "5m"));
					// Marked only when AnnoyPlayer reports that the method name was recognised.
					PlayerAnnoyList.put(antarget.getName(), true);
					return (true);
				} else {
					sc.sendMessage("Cannot find that method.");
					return (true);
				}
			} else {
				sc.sendMessage(ChatColor.RED + args[0]
						+ " is not currently online.");
				return (false);
			}
		} else if (cmd.getName().equalsIgnoreCase("unannoy")) {
			if (args.length != 1) {
				sc.sendMessage("Incorrect number of arguments.");
				return (false);
			} else {
				Player player = Bukkit.getPlayer(args[0]);
				if (player != null) {
					try {
						// A name never annoyed maps to null, whose unboxing throws
						// NullPointerException; the catch turns that into the same "not being
						// annoyed" reply.
						if (!PlayerAnnoyList.get(player.getName())) {
							sc
							.sendMessage(player.getName()
									+ " is not being annoyed.");
							return (true);
						}
					} catch (NullPointerException e) {
						sc
						.sendMessage(player.getName()
								+ " is not being annoyed.");
						return (true);
					}
					sc.sendMessage(player.getName() + " has been un-annoyed.");
					// This path reaches the final return false, so Bukkit also shows the command's
					// usage after the reply.
					annoyer.UnAnnoyPlayer(player);
				} else {
					sc.sendMessage(args[0] + " is not currently online.");
					return (false);
				}
			}
		}
		return (false);
	}
}
