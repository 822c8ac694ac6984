/*
 * Sends client-side effects (entity status codes, particles and named sounds) by building server
 * packet objects through reflection and writing them straight to player connections. init, or the
 * constructor, must run first: both derive the versioned server package from the running server
 * class and fill the static class and method fields that every send path reads. Each public method
 * builds one packet with a constructPacket helper, which fills private fields by name through
 * fieldSet. sendPacket then delivers it to the entity itself if that entity is a player, and to
 * each player found around it. Every reflection failure is logged at SEVERE and not rethrown, and
 * a builder that fails returns null.
 */
package dungeons;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

@SuppressWarnings(
{
    "unchecked",
    "deprecation"
})
public class VisualEffects
{
    // getHandle on the CraftPlayer class; its declared return type is also where the
    // playerConnection field is looked up.
    private static Method player_minecraft;
    // Entity status packet class, resolved under either its older or its PacketPlayOut name.
    private static Class Packet38EntityStatus;
    private static Class Packet63WorldParticles;
    private static Class Packet62NamedSoundEffect;
    // Base packet type, used as the parameter type when sendPacket is looked up on a connection.
    private static Class Packet;
    // Versioned server package, for example "net.minecraft.server.<ver>" when the server class
    // lives in "org.bukkit.craftbukkit.<ver>".
    private static String PackageName;

    // Performs the same lookups as init; because every field is static, creating an instance also
    // resets the shared state.
    public VisualEffects()
    {
        try
        {
            // The fourth dot-separated segment (index 3) of the server class's package is the
            // versioned segment, shared by the CraftBukkit and server packages.
            PackageName = "net.minecraft.server." + Bukkit.getServer().getClass().getPackage().getName().split("[.]")[3];
            player_minecraft = Class.forName("org.bukkit.craftbukkit." + Bukkit.getServer().getClass().getPackage().getName().split("[.]")[3] + ".entity.CraftPlayer").getMethod("getHandle");
            Packet = Class.forName(PackageName + ".Packet");
            Packet38EntityStatus = Class.forName(PackageName + ".Packet38EntityStatus");
            Packet62NamedSoundEffect = Class.forName(PackageName + ".Packet62NamedSoundEffect");
            Packet63WorldParticles = Class.forName(PackageName + ".Packet63WorldParticles");
        } 
        catch (ClassNotFoundException ex)
        {
            // fall back to the PacketPlayOut class names
            try
            {
                // Only the three packet classes are retried here; Packet and player_minecraft keep
                // whatever the first attempt stored.
                Packet38EntityStatus = Class.forName(PackageName + ".PacketPlayOutEntityStatus");
                Packet62NamedSoundEffect = Class.forName(PackageName + ".PacketPlayOutNamedSoundEffect");
                Packet63WorldParticles = Class.forName(PackageName + ".PacketPlayOutWorldParticles");
            } catch (ClassNotFoundException ex1)
            {
                Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex1);
            }
        } catch (NoSuchMethodException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Static form of the constructor's setup, and it must run before any effect is sent; here the
    // Packet base class is resolved before getHandle.
    public static void init()
    {
        try
        {
            PackageName = "net.minecraft.server." + Bukkit.getServer().getClass().getPackage().getName().split("[.]")[3];
            Packet = Class.forName(PackageName + ".Packet");
            player_minecraft = Class.forName("org.bukkit.craftbukkit." + Bukkit.getServer().getClass().getPackage().getName().split("[.]")[3] + ".entity.CraftPlayer").getMethod("getHandle");
            Packet38EntityStatus = Class.forName(PackageName + ".Packet38EntityStatus");
            Packet62NamedSoundEffect = Class.forName(PackageName + ".Packet62NamedSoundEffect");
            Packet63WorldParticles = Class.forName(PackageName + ".Packet63WorldParticles");
        } catch (ClassNotFoundException ex)
        {
            // fall back to the PacketPlayOut class names
            try
            {
                Packet38EntityStatus = Class.forName(PackageName + ".PacketPlayOutEntityStatus");
                Packet62NamedSoundEffect = Class.forName(PackageName + ".PacketPlayOutNamedSoundEffect");
                Packet63WorldParticles = Class.forName(PackageName + ".PacketPlayOutWorldParticles");
            } catch (ClassNotFoundException ex1)
            {
                Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex1);
            }
        } catch (NoSuchMethodException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Sends status code 17 for the firework's entity id to the players around it.
    public static void instantFirework(Firework ent)
    {
        Object packet = constructPacket38(ent.getEntityId(), (byte) 17);
        sendPacket(packet, ent);
    }

    // Same path as instantFirework, with status code 2.
    public static void entityHurt(Entity ent)
    {
        Object packet = constructPacket38(ent.getEntityId(), (byte) 2);
        sendPacket(packet, ent);
    }

    // Same path as instantFirework, with status code 3.
    public static void entityDeth(Entity ent)
    {
        Object packet = constructPacket38(ent.getEntityId(), (byte) 3);
        sendPacket(packet, ent);
    }

    // The Player and Entity overloads build the same particle packet; both go through the
    // entity-based sendPacket, so a Player argument also reaches the players near it.
    public static void effect(Player ent, Effect effect, Location l, Vector v, float speed, int count)
    {
        Object packet = constructPacket63(effect.name, l, v, speed, count);
        sendPacket(packet, ent);
    }

    // Uses a default speed of 0.05 and a count of 50.
    public static void effect(Player ent, Effect effect, Location l, Vector v)
    {
        Object packet = constructPacket63(effect.name, l, v, 0.05f, 50);
        sendPacket(packet, ent);
    }

    public static void effectEntity(Entity ent, Effect effect, Location l, Vector v, float speed, int count)
    {
        Object packet = constructPacket63(effect.name, l, v, speed, count);
        sendPacket(packet, ent);
    }

    public static void effectEntity(Entity ent, Effect effect, Location l, Vector v)
    {
        Object packet = constructPacket63(effect.name, l, v, 0.05f, 50);
        sendPacket(packet, ent);
    }

    // Uses a default float of 1 and a byte of 63 for the sound packet.
    public static void soundEntity(Entity ent, String s, Location l)
    {
        Object packet = constructPacket62(s, l, 1, (byte) 63);
        sendPacket(packet, ent);
    }

    public static void soundEntity(Entity ent, String s, Location l, float f, byte Byte)
    {
        Object packet = constructPacket62(s, l, f, Byte);
        sendPacket(packet, ent);
    }

    // Delivers to e when it is a player and to each player whose position lies within 64 blocks of
    // e along every axis.
    private static void sendPacket(Object packet, Entity e)
    {
        if (e.getType() == EntityType.PLAYER)
        {
            sendPacket((Player) e, packet);
        }
        for (Entity ent : e.getNearbyEntities(64, 64, 64))
        {
            if (ent.getType() == EntityType.PLAYER)
            {
                sendPacket((Player) ent, packet);
            }
        }
    }

    // Fills fields a to f of a no-argument sound packet; the field names have to match the packet
    // class exactly, or fieldSet logs and leaves that field unset.
    private static Object constructPacket62(String s, Location l, float f, byte Byte)
    {
        try
        {
            Object packet = Packet62NamedSoundEffect.getConstructor().newInstance();
            
            // coordinates are sent as fixed-point values (times 8)
            fieldSet(packet, "a", s);
            // For example, x = 10.3 gives floor(82.4) = 82, and x = -0.1 gives floor(-0.8) = -1.
            fieldSet(packet, "b", (int) Math.floor(l.getX() * 8));
            fieldSet(packet, "c", (int) Math.floor(l.getY() * 8));
            fieldSet(packet, "d", (int) Math.floor(l.getZ() * 8));
            fieldSet(packet, "e", f);

            // Java bytes are signed, so an argument such as (byte) 200 arrives as -56 and is
            // clamped to 0 before being widened to int.
            if (Byte < 0)
            {
                Byte = 0;
            }
            fieldSet(packet, "f", (int) Byte);
            return packet;

        } catch (InstantiationException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchMethodException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    // Fills a particle packet: the effect name in a, the location in b to d, the vector's
    // components in e to g, then the speed and the count; doubles are narrowed to float.
    private static Object constructPacket63(String type, Location l, Vector v, float speed, int amount)
    {
        try
        {
            Object packet = Packet63WorldParticles.getConstructor().newInstance();
            fieldSet(packet, "a", type);
            fieldSet(packet, "b", (float) l.getX());
            fieldSet(packet, "c", (float) l.getY());
            fieldSet(packet, "d", (float) l.getZ());
            fieldSet(packet, "e", (float) v.getX());
            fieldSet(packet, "f", (float) v.getY());
            fieldSet(packet, "g", (float) v.getZ());
            fieldSet(packet, "h", speed);
            fieldSet(packet, "i", amount);
            return packet;

        } catch (InstantiationException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchMethodException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    // Puts the entity id in field a and the status code in field b of a new status packet.
    private static Object constructPacket38(int entID, byte code)
    {
        try
        {
            Object packet = Packet38EntityStatus.getConstructor().newInstance();

            fieldSet(packet, "a", entID);
            fieldSet(packet, "b", code);
            return packet;

        } catch (InstantiationException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchMethodException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    // getDeclaredField searches only the packet's own class, not its superclasses; setAccessible
    // opens private fields. Field.set unwraps the boxed value and may widen it, so an Integer fits
    // an int field, but a mismatched type raises IllegalArgumentException, which is logged and
    // leaves the field unchanged.
    private static void fieldSet(Object packet, String field, Object value)
    {
        try
        {
            Field f = packet.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(packet, value);

        } catch (IllegalArgumentException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchFieldException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Goes from the Bukkit player to the server player through getHandle, reads its public
    // playerConnection field, and calls that connection's sendPacket(Packet). The method is looked
    // up again on every call, on the connection's runtime class only.
    private static void sendPacket(Player p, Object packet)
    {
        try
        {
            Object handle = player_minecraft.invoke(p);
            Object connection = player_minecraft.getReturnType().getField("playerConnection").get(handle);
            Method sendPacket = connection.getClass().getDeclaredMethod("sendPacket", Packet);
            sendPacket.setAccessible(true);
            sendPacket.invoke(connection, packet);

        } catch (InvocationTargetException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchMethodException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchFieldException ex)
        {
            Logger.getLogger(VisualEffects.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Each constant carries the particle name that constructPacket63 writes into the packet, in
    // its exact mixed case, such as "magicCrit".
    public static enum Effect
    {

        HUGEEXPLOSION("hugeexplosion"),
        LARGEEXPLODE("largeexplode"),
        FIREWORKSSPARK("fireworksSpark"),
        BUBBLE("bubble"),
        SUSPENDED("suspended"),
        DEPTHSUSPEND("depthsuspend"),
        TOWNAURA("townaura"),
        CRIT("crit"),
        MAGICCRIT("magicCrit"),
        SMOKE("smoke"),
        MOBSPELL("mobSpell"),
        MOBSPELLAMBIENT("mobSpellAmbient"),
        SPELL("spell"),
        INSTANTSPELL("instantSpell"),
        WITCHMAGIC("witchMagic"),
        NOTE("note"),
        PORTAL("portal"),
        ENCHANTMENTTABLE("enchantmenttable"),
        EXPLODE("explode"),
        FLAME("flame"),
        LAVA("lava"),
        FOOTSTEP("footstep"),
        SPLASH("splash"),
        LARGESMOKE("largesmoke"),
        CLOUD("cloud"),
        REDDUST("reddust"),
        SNOWBALLPOOF("snowballpoof"),
        DRIPWATER("dripWater"),
        DRIPLAVA("dripLava"),
        SNOWSHOVEL("snowshovel"),
        SLIME("slime"),
        HEART("heart"),
        ANGRYVILLAGER("angryVillager"),
        HAPPYVILLAGER("happyVillager");
        public final String name;

        Effect(String name)
        {
            this.name = name;
        }

        /**
         * Matches the stored name strings, not the constant names, ignoring case: "MAGICCRIT" and
         * "magiccrit" both return MAGICCRIT. An unknown name throws a RuntimeException instead of
         * returning null.
         */
        public static Effect fromName(String name)
        {
            for (Effect e : values())
            {
                if (e.name.equalsIgnoreCase(name))
                {
                    return e;
                }
            }
            throw new RuntimeException("Wrong effect name!");
        }
    }
}
