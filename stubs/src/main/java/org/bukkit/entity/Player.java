// Stand-in for the Bukkit API (see README).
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
