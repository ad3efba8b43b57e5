/*
 * Drives the RageBan plugin end to end on a server rooted in a per-test temporary folder, feeding
 * console lines and checking the printed text. Lines are console commands,
 * "join"/"quit"/"status"/"food"/"break"/"move"/"tp"/"attack" controls, or "NAME /command" and
 * "NAME text" to act or chat as a player. start builds a fresh server before each test and enables
 * the given plugins; run returns only output added since its previous call through the shared seen
 * cursor. ticks advances game time for scheduled ban steps, and ticksThenAwait polls for McBans
 * output written off the main thread. Besides the ban flow, tests cover a configurable ban
 * location and annoy flags that act when the player does something.
 */
package com.github.DalnoVik.RageBan;

import com.mcbans.firestar.mcbans.MCBans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RageBanTest {
	/**
	 * A new empty directory per test, so the plugin writes a default config.yml under
	 * plugins/RageBan on enable.
	 */
	@TempDir
	File folder;
	Server server;
	/**
	 * Index of the first output line run has not returned yet; reset with each new server.
	 */
	int seen;

	@BeforeEach
	void start() throws Exception {
		// Only RageBan by default; the McBans test starts a second server with both main classes.
		start(RageBan.class);
	}

	/** A stand-in server with the plugins whose main classes are given, loaded through their plugin.yml as the host does. */
	void start(Class<?>... mains) throws Exception {
		server = new Server(folder, false);
		// Each main class's code source location is the jar or class directory holding its
		// plugin.yml, which the plugin manager reads.
		for (Class<?> main : mains)
			server.getPluginManager().loadPlugin(new File(main.getProtectionDomain().getCodeSource().getLocation().toURI()));
		// Enabling follows all loads, so each plugin is known to the manager when any enables.
		server.getPluginManager().enablePlugins();
		seen = 0;
	}

	/** Runs console lines and gives what the server printed since the last call. */
	String run(String... lines) {
		for (String line : lines)
			server.line(line);
		List<String> output = server.getOutput();
		// The list's monitor keeps subList, join and the size read consistent while the McBans
		// thread may be appending.
		synchronized (output) {
			String printed = String.join("\n", output.subList(seen, output.size()));
			seen = output.size();
			return printed;
		}
	}

	/**
	 * Also returns earlier output that run had not yet returned.
	 */
	String ticks(int ticks) {
		server.tick(ticks);
		return run();
	}

	/** Runs the ticks, then waits for a line that a McBans ban prints from its own thread. */
	String ticksThenAwait(int ticks, String text) throws InterruptedException {
		String out = ticks(ticks);
		// At most 500 polls of 10 ms, about five seconds; the gathered text is returned either way
		// so the following assertion fails rather than hangs.
		for (int i = 0; i < 500 && !out.contains(text); i++) {
			Thread.sleep(10);
			out += run();
		}
		return out;
	}

	@Test
	void enableWritesTheConfigResetsABadTimeAndDisableCancelsTheBan() throws Exception {
		Path config = folder.toPath().resolve("plugins/RageBan/config.yml");
		assertTrue(run().contains("[INFO] [RageBan] Loaded config"));
		assertTrue(Files.readString(config).contains("Time: 15"));
		// 400 ticks exceeds the 300 tick countdown, so no kick after stop shows disabling dropped
		// the ban.
		run("join BOB", "rageban BOB");
		server.stop();
		assertFalse(ticks(400).contains("kicked"));

		// 40 is outside 5 to 25; the new server reads the edited file from the same folder, warns
		// and writes 15 back.
		Files.writeString(config, Files.readString(config).replace("Time: 15", "Time: 40"));
		start();
		assertTrue(run().contains("[WARNING] [RageBan] Not properly configured. RageBan: Ban: Time must be between 5 and 25. Setting to 15."));
		assertTrue(Files.readString(config).contains("Time: 15"));
	}

	@Test
	void ragebanEndsInBanAndKickWithTheTargetRestored() {
		// banlocation takes coordinates in the 54X 74Y 94Z form and sets where the target is sent
		// during the ban.
		run("join BOB", "join ANN", "ragecfg bansay I am sorry", "ragecfg banlocation 54X 74Y 94Z");
		Player bob = Bukkit.getPlayer("BOB");
		bob.teleport(new Location(bob.getWorld(), 5, 64, 5));
		bob.setHealth(12);
		bob.setGameMode(GameMode.CREATIVE);
		String out = run("ANN /rageban BOB", "status ANN", "status BOB");
		assertTrue(out.contains("to BOB: ANN is summoning their mighty powers to ban BOB"));
		assertTrue(out.contains("to BOB: You've got 15 seconds to convince the admins"));
		assertTrue(out.contains("to ANN: <BOB> I am sorry"));
		// No effect besides confusion, since joining applies none here.
		assertTrue(out.contains("ANN at 0.0 64.0 0.0, health 20.0, SURVIVAL, fire 0, food 20, effects [CONFUSION 100000 ticks x1]"));
		assertTrue(out.contains("BOB at 5.0 64.0 5.0, health 12.0, SURVIVAL, fire 100000, food 20, effects [CONFUSION 100000 ticks x1, POISON 100000 ticks x50]"));

		out = ticks(10);
		// Within 10 ticks BOB ends up within 4 blocks of the configured 54, 74, 94 on each axis,
		// and is healed to full.
		assertEquals(54, bob.getLocation().getX(), 4);
		assertEquals(74, bob.getLocation().getY(), 4);
		assertEquals(94, bob.getLocation().getZ(), 4);
		assertEquals(20, bob.getHealth());
		assertTrue(out.contains("world: lightning effect at " + bob.getLocation()));
		assertTrue(out.contains("BOB is played GHAST_SHRIEK at " + bob.getLocation()));
		assertTrue(out.contains("world: MOBSPAWNER_FLAMES at " + bob.getLocation()));

		// 10 + 290 = 300 ticks, the 15 second ban time at 20 ticks per second.
		out = ticks(290);
		assertTrue(out.contains("BOB was kicked: You have failed to persuade the Gods to unban you. Goodbye."));
		assertTrue(out.contains("to ANN: BOB has been banned."));
		// Position, health and creative mode are restored, and fire and poison are gone.
		assertTrue(run("status BOB").contains("BOB at 5.0 64.0 5.0, health 12.0, CREATIVE, fire 0, food 20, effects [], flags [], offline, banned"));
		ticks(1);
		// The issuer's confusion is cleared one tick after the kick.
		assertTrue(run("status ANN").contains("effects []"));
		assertTrue(run("join BOB").contains("BOB is banned and cannot join"));
	}

	@Test
	void ragebanRefusals() {
		run("join BOB");
		String out = run("rageban");
		assertTrue(out.contains("You have entered too few arguments."));
		assertTrue(out.contains("/rageban <player>"));
		assertTrue(run("rageban BOB ANN").contains("You have entered too many arguments."));
		assertTrue(run("rageban NOBODY").contains("NOBODY is not currently online."));
		// A second rageban while one is pending is refused.
		run("rageban BOB");
		assertTrue(run("rageban BOB").contains("A player is already currently getting banned."));
	}

	@Test
	void unrageStopsTheBanAndRestoresTheTarget() {
		assertTrue(run("unrage").contains("Nobody has been banned."));
		run("join BOB", "join ANN", "rageban BOB");
		Player bob = Bukkit.getPlayer("BOB");
		ticks(20);
		// The target cannot lift their own ban.
		assertTrue(run("BOB /unrage").contains("to BOB: You can't un-RageBan yourself! Ask an admin to do that."));
		String out = run("ANN /unrage", "status BOB");
		assertTrue(out.contains("to BOB: You have been unbanned."));
		assertTrue(out.contains("to BOB: ANN has chosen to unban BOB"));
		// BOB is back at the join defaults with no effects and no annoy flags.
		assertTrue(out.contains("BOB at 0.0 64.0 0.0, health 20.0, SURVIVAL, fire 0, food 20, effects [], flags [], online"));
		assertFalse(ticks(400).contains("kicked"));
		assertTrue(bob.isOnline());
	}

	@Test
	void ragecfgSetsSavesAndReloads() throws Exception {
		run("join BOB");
		assertTrue(run("ragecfg").contains("Configurable options: (don't use quotes)"));
		String shown = run("ragecfg bantime");
		assertTrue(shown.contains("Must be between 5 and 25.") && shown.contains("Is currently set to: 15"));
		assertTrue(run("ragecfg banstring <player> smites <target>").contains("has been set to: <player> smites <target>"));
		// "5s" is accepted for the time; save writes the values to config.yml.
		run("ragecfg bantime 5s", "ragecfg bansay Oh no", "ragecfg save");
		String saved = Files.readString(folder.toPath().resolve("plugins/RageBan/config.yml"));
		assertTrue(saved.contains("String: <player> smites <target>") && saved.contains("Time: 5") && saved.contains("Say: Oh no"));

		// reload brings back the saved string; from the console <player> becomes "The Server".
		run("ragecfg banstring nothing", "ragecfg reload");
		String out = run("rageban BOB");
		assertTrue(out.contains("to BOB: The Server smites BOB"));
		assertTrue(out.contains("You've got 5 seconds"));
		assertTrue(out.contains("to BOB: <BOB> Oh no"));
	}

	@Test
	void mcbansBansLocallyOrGloballyOnItsOwnThread() throws Exception {
		start(MCBans.class, RageBan.class);
		assertTrue(run().contains("[INFO] [RageBan] Enabling support for McBans"));
		run("join BOB", "join ANN");
		// With McBans loaded the option is required, only true or false is accepted, and a further
		// word is refused.
		assertTrue(run("rageban BOB").contains("You have entered too few arguments."));
		assertTrue(run("rageban BOB maybe").contains("Option 'maybe' not recognised. Please use 'true' or 'false'."));
		assertTrue(run("rageban BOB true extra").contains("You have entered too many arguments."));
		run("rageban BOB true");
		// McBans issues the ban from its own thread, so the kick and log line are awaited.
		String out = ticksThenAwait(300, "ban of BOB");
		assertTrue(out.contains("BOB was kicked: RageBanned by CONSOLE"));
		assertTrue(out.contains("[INFO] [mcbans] Global ban of BOB issued by [RageBan]: RageBanned by CONSOLE"));
		assertTrue(run("status BOB").contains("offline, banned"));

		run("rageban ANN false");
		out = ticksThenAwait(300, "ban of ANN");
		assertTrue(out.contains("ANN was kicked: RageBanned by CONSOLE"));
		assertTrue(out.contains("[INFO] [mcbans] Local ban of ANN issued by [RageBan]: RageBanned by CONSOLE"));
		assertTrue(run("status ANN").contains("offline, banned"));

		// CAT quits before the countdown ends, yet the global ban still goes through and blocks
		// rejoining.
		run("join CAT", "rageban CAT true", "quit CAT");
		assertTrue(ticksThenAwait(300, "ban of CAT").contains("[INFO] [mcbans] Global ban of CAT issued by [RageBan]: RageBanned by CONSOLE"));
		assertTrue(run("join CAT").contains("CAT is banned and cannot join"));
	}

	@Test
	void unrageAfterABanHasGoneThroughLiftsIt() {
		run("join BOB", "rageban BOB");
		// The ban has gone through by the time unrage is called.
		ticks(300);
		assertTrue(run("unrage").contains("to CONSOLE: BOB has been unbanned."));
		assertTrue(run("join BOB").contains("BOB joined the game"));
	}

	@Test
	void annoyFlagsActThroughTheListener() {
		// BOB starts at food 10 so the hunger change below has room either way.
		run("join BOB", "join ANN", "BOB food 10");
		// Sets nine flags on BOB and degradeblock on ANN; with no time given each lasts 5m.
		String out = run("annoy BOB degradeore", "annoy BOB hungerreversed", "annoy BOB fightingreversed", "annoy BOB reversetp", "annoy BOB blockdeath",
				"annoy BOB fakewall", "annoy BOB trap", "annoy BOB reversedchat", "annoy BOB notify", "annoy ANN degradeblock");
		assertTrue(out.contains("to CONSOLE: Annoying BOB for 5m") && out.contains("to CONSOLE: Annoying ANN for 5m"));
		// Breaking diamond ore as BOB shows a message and 2250 fake diamond ore blocks, breaking
		// stone only gives the block-break notice, and ANN's broken ore shows fake dirt instead.
		out = run("BOB break DIAMOND_ORE", "BOB break STONE", "ANN break DIAMOND_ORE");
		assertTrue(out.contains("to BOB: You broke a block.\nto BOB: I'm sure you'll need plenty of that!\nBOB is shown 2250 fake DIAMOND_ORE blocks\nto BOB: You broke a block.\nto ANN"));
		assertTrue(out.contains("to ANN: Dirt is so useful for making everything!\nANN is shown 2250 fake DIRT blocks"));

		// Dropping BOB's food from 10 to 9 leaves it at 11, and BOB's attack on ANN is cancelled,
		// ANN keeping 20 health while BOB is at 16.
		out = run("BOB food 9", "BOB attack ANN 6", "BOB leftclick", "status ANN", "status BOB");
		assertTrue(out.contains("EntityDamageByEntityEvent cancelled"));
		// A left click sends a notice, is cancelled, and shows 8 fake diamond ore and 2 fake
		// glowstone blocks.
		assertTrue(out.contains("to BOB: You touched a block.\nPlayerInteractEvent cancelled\nBOB is shown 8 fake DIAMOND_ORE blocks\nBOB is shown 2 fake GLOWSTONE blocks"));
		assertTrue(out.contains("ANN at 0.0 64.0 0.0, health 20.0"));
		// The flags are listed in alphabetical order.
		assertTrue(out.contains("BOB at 0.0 64.0 0.0, health 16.0, SURVIVAL, fire 0, food 11, effects [], flags [BlockDeathMode, DegradeOreMode, FakeWallMode, "
				+ "FightingReversedMode, HungerReversedMode, NotifyMode, ReverseTPMode, ReversedChatMode, TrapMode]"));

		// The move is cancelled, the teleport to 100 70 50 leaves BOB at X 0 and Z 0 with Y 70,
		// and chat reaches ANN reversed.
		out = run("BOB move 3 64 3", "BOB tp 100 70 50", "BOB hello", "status BOB");
		assertTrue(out.contains("PlayerMoveEvent cancelled"));
		assertTrue(out.contains("to ANN: <BOB> olleh"));
		assertTrue(out.contains("BOB at 0.0 70.0 0.0"));
	}

	@Test
	void annoyMethodsThatActAtOnce() {
		run("join BOB", "join ANN");
		Player bob = Bukkit.getPlayer("BOB");
		// smite strikes lightning at BOB's spot, and fakechat shows ANN a chat line from BOB with
		// the given word.
		String out = run("annoy BOB smite", "annoy BOB drowsy 30", "annoy BOB flipscreen 2m", "annoy BOB fakechat 1m Hello", "status BOB");
		assertTrue(out.contains("world: lightning strikes at 0.0 64.0 0.0"));
		assertTrue(out.contains("to BOB: You begin to feel drowsy...\nto CONSOLE: Annoying BOB for 30"));
		assertTrue(out.contains("to BOB: Please turn your screen upside-down.\nto CONSOLE: Annoying BOB for 2m"));
		assertTrue(out.contains("to ANN: <BOB> Hello"));
		// Confusion for 600 ticks and slowness for 2400 ticks, 30 s and 120 s at 20 ticks per
		// second.
		assertTrue(out.contains("effects [CONFUSION 600 ticks x1, SLOW 2400 ticks x20]"));
		assertTrue(run("annoy BOB fall").contains("to BOB: Whoooooooosh! You're on top of the world!"));
		assertEquals(250, bob.getLocation().getY());
		// suffocate with no time is accepted and moves BOB down to Y 2, as fall moved him to Y
		// 250.
		assertTrue(run("annoy BOB suffocate").contains("to BOB: I hate being in blocks, dammit."));
		assertEquals(2, bob.getLocation().getY());
		assertTrue(run("annoy BOB dance").contains("to CONSOLE: Cannot find that method."));
	}

	@Test
	void unannoyClearsEveryFlag() {
		// Two flags on BOB; unannoy clears all of them, so chat arrives unreversed and the flag
		// list is empty.
		run("join BOB", "join ANN", "annoy BOB trap", "annoy BOB reversedchat");
		assertTrue(run("unannoy BOB").contains("BOB has been un-annoyed."));
		String out = run("BOB hello", "status BOB");
		assertTrue(out.contains("to ANN: <BOB> hello"));
		assertTrue(out.contains("flags []"));
		// A player with no flags, a missing name and an offline name each get their own refusal.
		assertTrue(run("unannoy ANN").contains("ANN is not being annoyed."));
		assertTrue(run("unannoy").contains("Incorrect number of arguments."));
		assertTrue(run("unannoy NOBODY").contains("NOBODY is not currently online."));
	}

	@Test
	void annoyRefusalsAndHelp() {
		run("join BOB");
		// Times must lie in 15 to 900 seconds; 16m is 960.
		assertTrue(run("annoy BOB drunk 10s").contains("Time was too small. Must be between 15 seconds and 15 minutes (900s)."));
		assertTrue(run("annoy BOB drunk 16m").contains("Time was too large. Must be between 15 seconds and 15 minutes (900s)."));
		assertTrue(run("annoy BOB drunk soon").contains("Unable to parse time."));
		// fakechat checks its time the same way before the message.
		assertTrue(run("annoy BOB fakechat soon Hello").contains("Unable to parse time."));
		assertTrue(run("annoy NOBODY drunk").contains("NOBODY is not currently online."));
		// fakechat takes a single word of text, so two words are a wrong argument count.
		assertTrue(run("annoy BOB fakechat 1m two words").contains("You have entered an incorrect amount of arguments."));
		String out = run("annoy help");
		assertTrue(out.contains("Annoying options: (page 0"));
		assertTrue(out.contains("/annoy <player> <degradeore|degradeblock|hungerreversed|"));
	}

	@Test
	void ragecfgBanLocation() {
		// BOB stands at 10 70 -20 so "here" has a known position to record.
		run("join BOB", "BOB tp 10 70 -20");
		// From a player "here" stores their own block position as x:y:z.
		assertTrue(run("BOB /ragecfg banlocation here").contains("to BOB: banlocationhas been set to10:70:-20"));
		// The console has no position, so "here" is refused.
		assertTrue(run("ragecfg banlocation here").contains("to CONSOLE: Cannot set 'here' from console."));
		// Coordinates in the X Y Z suffix form are parsed and then shown back by a bare
		// banlocation.
		assertTrue(run("ragecfg banlocation 54X 64Y 74Z").contains("to CONSOLE: banlocation: has been set to 54:64:74"));
		assertTrue(run("ragecfg banlocation").contains("Is currently set to: 54:64:74"));
		// 5AX is not a number followed by X, so parsing fails and the expected format is shown.
		assertTrue(run("ragecfg banlocation 5AX 6Y 7Z").contains("Could not parse location. Must be in the format: 54X 64Y 74Z"));
	}
}
