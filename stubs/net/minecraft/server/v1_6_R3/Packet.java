// Stand-in (stubs/) for the game server's packet class that VisualEffects reaches by reflection.
// It prints as its name and declared fields, which is what the client gets.
package net.minecraft.server.v1_6_R3;

import java.lang.reflect.Field;

public abstract class Packet {
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        for (Field f : getClass().getDeclaredFields()) {
            f.setAccessible(true);
            try {
                sb.append(' ').append(f.getName()).append('=').append(f.get(this));
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return sb.toString();
    }
}
