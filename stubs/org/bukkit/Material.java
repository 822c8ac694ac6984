// Stand-in (stubs/) for the Bukkit API enum of the same name: the materials the plug-in and the
// stand-in server name.
package org.bukkit;

public enum Material {
    AIR(0), CHEST(54), BOW(261);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static Material getMaterial(int id) {
        for (Material m : values()) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }
}
