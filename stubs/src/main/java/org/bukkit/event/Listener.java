// Stand-in for the Bukkit API: only the members that EM.java, SO.java and the server stand-in use.
package org.bukkit.event;

public interface Listener {
}
