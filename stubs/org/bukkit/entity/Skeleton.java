// Stand-in (stubs/) for the Bukkit API type of the same name.
package org.bukkit.entity;

public class Skeleton extends LivingEntity {
    public enum SkeletonType { NORMAL, WITHER }

    public void setSkeletonType(SkeletonType type) {
        // Every stand-in skeleton is a plain one.
    }
}
