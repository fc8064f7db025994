// Stand-in for the Bukkit API: only the members that EM.java, SO.java and the server stand-in use.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {
	void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay);
}
