// Stand-in (stubs/) for the Bukkit API class of the same name: the builder the plug-in uses.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public final class FireworkEffect {
    public enum Type { BALL }

    private final Type type;
    private final List<Color> colors;

    private FireworkEffect(Type type, List<Color> colors) {
        this.type = type;
        this.colors = colors;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return type + " " + colors;
    }

    public static final class Builder {
        private Type type = Type.BALL;
        private final List<Color> colors = new ArrayList<Color>();

        public Builder with(Type type) {
            this.type = type;
            return this;
        }

        public Builder withColor(Color color) {
            colors.add(color);
            return this;
        }

        /**
         * Unlike Bukkit, which refuses to build an effect without a color, this stub builds one
         * from an empty color list.
         */
        public FireworkEffect build() {
            return new FireworkEffect(type, new ArrayList<Color>(colors));
        }
    }
}
