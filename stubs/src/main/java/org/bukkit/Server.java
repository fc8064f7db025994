// Stand-in for the Bukkit API (see README).
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	Player getPlayerExact(String name);

	Collection<? extends Player> getOnlinePlayers();

	/**
	 * Returns nothing in this stub, unlike Bukkit, which returns the number of recipients.
	 */
	void broadcast(String message, String permission);
}
