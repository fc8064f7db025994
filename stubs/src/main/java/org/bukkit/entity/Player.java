// Stand-in for the Bukkit API (see README).
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	InetSocketAddress getAddress();

	Player getPlayer();

	void kickPlayer(String message);
}
