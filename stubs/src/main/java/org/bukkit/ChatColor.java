// Stand-in for the Bukkit API (see README).
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
	BLUE('9'), GOLD('6'), GREEN('a'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

	/** Turns each alt-code of a colour (0-9, a-f) or format (k-o, r) into the game's own form. */
	public static String translateAlternateColorCodes(char alt, String text) {
		return text.replaceAll(Pattern.quote(String.valueOf(alt)) + "([0-9a-fk-orA-FK-OR])", "\u00a7$1");
	}
}
