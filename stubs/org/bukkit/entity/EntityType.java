// Stand-in (stubs/) for the Bukkit API enum of the same name: the types the plug-in names and the
// living mob types, each with the name that fromName matches and the stand-in class it spawns as.
package org.bukkit.entity;

import org.bukkit.Location;

public enum EntityType {
    PLAYER(null, Player.class),
    ZOMBIE("Zombie", LivingEntity.class), SKELETON("Skeleton", Skeleton.class), SPIDER("Spider", LivingEntity.class),
    CAVE_SPIDER("CaveSpider", LivingEntity.class), CREEPER("Creeper", LivingEntity.class),
    PIG_ZOMBIE("PigZombie", LivingEntity.class), BLAZE("Blaze", LivingEntity.class),
    ENDERMAN("Enderman", LivingEntity.class), SLIME("Slime", LivingEntity.class),
    MAGMA_CUBE("LavaSlime", LivingEntity.class), GHAST("Ghast", LivingEntity.class),
    SILVERFISH("Silverfish", LivingEntity.class), WITCH("Witch", LivingEntity.class),
    GIANT("Giant", LivingEntity.class), WITHER("WitherBoss", LivingEntity.class),
    ENDER_DRAGON("EnderDragon", LivingEntity.class), BAT("Bat", LivingEntity.class), PIG("Pig", LivingEntity.class),
    SHEEP("Sheep", LivingEntity.class), COW("Cow", LivingEntity.class), CHICKEN("Chicken", LivingEntity.class),
    SQUID("Squid", LivingEntity.class), WOLF("Wolf", LivingEntity.class), MUSHROOM_COW("MushroomCow", LivingEntity.class),
    SNOWMAN("SnowMan", LivingEntity.class), OCELOT("Ozelot", LivingEntity.class),
    IRON_GOLEM("VillagerGolem", LivingEntity.class), HORSE("EntityHorse", LivingEntity.class),
    VILLAGER("Villager", LivingEntity.class),
    ARROW(null, Arrow.class), EGG(null, Egg.class), SNOWBALL(null, Snowball.class), FIREBALL(null, Fireball.class),
    SMALL_FIREBALL(null, SmallFireball.class), WITHER_SKULL(null, WitherSkull.class),
    SPLASH_POTION(null, ThrownPotion.class), ENDER_PEARL(null, Projectile.class), FISHING_HOOK(null, Projectile.class),
    THROWN_EXP_BOTTLE(null, Projectile.class), FIREWORK(null, Firework.class), FALLING_BLOCK(null, FallingBlock.class),
    EXPERIENCE_ORB(null, ExperienceOrb.class), ITEM_FRAME(null, Entity.class), PAINTING(null, Entity.class);

    private final String name;
    private final Class<? extends Entity> clazz;

    EntityType(String name, Class<? extends Entity> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public boolean isAlive() {
        return LivingEntity.class.isAssignableFrom(clazz);
    }

    /** Ignores case; null for an unknown name. */
    public static EntityType fromName(String name) {
        for (EntityType t : values()) {
            if (t.name != null && t.name.equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }

    /** The stand-in's lookup of the type that spawns as the class. */
    public static EntityType fromClass(Class<?> c) {
        for (EntityType t : values()) {
            if (t.clazz == c) {
                return t;
            }
        }
        throw new IllegalArgumentException("Cannot spawn " + c.getSimpleName());
    }

    /** The stand-in's spawn: a new entity of this type at the place. */
    public Entity create(Location l) {
        try {
            return place(clazz.newInstance(), l);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Cannot spawn " + this, ex);
        }
    }

    /** The stand-in's spawn of an entity made elsewhere: it gets this type, an id and the place. */
    public <E extends Entity> E place(E e, Location l) {
        e.spawn(this, l);
        return e;
    }
}
