// Stand-in (stubs/) for the statistics client the plug-in starts. Its server can't be reached
// from here, so nothing is sent.
package dungeons;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
    private final JavaPlugin plugin;

    public Metrics(JavaPlugin plugin) throws IOException {
        this.plugin = plugin;
    }

    public boolean start() {
        plugin.getServer().getLogger().info("[Metrics]: stand-in, no statistics are sent.");
        return false;
    }
}
