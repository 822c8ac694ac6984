// Stand-in (stubs/) for the Bukkit API type of the same name.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * addCustomEffect ignores overwrite, while Bukkit replaces or refuses an effect of a type already
 * present.
 */
public class PotionMeta extends ItemMeta {
    private PotionEffectType main;
    private final List<PotionEffect> effects = new ArrayList<PotionEffect>();

    public boolean setMainEffect(PotionEffectType type) {
        main = type;
        return true;
    }

    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        return effects.add(effect);
    }

    @Override
    public String toString() {
        return "potion " + main + " " + effects;
    }
}
