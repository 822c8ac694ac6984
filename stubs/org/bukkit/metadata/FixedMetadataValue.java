// Stand-in (stubs/) for the Bukkit API class of the same name: a value kept on an entity.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class FixedMetadataValue {
    private final Object value;

    public FixedMetadataValue(JavaPlugin owner, Object value) {
        this.value = value;
    }

    public int asInt() {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
    }

    public String asString() {
        return String.valueOf(value);
    }
}
