/*
 * A Bukkit plugin that keeps a maintenance switch, the "close" key, in the plugin config and
 * enforces it on player join. onEnable binds the config, writes defaults on first run and
 * registers the class as its own event listener. The command handler flips the switch and saves
 * it. When closing with "flushplayers" true, it also schedules a notice and a kick of everyone
 * online. onJoin reads the switch at every join, so a change made by command applies to the next
 * join without a reload.
 */
package uk.co.nordafen;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class EM extends JavaPlugin implements Listener{

	private File file = new File("plugins/Maintenace", "config.yml");
	/**
	 * Only used until onEnable replaces it with getConfig(), so every later read and save acts on
	 * the plugin's own config object.
	 */
	private FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
	
	@Override
	public void onEnable(){
		cfg = this.getConfig();
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		this.getLogger().info("Maintenance Plugin Enabled!");
		// The "version" key marks that defaults were written before; without it, all five keys are
		// set and saved, and stored messages use & as the colour prefix, translated when read.
		if(cfg.contains("version"))
		{
			this.getLogger().info("Configuration found, Useing that as configuration");
		}
		else
		{
			this.getLogger().info("Configuration not found, makeing a new one!");
			String closemessage = "&4[&cMaintenance&4]&e Sorry, this server is currently undergoing maintenance, please check back later!";
			String flushplayermessage = "&4[&cMaintenance&4]&e &9Sorry, &9Server Undergoing maintenace";
			cfg.set("close", false);
			cfg.set("closemessage", closemessage);
			cfg.set("flushplayers", true);
			cfg.set("flushplayermessage", flushplayermessage);
			cfg.set("version", 1);
			saveConfig();
		}
		
		
	}
	@Override
	public void onDisable(){
		this.getLogger().info("Maintenance Plugin Disabled!");
	}
	@Override
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args){
		if(commandLabel.equalsIgnoreCase("Maintenance")){
			
			// Denied senders get a message and a logged warning, and the method returns true.
			if(sender.hasPermission("Maintenance.use")) //requires "Maintenance.use"
			{
				//if they simply type /maintenance 
				if(args.length == 0){ 
					sender.sendMessage(ChatColor.GOLD + "-------------------Maintenance help------------------");
					sender.sendMessage(ChatColor.BLUE + "/Maintenance = " + ChatColor.GOLD + "Show help information");
					sender.sendMessage(ChatColor.RED + "/Maintenance close = " + ChatColor.GOLD + "Disallow all players to connect");
					sender.sendMessage(ChatColor.GREEN + "/Maintenance open = " + ChatColor.GOLD + "Allow all players and ops to connect");
					
					return true;
				}
				//if they type /maintenance + one argument
				else if(args.length == 1){ 
					//if they simply type /maintenance close
					if(args[0].equalsIgnoreCase("close"))
					{
						sender.sendMessage(ChatColor.GOLD + "-------------------Maintenance Alert-----------------");
						cfg.set("close", true);
						saveConfig();
						
						boolean flushplayers = cfg.getBoolean("flushplayers");
						// Read once at command time and kept final so the scheduled task below can
						// use it, which means config edits after this call do not change the kick
						// text.
						final String flushplayermessage = ChatColor.translateAlternateColorCodes('&', cfg.getString("flushplayermessage"));
						if(flushplayers)
						{
							sender.sendMessage(ChatColor.RED + "Server now disconecting all joining and connected players with config message!");
						}
						else
						{
							sender.sendMessage(ChatColor.RED + "Server now disconecting all joining players with config message!");
						}
						// With flushplayers false only the flag changes, and players already
						// online stay connected while onJoin blocks new ones.
						if(flushplayers)
						{
							// Delays are in server ticks; at the nominal 20 ticks per second, 60
							// is about 3 seconds and 120 about 6.
							this.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
								public void run() {
									sender.sendMessage(ChatColor.RED+"Server now disconecting all players!");
								}
			
							}, 60);  
							this.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
								public void run() {
									// Kicks every online player, the command sender included if
									// they are a player.
									for (Player players : Bukkit.getOnlinePlayers()) {
										players.kickPlayer(ChatColor.RED+flushplayermessage);
									}
								}
			
							}, 120);
						}
						return true;
					}
					//if they simply type /maintenance open
					else if(args[0].equalsIgnoreCase("open"))
					{
						sender.sendMessage(ChatColor.GOLD + "-------------------Maintenance Alert-----------------");
						sender.sendMessage(ChatColor.GREEN + "Server now Allowing all joining players!");
						cfg.set("close", false);
						saveConfig();
						
						return true;
					}
				}
				else
				{
					// More than one argument prints this line and then reaches the return false
					// below, as does an unknown single argument, which gets no message at all.
					sender.sendMessage(ChatColor.BLUE + "/Maintenance = " + ChatColor.GOLD + "Use the Maintenance plugin");
				}
			}
			else
			{
				sender.sendMessage(ChatColor.RED + "Sorry, you dont have permission to do that.");
				this.getLogger().warning(sender.getName()+" tried to close the server, but did not have enough permission to do so");
				return true;
			}
			return false;
		}
		return false;
	}
	@EventHandler
	public void onJoin(PlayerJoinEvent event)
	{
		final Player player = event.getPlayer(); //get player information
		// Read on every join so the value saved by the command is always current.
		boolean serverclosed = cfg.getBoolean("close");
		final String kickmessage = ChatColor.translateAlternateColorCodes('&', cfg.getString("closemessage"));
		if(serverclosed)
		{
			//checks if player has "Maintenance.joinclosed" permission to join server
			if(player.hasPermission("Maintenance.joinclosed"))
			{	
				player.sendMessage(ChatColor.GOLD + "-------------------Maintenance Alert-----------------");
				player.sendMessage(ChatColor.RED + "This server is in Maintenace mode! Please make sure you allow players to re-connect when you are done");
			}
			else
			{
				// The kick runs one tick later rather than inside the join event handler itself.
				this.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
					public void run() {
						player.kickPlayer(kickmessage);
					}

				}, 1L);        
				this.getLogger().info(player.getName()+" tried to join, but the server was closed");
			}
		}
	}
}
