package uk.co.nordafen;

import static org.bukkit.ChatColor.BLUE;
import static org.bukkit.ChatColor.GOLD;
import static org.bukkit.ChatColor.RED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.MinecraftServer;

class EMTest {
	@TempDir
	File folder;
	ByteArrayOutputStream output = new ByteArrayOutputStream();
	MinecraftServer server;
	Path config;

	@BeforeEach
	void start() throws Exception {
		// Clears output left by a server built earlier in the same test, since edit() calls this
		// method again.
		output.reset();
		server = new MinecraftServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
		// Loading the compiled classes folder enables the plug-in at once, and that is what writes
		// the default config the first test reads without typing anything.
		server.load(new File("target/classes"));
		config = folder.toPath().resolve("plugins/Maintenance/config.yml");
	}

	/** What the server printed since the last call: messages, kicks and the log. */
	List<String> said() {
		List<String> lines = output.toString(StandardCharsets.UTF_8).lines().toList();
		output.reset();
		return lines;
	}

	void edit(String from, String to) throws Exception {
		// This is a plain text replace, so if from is absent the file is written back as it was
		// and no error is raised.
		Files.writeString(config, Files.readString(config).replace(from, to));
		// The new server loads a new plug-in instance that reads the edited file, and later lines
		// and ticks go only to this new server.
		start();
	}

	@Test
	void firstEnableWritesDefaultsAndLaterEnableKeepsEditedFile() throws Exception {
		String text = Files.readString(config);
		for (String key : List.of("close: false", "closemessage: ", "flushplayers: true", "flushplayermessage: ", "version: 1")) {
			assertTrue(text.contains(key), key);
		}
		// The added key is not among the defaults checked above, so finding it after the reload
		// shows the existing file was kept rather than rewritten.
		edit("version: 1", "version: 1\nedited: true");
		assertTrue(said().contains("[Maintenance] INFO: Configuration found, Useing that as configuration"));
		assertTrue(Files.readString(config).contains("edited: true"));
	}

	@Test
	void helpForOpsAndConsoleRefusalAndWarningForOthers() throws Exception {
		server.line("join Alice a op");
		server.line("join Bob b");
		server.line("Alice /maintenance");
		assertTrue(said().contains("[to Alice] " + GOLD + "-------------------Maintenance help------------------"));
		server.line("/maintenance");
		assertTrue(said().contains(GOLD + "-------------------Maintenance help------------------"));
		server.line("Bob /maintenance");
		// The earlier said() call drained the buffer, so Bob's refusal and the logged warning must
		// be the only two lines.
		assertEquals(List.of("[to Bob] " + RED + "Sorry, you dont have permission to do that.",
				"[Maintenance] WARNING: Bob tried to close the server, but did not have enough permission to do so"), said());
	}

	@Test
	void closeSavesAndKicksEveryoneOnlineAfter120Ticks() throws Exception {
		server.line("join Alice a op");
		server.line("join Bob b");
		server.line("Alice /maintenance close");
		assertTrue(Files.readString(config).contains("close: true"));
		// Drops the output of the close command so the tick checks below start empty.
		said();
		// The message comes at tick 60 and the kick at tick 120: 59 + 1 ticks, and then 59 + 1
		// more.
		server.tick(59);
		assertEquals(List.of(), said());
		server.tick(1);
		assertEquals(List.of("[to Alice] " + RED + "Server now disconecting all players!"), said());
		server.tick(59);
		assertEquals(2, server.getOnlinePlayers().size());
		server.tick(1);
		assertTrue(said().contains("Bob was kicked: " + RED + "\u00a74[\u00a7cMaintenance\u00a74]\u00a7e \u00a79Sorry, \u00a79Server Undergoing maintenace"));
		// The op who closed the server is kicked too, which leaves nobody online.
		assertEquals(0, server.getOnlinePlayers().size());
	}

	@Test
	void closeWithoutFlushKicksNobodyOnline() throws Exception {
		edit("flushplayers: true", "flushplayers: false");
		server.line("join Alice a op");
		server.line("Alice /maintenance close");
		server.tick(200);
		assertEquals(1, server.getOnlinePlayers().size());
	}

	@Test
	void whileClosedPlayersAreKickedAfterOneTickAndOpsLetIn() throws Exception {
		edit("close: false", "close: true");
		// Bob joins before Alice, so the op's join warning is checked while Bob is still online.
		server.line("join Bob b");
		server.line("join Alice a op");
		assertTrue(said().contains("[to Alice] " + RED + "This server is in Maintenace mode! Please make sure you allow players to re-connect when you are done"));
		assertEquals(2, server.getOnlinePlayers().size());
		// Kicking waits one tick after the join, so both players are online until here.
		server.tick(1);
		assertTrue(said().contains("Bob was kicked: \u00a74[\u00a7cMaintenance\u00a74]\u00a7e Sorry, this server is currently undergoing maintenance, please check back later!"));
		assertEquals("Alice", server.getOnlinePlayers().iterator().next().getName());
	}

	@Test
	void openSavesAndLetsPlayersJoinAgain() throws Exception {
		edit("close: false", "close: true");
		server.line("join Alice a op");
		server.line("Alice /maintenance open");
		assertTrue(Files.readString(config).contains("close: false"));
		server.line("join Bob b");
		// A closed server kicks after one tick, so Bob still being online shows the reopen took
		// effect.
		server.tick(1);
		assertEquals(2, server.getOnlinePlayers().size());
	}

	@Test
	void unknownArgumentOrTooManyGiveUsage() throws Exception {
		server.line("join Alice a op");
		said();
		server.line("Alice /maintenance foo");
		assertEquals(List.of("[to Alice] /maintenance [close|open]"), said());
		server.line("Alice /maintenance a b");
		assertEquals(List.of("[to Alice] " + BLUE + "/Maintenance = " + GOLD + "Use the Maintenance plugin", "[to Alice] /maintenance [close|open]"), said());
	}
}
