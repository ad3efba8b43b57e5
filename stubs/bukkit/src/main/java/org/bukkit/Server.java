// Stand-in for a Bukkit server (not a real one): it does the host's part for plugin jars and no
// more. main loads the jars named on its command line through their plugin.yml, enables them and
// runs 20 ticks a second, taking console lines from standard input; tests drive the same class
// from code. What players are shown, every effect in the world and the log are printed as lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final boolean echo;
	private final List<String> output = Collections.synchronizedList(new ArrayList<String>());
	private final Logger logger;
	private final World world;
	private final BukkitScheduler scheduler;
	private final PluginManager pluginManager;
	private final Map<String, Player> players = new ConcurrentHashMap<String, Player>();
	private final Set<String> banned = ConcurrentHashMap.newKeySet();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			print("to CONSOLE: " + message);
		}

		public String getName() {
			return "CONSOLE";
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	/** Plugins keep their data in folder/plugins/NAME. With echo, each line is also printed to standard output. */
	public Server(File folder, boolean echo) {
		this.echo = echo;
		logger = createLogger("");
		world = new World(this);
		scheduler = new BukkitScheduler(this);
		pluginManager = new PluginManager(this, new File(folder, "plugins"));
		// Each new Server replaces the static one, while Bukkit's setServer throws once a server
		// is set.
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), true);
		for (String jar : args)
			server.getPluginManager().loadPlugin(new File(jar));
		server.getPluginManager().enablePlugins();
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line = in.readLine(); line != null; line = in.readLine())
					lines.add(line);
			} catch (IOException e) {
				server.report(e);
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		for (long next = System.nanoTime();; next += 50_000_000L) {
			for (String line = lines.poll(); line != null; line = lines.poll()) {
				if (line.trim().equals("stop")) {
					server.stop();
					System.exit(0);
				}
				server.line(line);
			}
			server.tick(1);
			Thread.sleep(Math.max(0, (next + 50_000_000L - System.nanoTime()) / 1_000_000L));
		}
	}

	public Logger createLogger(String prefix) {
		Logger created = Logger.getAnonymousLogger();
		created.setUseParentHandlers(false);
		created.addHandler(new Handler() {
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] " + prefix + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		return created;
	}

	/** Prints a line without its colour codes and keeps it in the output. */
	public void print(String line) {
		line = line.replaceAll("\u00a7.", "");
		output.add(line);
		if (echo)
			System.out.println(line);
	}

	public List<String> getOutput() {
		return output;
	}

	public void report(Throwable e) {
		StackTraceElement[] trace = e.getStackTrace();
		logger.severe(e + (trace.length > 0 ? " at " + trace[0] : ""));
	}

	public Logger getLogger() {
		return logger;
	}

	public World getWorld() {
		return world;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Player getPlayer(String name) {
		// Matches only the whole name, ignoring case, and gives null for an offline player, while
		// Bukkit's getPlayer also finds a player by the start of the name.
		Player player = players.get(name.toLowerCase());
		return player != null && player.isOnline() ? player : null;
	}

	public Collection<Player> getOnlinePlayers() {
		List<Player> online = new ArrayList<Player>();
		for (Player player : players.values())
			if (player.isOnline())
				online.add(player);
		return online;
	}

	public boolean isBanned(String name) {
		return banned.contains(name.toLowerCase());
	}

	public void setBanned(String name, boolean ban) {
		if (ban)
			banned.add(name.toLowerCase());
		else
			banned.remove(name.toLowerCase());
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			scheduler.tick();
			flush();
		}
	}

	private void flush() {
		for (Player player : players.values())
			player.flushBlockChanges();
	}

	public void stop() {
		pluginManager.disablePlugins();
	}

	private Player player(String name) {
		return players.computeIfAbsent(name.toLowerCase(), key -> new Player(this, name));
	}

	/**
	 * One console line: join, quit, op or status and a name; a player's name and what the player
	 * does (a /command, break MATERIAL, leftclick, rightclick, move X Y Z, tp X Y Z, attack NAME
	 * DAMAGE, food LEVEL, or else a chat line); or a command run as the console.
	 */
	public void line(String line) {
		String[] words = line.trim().split("\\s+");
		String rest = line.trim().substring(words[0].length()).trim();
		Player player = getPlayer(words[0]);
		try {
			switch (words.length == 2 ? words[0] : "") {
			case "join":
				join(words[1]);
				break;
			case "quit":
				player(words[1]).setOnline(false);
				print(words[1] + " left the game");
				break;
			case "op":
				player(words[1]).setOp(true);
				print(words[1] + " is now an op");
				break;
			case "status":
				print(player(words[1]).status());
				break;
			default:
				if (player != null && !rest.isEmpty())
					act(player, words, rest);
				else if (!words[0].isEmpty())
					dispatch(console, line.trim());
			}
		} catch (RuntimeException e) {
			print("Cannot do that: " + e);
		}
		flush();
	}

	private void join(String name) {
		if (isBanned(name)) {
			print(name + " is banned and cannot join");
			return;
		}
		Player player = player(name);
		player.setOnline(true);
		print(name + " joined the game");
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	private boolean fire(Event event) {
		pluginManager.callEvent(event);
		if (event.isCancelled())
			print(event.getClass().getSimpleName() + " cancelled");
		return !event.isCancelled();
	}

	private void act(Player player, String[] words, String rest) {
		switch (words[1]) {
		case "break":
			Block block = player.getLocation().add(0, -1, 0).getBlock();
			block.setType(Material.valueOf(words[2].toUpperCase()));
			if (fire(new BlockBreakEvent(block, player)))
				block.setType(Material.AIR);
			break;
		case "leftclick":
		case "rightclick":
			fire(new PlayerInteractEvent(player, words[1].equals("leftclick") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK));
			break;
		case "move":
			if (!player.move(at(words)))
				print("PlayerMoveEvent cancelled");
			break;
		case "tp":
			player.teleport(at(words));
			break;
		case "attack":
			Player victim = getPlayer(words[2]);
			EntityDamageByEntityEvent attack = new EntityDamageByEntityEvent(player, Double.parseDouble(words[3]));
			if (fire(attack))
				victim.damage(attack.getDamage());
			break;
		case "food":
			FoodLevelChangeEvent food = new FoodLevelChangeEvent(player, Integer.parseInt(words[2]));
			if (fire(food))
				player.setFoodLevel(food.getFoodLevel());
			break;
		default:
			if (!rest.startsWith("/"))
				player.chat(rest);
			else if (fire(new PlayerCommandPreprocessEvent(player, rest)))
				dispatch(player, rest.substring(1));
		}
	}

	private Location at(String[] words) {
		return new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
	}

	/** Runs a command line (without its slash) for the plugin that names the command. */
	public void dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split("\\s+");
		String label = words[0].toLowerCase();
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			// Only a command's own name is looked up and no permission from plugin.yml is tested
			// here, while Bukkit also resolves aliases and checks that permission before onCommand
			// runs.
			Map<String, Object> settings = plugin.getDescription().getCommands().get(label);
			if (settings == null || !plugin.isEnabled())
				continue;
			// A command with no usage in plugin.yml answers a false return with the text null
			// here, while Bukkit sends nothing.
			String usage = String.valueOf(settings.get("usage")).replace("<command>", label);
			try {
				if (!plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length)))
					sender.sendMessage(usage);
			} catch (RuntimeException e) {
				sender.sendMessage("An internal error occurred while attempting to perform this command");
				report(e);
			}
			return;
		}
		sender.sendMessage("Unknown command.");
	}
}
