/*
 * Bukkit listener registered by RageBan.onEnable: it writes each player command to the server log
 * and slows each player who joins for one minute.
 */
package com.github.DalnoVik.RageBan;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PlayerEventListener implements Listener{
	
	/**
	 * HIGHEST runs after other handlers, and without ignoreCancelled it also logs commands that an
	 * earlier handler cancelled.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event){
		Bukkit.getLogger().info(event.getPlayer().getDisplayName() + ": " + event.getMessage());
	}
	
	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerJoin(PlayerJoinEvent event){
		// 1200 ticks is 60 seconds at 20 ticks per second, and true forces this effect over any
		// existing slowness.
		event.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 1200, 100), true);
	}
}
