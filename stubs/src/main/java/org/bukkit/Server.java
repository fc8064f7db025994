// Stand-in for the Bukkit API: only the members that EM.java, SO.java and the server stand-in use.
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

	void broadcast(String message, String permission);
}
