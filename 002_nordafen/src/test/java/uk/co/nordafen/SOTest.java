package uk.co.nordafen;

import static org.bukkit.ChatColor.BLUE;
import static org.bukkit.ChatColor.GOLD;
import static org.bukkit.ChatColor.GREEN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.MinecraftServer;

class SOTest {
	/**
	 * The single usage line that both an unknown sub-command and a non-op reset produce.
	 */
	static final String USAGE = "/so add|confirm <player>, /so top|reset|help";
	@TempDir
	File folder;
	ByteArrayOutputStream output = new ByteArrayOutputStream();
	MinecraftServer server;

	@BeforeEach
	void start() throws Exception {
		server = new MinecraftServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
		server.load(new File("target/classes"));
		// Alice is the only op, and the two hosts differ, so Alice and Bob do not share an
		// address.
		server.line("join Alice alice.example op");
		server.line("join Bob bob.example");
	}

	/** What the server printed for the typed line. */
	List<String> type(String line) throws Exception {
		output.reset();
		server.line(line);
		// The output is split on line breaks, so each println becomes one entry.
		return output.toString(StandardCharsets.UTF_8).lines().toList();
	}

	@Test
	void addStoresPendingReferralAndAsksTheReferredPlayer() throws Exception {
		assertEquals(List.of("[to Bob] " + GOLD + "A message has been sent to Alice asking them to confirm your referral",
				"[to Alice] " + GOLD + "Bob has said that you told them about this server!",
				"[to Alice] " + GOLD + "If this is correct please type " + BLUE + "/so confirm Bob"), type("Bob /so add Alice"));
		File config = new File(folder, "plugins/SuggestOthers/config.yml");
		// The pending entry sits under Alice, the player named in the command, keyed by Bob, and
		// it is already on disk. The stub's getInt gives 0 for a missing path, so reading 1 proves
		// the value was stored.
		assertEquals(1, YamlConfiguration.loadConfiguration(config).getInt("so.Alice.awaitingplayerapproval.Bob"));
		assertEquals(List.of("[to Bob] " + GOLD + "Dave isn't online"), type("Bob /so add Dave"));
		assertEquals(List.of("[to Bob] " + GOLD + "Sorry dude, you cant refer yourself."), type("Bob /so add Bob"));
		assertEquals(List.of("[to Bob] " + BLUE + "Not Enough arguments, correct usage is", "[to Bob] " + GOLD + "/so add <playername>"), type("Bob /so add"));
	}

	@Test
	void confirmTellsTheReferrerAndAlertsOrRefuses() throws Exception {
		// Carl shares Bob's host and is not an op. The final check needs this, and the alert below
		// shows that a non-op is told too.
		server.line("join Carl bob.example");
		type("Bob /so add Alice");
		List<String> said = type("Alice /so confirm Bob");
		assertTrue(said.contains("[to Alice] " + GOLD + "Congratulations, Alice you have confimed your referral"));
		assertTrue(said.contains("[to Bob] " + GOLD + "Alice has confirmed!"));
		assertTrue(said.contains("[to Carl] " + BLUE + "[SuggestOthers] " + GOLD + "Bob has referred a player!"));
		assertEquals(List.of("[to Alice] " + GOLD + "Wait a minute, Alice you have already confimed your referral"), type("Alice /so confirm Bob"));
		assertEquals(List.of("[to Bob] " + GOLD + "Hmm, it seems Carl didn't refer you,",
				"[to Bob] " + GOLD + "if they did tell them to do " + BLUE + "/so add <playername>"), type("Bob /so confirm Carl"));
		// Carl and Bob both come from bob.example, so Carl's confirm is refused for the shared
		// address.
		type("Bob /so add Carl");
		assertEquals(List.of("[to Carl] " + GOLD + "Sorry, your ip seems to be the same as Bob unfortunately you cannot add players with the same ip"),
				type("Carl /so confirm Bob"));
	}

	@Test
	void topListsEachReferrer() throws Exception {
		assertEquals(List.of("[to Bob] " + GOLD + "---------------------SuggestOthers list---------------", "[to Bob] " + GOLD + "No one has been referred"),
				type("Bob /so top"));
		server.line("join Carl carl.example");
		type("Bob /so add Alice");
		type("Alice /so confirm Bob");
		type("Alice /so add Carl");
		type("Carl /so confirm Alice");
		server.line("join Dave dave.example");
		type("Bob /so add Dave");
		type("Dave /so confirm Bob");
		// Each confirm counts one for the player who typed add. Alice and Dave confirmed Bob, and
		// Carl confirmed Alice, giving Bob 2 and Alice 1. subList(1, 3) skips the header line.
		assertEquals(List.of("[to Bob] " + GOLD + "Bob" + GREEN + " : 2", "[to Bob] " + GOLD + "Alice" + GREEN + " : 1"), type("Bob /so top").subList(1, 3));
	}

	@Test
	void resetEmptiesTheTopListForOpsOnlyAndReferredPlayersStayClaimed() throws Exception {
		type("Bob /so add Alice");
		type("Alice /so confirm Bob");
		// Bob is not an op, so reset gives him only the plain usage line.
		assertEquals(List.of("[to Bob] " + USAGE), type("Bob /so reset"));
		assertEquals(List.of("[to Alice] " + GOLD + "SuggestOthers count Reset Successfully!"), type("Alice /so reset"));
		assertEquals("[to Alice] " + GOLD + "No one has been referred", type("Alice /so top").get(1));
		// Reset clears the counts but not the record that Alice was referred.
		assertEquals(List.of("[to Bob] " + GOLD + "Sorry, Alice has already been referred"), type("Bob /so add Alice"));
	}

	@Test
	void hintHelpAndUsage() throws Exception {
		assertEquals(List.of("[to Bob] " + BLUE + "Not Enough arguments, correct usage is", "[to Bob] " + GOLD + "/so help"), type("Bob /so"));
		List<String> help = type("Bob /so help");
		assertEquals(List.of("[to Bob] " + GOLD + "---------------------SuggestOthers help---------------",
				"[to Bob] " + BLUE + "/so reset" + GOLD + " = Clear the top player list"), List.of(help.get(0), help.get(4)));
		assertEquals(List.of("[to Bob] " + USAGE), type("Bob /so foo"));
	}

	@Test
	void consoleIsRefused() throws Exception {
		// Console messages print without a [to name] prefix.
		assertEquals(List.of("This command can only be run by a player."), type("/so top"));
	}

	@Test
	void referralsAndTopListAreReadBackAfterRestart() throws Exception {
		type("Bob /so add Alice");
		type("Alice /so confirm Bob");
		// stop() runs onDisable. start() then builds a new server on the same folder and rejoins
		// Alice and Bob, so the checks below read state back from the plug-in's saved files.
		server.stop();
		start();
		assertEquals("[to Bob] " + GOLD + "Bob" + GREEN + " : 1", type("Bob /so top").get(1));
		assertEquals(List.of("[to Alice] " + GOLD + "Wait a minute, Alice you have already confimed your referral"), type("Alice /so confirm Bob"));
	}
}
