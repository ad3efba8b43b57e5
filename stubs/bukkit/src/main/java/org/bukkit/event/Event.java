// Stand-in for Bukkit (not the real API): an event that the server fires at the listeners. Any of
// them may cancel it, and the server then leaves out what the event stands for.
package org.bukkit.event;

public abstract class Event {
	private boolean cancelled = false;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
