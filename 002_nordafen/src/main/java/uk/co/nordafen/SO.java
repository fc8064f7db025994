/*
 * Runs the /so command, which lets players record who referred them to the server. A referrer's
 * two-word add stores their host name and marks the named player as awaiting approval under the
 * referrer's name. That player's confirm then checks that the two stored host names differ, marks
 * the player as referred and raises the referrer's counts under so.count. All state lives in the
 * one FileConfiguration held in cfg and is written by saveConfig. The top subcommand lists
 * so.count entries once the so.added flag is set, and reset clears both.
 */
package uk.co.nordafen;

import java.io.File;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SO extends JavaPlugin {

	public void onEnable() {
		// Replaces the copy loaded when the object was built with the plugin's own configuration
		// object, which is the one saveConfig writes, so later cfg.set calls reach disk.
		cfg = this.getConfig();

	}

	public void onDisable() {
		this.getLogger().info("SuggestOthers Sucessfully Disabled!");
	}

	private File file = new File("plugins/SuggestOthers", "config.yml");
	/**
	 * Field initialisers run at construction, before onEnable, so this copy is only used until
	 * onEnable swaps it.
	 */
	private FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
	public boolean onCommand(CommandSender sender, Command command,
			String commandLabel, String[] args) {
		// Non-players get a message and fall through to return true at the end.
		if (sender instanceof Player) {
			if (commandLabel.equalsIgnoreCase("so")) {
				Player theplayer = (Player) sender;
				String name = theplayer.getName();

				
				// No Arguments :////
				if (args.length == 0) {
					theplayer.sendMessage(ChatColor.BLUE
							+ "Not Enough arguments, correct usage is");
					theplayer.sendMessage(ChatColor.GOLD + "/so help");
					return true;

				}
				// Some arguments been used! \\\\
				// ADDING A PLAYER //
				if (args.length == 2) {
					if (args[0].equalsIgnoreCase("add")
							&& theplayer.hasPermission("suggestothers.add")) {

						// getPlayerExact returns null when no online player has exactly this name.
						Player dude = Bukkit.getPlayerExact(args[1]);
						if (dude == null) {
							sender.sendMessage(ChatColor.GOLD + args[1]
									+ " isn't online");
							return true;
						} if (dude == theplayer) {
							sender.sendMessage(ChatColor.GOLD + "Sorry dude, you cant refer yourself.");
							return true;
						}
						String ip = theplayer.getPlayer().getAddress()
								.getHostName();
						// The referrer's host name is stored before the referred check, so a
						// refused add still records it for the later comparison in confirm.
						cfg.set("so." + name + ".ip", ip);
						saveConfig();
						// Keys use args[1] exactly as typed, so a differently cased name maps to a
						// separate entry.
						if (cfg.contains("so." + args[1] + ".playeroccupied")) {
							sender.sendMessage(ChatColor.GOLD + "Sorry, "
									+ args[1] + " has already been referred");
							return true;
						} else {
							// Value 1 marks the referral as pending; a confirm sets it to 0.
							cfg.set("so." + args[1]
									+ ".awaitingplayerapproval." + name, 1);
							sender.sendMessage(ChatColor.GOLD
									+ "A message has been sent to " + args[1]
									+ " asking them to confirm your referral");
							saveConfig();
							Bukkit.getServer()
									.getPlayerExact(args[1])
									.sendMessage(
											ChatColor.GOLD
													+ name
													+ " has said that you told them about this server!");
							Bukkit.getServer()
							.getPlayerExact(args[1])
							.sendMessage(
									ChatColor.GOLD
											+ "If this is correct please type "
											+ ChatColor.BLUE + "/so confirm "
											+ name);

							saveConfig();

							return true;
						}

					}// CONFIRMING A PLAYER //
					else {
						if (args[0].equalsIgnoreCase("confirm")
								&& theplayer.hasPermission("suggestothers.confirm")) {
							// The pending entry sits under the confirmer's own name, keyed by the
							// referrer.
							if (cfg.contains("so." + name
									+ ".awaitingplayerapproval." + args[1])) {
								// The only value this class writes here is 100, so a confirmed
								// player fails the y == 1 test below and gets the
								// already-confirmed reply.
								if (cfg.contains("so." + name
										+ ".playeroccupied")) {
									double y = cfg.getDouble("so." + name
											+ ".playeroccupied");
									double x = cfg.getDouble("so.count" + args[1]);
									if (y == 1) {
										String ip = theplayer.getPlayer().getAddress()
												.getHostName();
										cfg.set("so." + name + ".ip", ip);
										saveConfig();
										String yourip = cfg.getString("so."+name+".ip");
										String thereip = cfg.getString("so."+args[1]+".ip");
										// Both host names are set by this point (the referrer's by
										// add, this player's just above), so equal names refuse
										// the confirm before any counter changes.
										if(yourip.equals(thereip)) {
											sender.sendMessage(ChatColor.GOLD + "Sorry, your ip seems to be the same as " + args[1] + " unfortunately you cannot add players with the same ip");
											return true;
										}
										cfg.set("so." + name + ".playeroccupied", 100);
										cfg.set("so." + args[1] + ".count", x+1.0);
										cfg.set("so.count." + args[1], x+1.0);
										cfg.set("so.count." + args[1], 1);
										cfg.set("so.added", 1);

										
										// Set to 0 rather than removed, so the pending key still
										// exists and a repeat confirm reaches the value check and
										// is refused.
										cfg.set("so." + name + "."
												+ "awaitingplayerapproval."
												+ args[1], 0);
										sender.sendMessage(ChatColor.GOLD
												+ "Congratulations, " + name
												+ " you have confimed your referral");
										// Only players holding suggestothers.alert receive this
										// broadcast.
										Bukkit.broadcast(ChatColor.BLUE + "[SuggestOthers] " + ChatColor.GOLD + args[1] + " has referred a player!", "suggestothers.alert");
										saveConfig();
										return true;
									} else {
										sender.sendMessage(ChatColor.GOLD
												+ "Wait a minute, " + name
												+ " you have already confimed your referral");
										return true;
									}

								} else {
									// A new user confirming their first referral
									String ip = theplayer.getPlayer().getAddress()
											.getHostName();
									cfg.set("so." + name + ".ip", ip);
									saveConfig();
									String yourip = cfg.getString("so."+name+".ip");
									String thereip = cfg.getString("so."+args[1]+".ip");
							if(yourip.equals(thereip)) {
								sender.sendMessage(ChatColor.GOLD + "Sorry, your ip seems to be the same as " + args[1] + " unfortunately you cannot add players with the same ip");
								return true;
							}
							
							// Reads 1 right after add and 0 after a confirm.
							double y = cfg
									.getDouble("so."
											+ name
											+ ".awaitingplayerapproval."
											+ args[1]);
							if (y == 1) {
								// Writing this key makes a later add naming this player stop at
								// the playeroccupied check.
								cfg.set("so." + name + ".playeroccupied", 100);
								// getInt yields 0 for an absent key, so a first confirmation
								// stores 1; a referrer with 2 recorded confirmations goes to 3.
								cfg.set("so." + args[1] + ".count", cfg.getInt("so." + args[1] + ".count") + 1);
								cfg.set("so.count." + args[1], cfg.getInt("so.count." + args[1]) + 1);
								// This flag is what top checks before listing anything.
								cfg.set("so.added", 1);
								
								cfg.set("so." + name + "."
										+ "awaitingplayerapproval." + args[1],
										0);
								sender.sendMessage(ChatColor.GOLD
										+ "Congratulations, " + name
										+ " you have confimed your referral");
								// The referrer may have logged off since running add, so the
								// lookup can return null.
								Player referrer = Bukkit.getServer()
										.getPlayerExact(args[1]);
								if (referrer != null) {
									referrer.sendMessage(
											ChatColor.GOLD + name
													+ " has confirmed!");
								}

								Bukkit.broadcast(ChatColor.BLUE + "[SuggestOthers] " + ChatColor.GOLD + args[1] + " has referred a player!", "suggestothers.alert");
								saveConfig();
								return true;
							} else {
								sender.sendMessage(ChatColor.GOLD
										+ "Wait a minute, " + name
										+ " you have already confimed your referral");
								return true;
							}

						}
			// they don't exist in your saved list! AKA They didn't get you here :S

						} else {
							// No pending entry exists for this pair, meaning args[1] never ran add
							// naming this player.
							sender.sendMessage(ChatColor.GOLD
									+ "Hmm, it seems " + args[1]
									+ " didn't refer you,");
							sender.sendMessage(ChatColor.GOLD
									+ "if they did tell them to do "
									+ ChatColor.BLUE + "/so add <playername>");
							return true;
						}
						
					}
					}
				}
				// Reached with one argument, or with two when the branch above did not return, as
				// for a two-word add without permission.
				if (args[0].equalsIgnoreCase("add")) {
					theplayer.sendMessage(ChatColor.BLUE
							+ "Not Enough arguments, correct usage is");
					theplayer.sendMessage(ChatColor.GOLD
							+ "/so add <playername>");
					return true;
				}// help
				else if (args[0].equalsIgnoreCase("help")) {
					sender.sendMessage(ChatColor.GOLD
							+ "---------------------SuggestOthers help---------------");
					theplayer.sendMessage(ChatColor.BLUE + "/so add <playername>" + ChatColor.GOLD + "= Add a player to your new player list");
					theplayer.sendMessage(ChatColor.BLUE + "/so confirm <playername>" + ChatColor.GOLD +" = Confirm a player got you onto the server!");
					theplayer.sendMessage(ChatColor.BLUE + "/so top" + ChatColor.GOLD +" = View players who have gotten other players onto the server");
					theplayer.sendMessage(ChatColor.BLUE + "/so reset" + ChatColor.GOLD +" = Clear the top player list");

					return true;
				} else if (args[0].equalsIgnoreCase("reset")
						&& theplayer.hasPermission("suggestothers.resetcount")) {
					// Only the so.count section is removed; each player's .count and
					// playeroccupied keys stay, so tallies restart from zero while referred
					// players stay referred.
					cfg.set("so.count", null);
					theplayer.sendMessage(ChatColor.GOLD
							+ "SuggestOthers count Reset Successfully!");
					
					cfg.set("so.added", null);
					saveConfig();
					return true;
				} else if (args[0].equalsIgnoreCase("top")
						&& theplayer.hasPermission("suggestothers.viewtop")) {
					sender.sendMessage(ChatColor.GOLD
							+ "---------------------SuggestOthers list---------------");
					// After reset removes so.added, this shows the empty message until the next
					// confirmation sets it again.
					if (cfg.contains("so.added")) {
						
						ConfigurationSection cs = cfg.getConfigurationSection("so.count");
						// Passing false keeps only direct children, giving one entry per referrer
						// name.
						Map<String, Object> values = cs.getValues(false);
						for (String s : values.keySet())  
						{
						    theplayer.sendMessage(ChatColor.GOLD + s + ChatColor.GREEN + " : " + cs.getInt(s));
						}
						
						
						return true;
					} else {
						theplayer.sendMessage(ChatColor.GOLD
								+ "No one has been referred");
						return true;
					}
				}

				// Returning false for an unknown word or missing permission lets Bukkit send the
				// command's usage text.
				return false;

			} else {
				return false;
			}
		} else {
			sender.sendMessage("This command can only be run by a player.");
		}
		return true;

	}
}
