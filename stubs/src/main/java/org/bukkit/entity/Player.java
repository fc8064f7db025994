// Stand-in for the Bukkit API: only the members that EM.java, SO.java and the server stand-in use.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	String getName();

	InetSocketAddress getAddress();

	Player getPlayer();

	boolean hasPermission(String permission);

	void kickPlayer(String message);
}
