/*
 * Drives the RageBan plugin end to end on a server rooted in a per-test temporary folder, feeding
 * console lines and checking printed text. start enables the plugin on a new server before each
 * test, and run returns only output added since its previous call through the seen cursor; ticks
 * advances game time so the scheduled kick fires. Here rageban and unrage work only from a player,
 * and the kick comes exactly 200 ticks after the command.
 */
package com.github.DalnoVik.RageBan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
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
	@TempDir
	File folder;
	Server server;
	int seen;

	/** A stand-in server with this folder's plugin, loaded through its plugin.yml as the host does. */
	@BeforeEach
	void start() throws Exception {
		// A new server per test on JUnit's fresh directory.
		server = new Server(folder, false);
		// The code source location is where RageBan's classes and plugin.yml were loaded from.
		server.getPluginManager().loadPlugin(new File(RageBan.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		server.getPluginManager().enablePlugins();
		// The new server's output list starts empty.
		seen = 0;
	}

	/** Runs console lines and gives what the server printed since the last call. */
	String run(String... lines) {
		for (String line : lines)
			server.line(line);
		List<String> output = server.getOutput();
		synchronized (output) {
			String printed = String.join("\n", output.subList(seen, output.size()));
			seen = output.size();
			return printed;
		}
	}

	String ticks(int ticks) {
		server.tick(ticks);
		return run();
	}

	@Test
	void enableAndDisableAreLogged() {
		assertTrue(run().contains("[INFO] [RageBan] RageBan has been enabled."));
		server.stop();
		// Stopping the server disables the plugin, which logs it.
		assertTrue(run().contains("[INFO] [RageBan] RageBan has been disabled."));
	}

	@Test
	void ragebanEndsInBanAndKickAfter200TicksWithTheTargetRestored() {
		run("join BOB", "join ANN");
		Player bob = Bukkit.getPlayer("BOB");
		bob.teleport(new Location(bob.getWorld(), 5, 64, 5));
		bob.setGameMode(GameMode.CREATIVE);
		String out = run("ANN /rageban BOB", "status BOB");
		assertTrue(out.contains("to BOB: ANN is summoning his mighty powers to ban BOB!"));
		assertTrue(out.contains("to BOB: You've got 15 seconds to convince the admins"));
		// Health stays at 20, and the target is forced into survival, set on fire and poisoned.
		assertTrue(out.contains("BOB at 5.0 64.0 5.0, health 20.0, SURVIVAL, fire 100000, food 20, effects [CONFUSION 100000 ticks x1, POISON 100000 ticks x50]"));

		out = ticks(10);
		// After 10 ticks BOB is about 20 blocks up from Y 64, within a delta of 4.
		assertEquals(84, bob.getLocation().getY(), 4);
		assertTrue(out.contains("world: lightning effect at " + bob.getLocation()));
		assertTrue(out.contains("BOB is played GHAST_SHRIEK at " + bob.getLocation()));
		// 10 + 189 = 199 ticks pass without a kick; the next tick, the 200th, brings it.
		assertFalse(ticks(189).contains("kicked"));
		out = ticks(1);
		assertTrue(out.contains("BOB was kicked: You have failed to persuade the Gods to unban you. Goodbye."));
		// No ban announcement is sent to the issuer.
		assertFalse(out.contains("has been banned"));
		assertTrue(run("status BOB").contains("BOB at 5.0 64.0 5.0, health 20.0, CREATIVE, fire 0, food 20, effects [], flags [], offline, banned"));
	}

	@Test
	void ragebanRefusals() {
		run("join BOB", "join ANN");
		// The console is refused; the other cases run as ANN.
		assertTrue(run("rageban BOB").contains("[WARNING] [RageBan] You can only RageBan someone while playing the game."));
		assertTrue(run("ANN /rageban").contains("You have entered too few arguments."));
		assertTrue(run("ANN /rageban BOB ANN").contains("You have entered too many arguments."));
		assertTrue(run("ANN /rageban NOBODY").contains("NOBODY is not currently online."));
		run("ANN /rageban BOB");
		assertTrue(run("ANN /rageban BOB").contains("A player is already currently getting banned."));
	}

	@Test
	void unrageStopsTheBanAndRestoresTheTarget() {
		run("join BOB", "join ANN", "ANN /rageban BOB");
		ticks(20);
		// unrage from the console is refused too.
		assertTrue(run("unrage").contains("[WARNING] [RageBan] You can only un-RageBan someone while playing the game."));
		String out = run("ANN /unrage", "status BOB");
		assertTrue(out.contains("to BOB: ANN has chosen to unban BOB!"));
		assertTrue(out.contains("to BOB: You have been unbanned."));
		assertTrue(out.contains("BOB at 0.0 64.0 0.0, health 20.0, SURVIVAL, fire 0, food 20, effects [], flags [], online"));
		assertFalse(ticks(400).contains("kicked"));

		// A new rageban after unrage counts its own 200 ticks from that command: the 20 ticks of
		// the cancelled one do not carry over, so 199 ticks pass and the 200th kicks.
		run("ANN /rageban BOB");
		ticks(20);
		run("ANN /unrage", "ANN /rageban BOB");
		assertFalse(ticks(199).contains("kicked"));
		assertTrue(ticks(1).contains("BOB was kicked"));
	}
}
