// Stand-in for the Bukkit API (see README).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	private YamlConfiguration(Map<String, Object> map) {
		super(map);
	}

	/** A missing or empty file gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		Map<String, Object> map = null;
		if (file.isFile()) {
			try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
				map = new Yaml().load(in);
			} catch (IOException e) {
				// A read error throws here, where Bukkit logs it and returns an empty
				// configuration.
				throw new IllegalArgumentException("Cannot load " + file, e);
			}
		}
		return new YamlConfiguration(map == null ? new LinkedHashMap<>() : map);
	}

	@Override
	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(map, out);
		}
	}
}
