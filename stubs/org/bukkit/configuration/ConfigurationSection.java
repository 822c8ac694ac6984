// Stand-in (stubs/) for the Bukkit API type of the same name: named values in the order they were
// set, where a value may be a section of its own. Keys are single names, not paths.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public class ConfigurationSection {
    private final String name;
    protected final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public ConfigurationSection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** null removes the key. */
    public void set(String key, Object value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    public ConfigurationSection createSection(String key) {
        ConfigurationSection section = new ConfigurationSection(key);
        map.put(key, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String key) {
        Object value = map.get(key);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    /**
     * The deep flag is ignored. Bukkit with true also lists the keys inside nested sections, but
     * this stub gives only this section's own keys.
     */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<String>(map.keySet());
    }

    /**
     * The deep flag is ignored here too, so nested entries are not added under path keys as Bukkit
     * does for true.
     */
    public Map<String, Object> getValues(boolean deep) {
        return new LinkedHashMap<String, Object>(map);
    }

    public boolean isSet(String key) {
        return map.containsKey(key);
    }

    public boolean isConfigurationSection(String key) {
        return map.get(key) instanceof ConfigurationSection;
    }

    public boolean isBoolean(String key) {
        return map.get(key) instanceof Boolean;
    }

    public boolean isInt(String key) {
        return map.get(key) instanceof Integer;
    }

    public boolean isString(String key) {
        return map.get(key) instanceof String;
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    public int getInt(String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(map.get(key));
    }

    public List<?> getList(String key) {
        Object value = map.get(key);
        return value instanceof List ? (List<?>) value : null;
    }

    public ItemStack getItemStack(String key) {
        Object value = map.get(key);
        return value instanceof ItemStack ? (ItemStack) value : null;
    }
}
