/*
 * Runs a timed, public punishment of one online player. /rageban confuses every online player,
 * then poisons, burns and repeatedly teleports the target around the world spawn until a delayed
 * task bans and kicks them. Any other command routed here ends the punishment early and restores
 * the target. State for the single active ban lives in instance fields shared by the command
 * handler, three scheduled tasks and onDisable. isBanning blocks a second ban and decides whether
 * the delayed ban still fires, and the stored task ids let later code cancel the scheduled work.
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
	 * Set from the moment a ban starts until it is carried out or undone; a second /rageban is
	 * refused while it is true.
	 */
	private boolean isBanning = false;
	private Player target = null;
	private String gettingBanned = null;
	private int repeattpid = 0;
	private int canceltpid = 0;
	/**
	 * oldhealth, oldgamemode and oldloc capture the target before the punishment so each exit path
	 * can put them back.
	 */
	private int oldhealth = 0;
	private GameMode oldgamemode = null;
	private Location oldloc = null;
	private Random rand = new Random();
	
	public void onEnable(){
		getLogger().info("RageBan has been enabled.");
	}
	public void onDisable(){
		Bukkit.getScheduler().cancelTask(repeattpid);
		// A ban cut short by the disable gives the target back as /unrage does, without the ban.
		if(isBanning){
			target.removePotionEffect(PotionEffectType.CONFUSION);
			target.removePotionEffect(PotionEffectType.POISON);
			target.setHealth(oldhealth);
			target.setGameMode(oldgamemode);
			target.setFireTicks(0);
			target.teleport(oldloc);
		}
		isBanning = false;
		getLogger().info("RageBan has been disabled.");
	}
	/**
	 * Shifts each block coordinate by a random whole number from -4 to 4: nextInt(9) gives 0..8,
	 * so 4-8 = -4 and 4-0 = 4. It changes and returns the Location it is given, so callers pass a
	 * clone.
	 */
	private Location tenAway(Location loc){
		int x = 4 - rand.nextInt(9);
		int y = 4 - rand.nextInt(9);
		int z = 4 - rand.nextInt(9);
		
		loc.setX(loc.getBlockX() + x);
		loc.setZ(loc.getBlockZ() + z);
		loc.setY(loc.getBlockY() + y);

		return loc;
		
	}
	public boolean onCommand(CommandSender sendercmd, Command cmd, String commandLabel, final String[] args) {
		if(cmd.getName().equalsIgnoreCase("rageban")){
			if(!(sendercmd instanceof Player)){
				getLogger().warning("You can only RageBan someone while playing the game.");
				return false;
			}
			final Player sender = (Player)sendercmd;
			if(isBanning){
				sender.sendMessage(ChatColor.RED + "A player is already currently getting banned.");
				return false;
			}
			if(args.length > 1){
				sender.sendMessage(ChatColor.RED + "You have entered too many arguments.");
				return false;
			}
			else if(args.length < 1){
				sender.sendMessage(ChatColor.RED + "You have entered too few arguments.");
				return false;
			}
			target = Bukkit.getServer().getPlayer(args[0]);
			if(target == null){
				sender.sendMessage(args[0] + " is not currently online.");
				return false;
			}
			// Set before any task is scheduled, so another /rageban during this one is refused at
			// the check above.
			isBanning=true;
			PotionEffect confusionEffect = new PotionEffect(PotionEffectType.CONFUSION, 100000, 1);
			for(Player onplayer : Bukkit.getOnlinePlayers()){
				onplayer.sendMessage(ChatColor.RED + sender.getName() + ChatColor.RESET + " is summoning his mighty powers to ban " + ChatColor.RED + target.getDisplayName() + "!");
				onplayer.addPotionEffect(confusionEffect);
			}
				sender.sendMessage("Use /unrage");
				sender.sendMessage("to unban the player. Once they have been permanently banned, use /pardon");
				target.sendMessage(ChatColor.GOLD + "You've got 15 seconds to convince the admins to type in /unrage to stop you getting banned.");
			// After 301 ticks, one tick after the ban task's delay, confusion is removed from
			// every online player whose display name differs from the target's.
			getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				@Override
				public void run(){
					for(Player onplayer : Bukkit.getOnlinePlayers()){
						if(!onplayer.getDisplayName().equalsIgnoreCase(target.getDisplayName()))
							onplayer.removePotionEffect(PotionEffectType.CONFUSION);
					}
				}
				}, 301L);
			PotionEffect poisonEffect = new PotionEffect(PotionEffectType.POISON, 100000, 50);
			target.addPotionEffect(poisonEffect);
			target.setFireTicks(100000);
			gettingBanned = target.getDisplayName();
			// Captured before the game mode switch and the teleports below change these values.
			oldhealth = target.getHealth();
			oldgamemode = target.getGameMode();
			target.setGameMode(GameMode.SURVIVAL);
			oldloc = target.getLocation();
			final World targetworld = target.getWorld();
			// Centre of the teleport area is the world spawn raised 20 blocks; it is final so the
			// repeating task can reuse it on every run.
			final Location spawnloc = targetworld.getSpawnLocation().add(0, 20, 0);
			// Every 10 ticks, starting after 10, the target is healed to 20 and their fall
			// distance is cleared before each teleport.
			repeattpid = getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
				@Override
				public void run(){
					Location newloc;
					// retry while both checked blocks are solid; add moves newloc 2 blocks along z
					// only when the first block is solid
					do{
						newloc = tenAway(spawnloc.clone());
					}while(!targetworld.getBlockAt(newloc).isEmpty() && !targetworld.getBlockAt(newloc.add(0, 0, 2)).isEmpty());
					target.setHealth(20);
					target.setFallDistance(0.0F);
					target.teleport(newloc);
					targetworld.strikeLightningEffect(newloc);
					target.playEffect(newloc, Effect.GHAST_SHRIEK, 0);
					targetworld.playEffect(newloc, Effect.MOBSPAWNER_FLAMES, 10, 3);
					// Looks the player up again by the typed name; if they have left, the task
					// cancels itself.
					if(Bukkit.getServer().getPlayer(args[0]) == null)
						Bukkit.getScheduler().cancelTask(repeattpid);
				}
				}
				, 10L, 10L);
			// After 200 ticks the repeating teleports stop. The ban only happens if isBanning is
			// still true, which /unrage clears.
			canceltpid = getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				@Override
				public void run(){
					Bukkit.getScheduler().cancelTask(repeattpid);
					if(isBanning){
						target.sendMessage("You have failed to persuade the Gods to unban you. Goodbye.");
						target.removePotionEffect(PotionEffectType.CONFUSION);
						target.removePotionEffect(PotionEffectType.POISON);
						target.setHealth(oldhealth);
						target.setGameMode(oldgamemode);
						target.setFireTicks(0);
						target.teleport(oldloc);
						target.setBanned(true);
						target.kickPlayer("You have failed to persuade the Gods to unban you. Goodbye.");
						isBanning = false;
						gettingBanned = "";	
					}
					}
				}, 200L);
		}
		else{
			// Any command name other than rageban reaches this branch.
			if(!(sendercmd instanceof Player)){
				getLogger().warning("You can only un-RageBan someone while playing the game.");
				return false;
			}
			Player sender = (Player)sendercmd;
			if(isBanning){
				for(Player onplayer : Bukkit.getOnlinePlayers()){
				onplayer.sendMessage(ChatColor.RED + sender.getName() + ChatColor.RESET + " has chosen to unban " +  ChatColor.RED + gettingBanned + "!");
				}
				// Both tasks are cancelled before the restore so neither more teleports nor the
				// delayed ban run afterwards.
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
				isBanning = false;
				gettingBanned = "";	
				return true;
			}
		}
		// Reached after a ban has started, and by the unrage branch when no ban is running.
		return true;
		}
}
