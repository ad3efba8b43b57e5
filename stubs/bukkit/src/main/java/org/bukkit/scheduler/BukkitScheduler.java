// Stand-in for Bukkit (not the real API): runs plugin tasks as the server's ticks go by. Task ids
// start at 1, so 0 is never a task.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private static class Task {
		final Runnable runnable;
		long due;
		final long period;

		Task(Runnable runnable, long due, long period) {
			this.runnable = runnable;
			this.due = due;
			this.period = period;
		}
	}

	private final Server server;
	private final Map<Integer, Task> tasks = new TreeMap<Integer, Task>();
	private int nextId = 1;
	private long currentTick = 0;

	public BukkitScheduler(Server server) {
		this.server = server;
	}

	private int schedule(Runnable runnable, long delay, long period) {
		tasks.put(nextId, new Task(runnable, currentTick + Math.max(1, delay), period));
		return nextId++;
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return schedule(task, delay, 0);
	}

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(task, delay, Math.max(1, period));
	}

	public void cancelTask(int taskId) {
		tasks.remove(taskId);
	}

	/** One tick: runs each task that is due and not cancelled by a task before it. */
	public void tick() {
		currentTick++;
		for (Integer id : new ArrayList<Integer>(tasks.keySet())) {
			Task task = tasks.get(id);
			if (task == null || task.due > currentTick)
				continue;
			if (task.period > 0)
				task.due += task.period;
			else
				tasks.remove(id);
			try {
				task.runnable.run();
			} catch (RuntimeException e) {
				server.report(e);
			}
		}
	}
}
