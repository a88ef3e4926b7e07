// Stand-in for the Bukkit API's FileConfiguration: a plug-in's config.yml, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public static FileConfiguration load(File file) throws IOException {
        FileConfiguration config = new FileConfiguration();
        if (file.exists()) {
            try (Reader reader = new FileReader(file)) {
                Map<String, Object> read = new Yaml().load(reader);
                if (read != null) config.values.putAll(read);
            }
        }
        return config;
    }

    /**
     * Paths are flat keys here, while Bukkit splits dotted paths into nested sections. The stub
     * does not, so "a.b" only matches a top-level key with that exact name.
     */
    public int getInt(String path, int def) {
        Object value = values.get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new FileWriter(file)) {
            new Yaml(options).dump(values, writer);
        }
    }
}
