// Stand-in (stubs/) for the Bukkit API type of the same name.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;

/**
 * Unlike Bukkit, effects and power can be set here but read back only through toString.
 */
public class FireworkMeta extends ItemMeta {
    private final List<FireworkEffect> effects = new ArrayList<FireworkEffect>();
    private int power;

    public void addEffect(FireworkEffect effect) {
        effects.add(effect);
    }

    public void clearEffects() {
        effects.clear();
    }

    public void setPower(int power) {
        this.power = power;
    }

    @Override
    public String toString() {
        return "power " + power + " " + effects;
    }
}
