// Stand-in (stubs/) for the Bukkit API class of the same name, on SnakeYAML. Nested maps load
// as sections, and item stacks save as maps marked "==: ItemStack".
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** A missing or empty file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                config.load(in);
            } catch (IOException ex) {
                // Unlike Bukkit, which logs a failed read and still returns the configuration,
                // this stub throws.
                throw new IllegalArgumentException("Cannot load " + file, ex);
            }
        }
        return config;
    }

    public void load(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Object root = new Yaml().load(reader);
            // A root that is not a mapping is skipped quietly here, where Bukkit rejects it as an
            // invalid configuration.
            if (root instanceof Map) {
                fill(this, (Map<?, ?>) root);
            }
        }
    }

    @Override
    public void save(File file) throws IOException {
        if (file.getAbsoluteFile().getParentFile() != null) {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(toYaml(this), writer);
        }
    }

    private static void fill(ConfigurationSection section, Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map && !((Map<?, ?>) e.getValue()).containsKey("==")) {
                fill(section.createSection(key), (Map<?, ?>) e.getValue());
            } else {
                section.set(key, fromYaml(e.getValue()));
            }
        }
    }

    private static Object fromYaml(Object value) {
        // Only item stacks are rebuilt from a "==" mapping, where Bukkit looks up whatever
        // serializable class the marker names.
        if (value instanceof Map && ((Map<?, ?>) value).containsKey("==")) {
            return ItemStack.deserialize((Map<?, ?>) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object o : (List<?>) value) {
                list.add(fromYaml(o));
            }
            return list;
        }
        return value;
    }

    private static Object toYaml(Object value) {
        if (value instanceof ConfigurationSection) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : ((ConfigurationSection) value).getValues(false).entrySet()) {
                map.put(e.getKey(), toYaml(e.getValue()));
            }
            return map;
        }
        if (value instanceof ItemStack) {
            return ((ItemStack) value).serialize();
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<Object>();
            for (Object o : (List<?>) value) {
                list.add(toYaml(o));
            }
            return list;
        }
        if (value instanceof Byte || value instanceof Short) {
            return ((Number) value).intValue();
        }
        return value;
    }
}
