// Stand-in for the Bukkit API (see README).
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {
	void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay);
}
