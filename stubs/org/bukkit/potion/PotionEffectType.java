// Stand-in (stubs/) for the Bukkit API class of the same name: the effect types by their ids.
package org.bukkit.potion;

/**
 * Unlike Bukkit, only SLOW and INVISIBILITY are constants; the other types come only from getById.
 */
public final class PotionEffectType {
    private static final String[] NAMES = {null, "SPEED", "SLOW", "FAST_DIGGING", "SLOW_DIGGING", "INCREASE_DAMAGE",
        "HEAL", "HARM", "JUMP", "CONFUSION", "REGENERATION", "DAMAGE_RESISTANCE", "FIRE_RESISTANCE", "WATER_BREATHING",
        "INVISIBILITY", "BLINDNESS", "NIGHT_VISION", "HUNGER", "WEAKNESS", "POISON", "WITHER", "HEALTH_BOOST",
        "ABSORPTION", "SATURATION"};
    private static final PotionEffectType[] BY_ID = new PotionEffectType[NAMES.length];

    static {
        for (int i = 1; i < NAMES.length; i++) {
            BY_ID[i] = new PotionEffectType(i);
        }
    }

    public static final PotionEffectType SLOW = BY_ID[2];
    public static final PotionEffectType INVISIBILITY = BY_ID[14];

    private final int id;

    private PotionEffectType(int id) {
        this.id = id;
    }

    /** null for an unknown id. */
    public static PotionEffectType getById(int id) {
        return id > 0 && id < BY_ID.length ? BY_ID[id] : null;
    }

    public String getName() {
        return NAMES[id];
    }

    @Override
    public String toString() {
        return getName();
    }
}
