// Stand-in (stubs/) for the Bukkit API class of the same name.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    protected FileConfiguration() {
        super("");
    }

    public abstract void save(File file) throws IOException;
}
