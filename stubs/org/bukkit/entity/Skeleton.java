// Stand-in (stubs/) for the Bukkit API type of the same name.
package org.bukkit.entity;

public class Skeleton extends LivingEntity {
    public enum SkeletonType { NORMAL, WITHER }

    private SkeletonType skeletonType = SkeletonType.NORMAL;

    public void setSkeletonType(SkeletonType type) {
        skeletonType = type;
    }
}
