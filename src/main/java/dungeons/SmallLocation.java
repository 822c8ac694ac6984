/*
 * Holds a block position with a flag isNecessary, read from and written to a config section under
 * the keys x, y, z and n.
 */
package dungeons;

import org.bukkit.configuration.ConfigurationSection;

public class SmallLocation
{
    public int x;
    public int y;
    public int z;
    public boolean isNecessary;

    public SmallLocation()
    {
        x = 0;
        y = 0;
        z = 0;
        isNecessary = false;
    }

    public SmallLocation(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        isNecessary = false;
    }

    /**
     * Missing coordinates default to 0, and n is read only when it is stored as a boolean, so a
     * string "true" leaves the flag false.
     */
    public SmallLocation(ConfigurationSection mob)
    {
        if (mob.isSet("x"))
        {
            x = mob.getInt("x");
        } else
        {
            x = 0;
        }
        if (mob.isSet("y"))
        {
            y = mob.getInt("y");
        } else
        {
            y = 0;
        }
        if (mob.isSet("z"))
        {
            z = mob.getInt("z");
        } else
        {
            z = 0;
        }
        if (mob.isBoolean("n"))
        {
            this.isNecessary = mob.getBoolean("n");
        } else
        {
            this.isNecessary = false;
        }
    }

    /**
     * n is written only when true; reading the section back then gives false through its absence.
     */
    public void save(ConfigurationSection p)
    {
        p.set("x", x);
        p.set("y", y);
        p.set("z", z);
        if (isNecessary)
        {
            p.set("n", true);
        }
    }
}
