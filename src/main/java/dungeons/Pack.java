/*
 * Describes one group of mobs in a dungeon: the entity type, the count, a block position, an
 * optional name, a max health and up to five equipment items. A pack is built either from raw
 * values or from a config section, written back with save, and turned into live entities by spawn.
 * spawn first fires a cancellable PackSpawnEvent and then takes the amount, type, name and health
 * from that event, so listeners can change them. After spawning it fires PackSpawnedEvent with the
 * created entities, each also added to the dungeon's spawned list.
 */
package dungeons;

import dungeons.events.PackSpawnEvent;
import dungeons.events.PackSpawnedEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Skeleton;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

public class Pack
{
    /**
     * Block coordinates of the pack; spawn places entities at the centre of this block, one block
     * above y, and save writes them back unchanged.
     */
    public final int pack_x;
    public final int pack_y;
    public final int pack_z;
    /**
     * Requested count; spawn uses the count carried by PackSpawnEvent, which starts from this
     * value.
     */
    private int amount;
    /**
     * The text "NULL" marks a pack with no custom name; spawn compares against it
     * case-insensitively.
     */
    private String name;
    /**
     * Zero or less means spawned entities keep their default health.
     */
    private int maxHealth;
    public final String packType;
    private final LokiDungeons plugin;
    private final Dungeon dungeon;
    /**
     * Either null or five slots in the order helmet, chest, leggings, boots, hand, matching the
     * config keys he, c, l, b, h used by the constructor and by save.
     */
    public ItemStack[] equip = null;

    /**
     * Starts with no custom name, no health override and no equipment.
     */
    public Pack(String type, int amount, int x, int y, int z, LokiDungeons plugin, Dungeon dungeon)
    {
        this.packType = type;
        this.amount = amount;
        this.pack_x = x;
        this.pack_y = y;
        this.pack_z = z;
        this.plugin = plugin;
        maxHealth = 0;
        name = "NULL";
        this.dungeon = dungeon;
    }

    /**
     * Reads the keys that save writes, including the key spelled helth; getInt returns 0 for a
     * missing key, so absent coordinates or health become 0.
     */
    public Pack(ConfigurationSection packCfg, LokiDungeons plugin, Dungeon dungeon)
    {
        packType = packCfg.getString("type");
        amount = packCfg.getInt("amount");
        maxHealth = packCfg.getInt("helth");
        name = packCfg.getString("name");
        pack_x = packCfg.getInt("x");
        pack_y = packCfg.getInt("y");
        pack_z = packCfg.getInt("z");
        if (packCfg.isConfigurationSection("equip"))
        {
            // Slots whose key is absent stay null.
            this.equip = new ItemStack[5];
            ConfigurationSection equipCfg = packCfg.getConfigurationSection("equip");
            if (equipCfg.isSet("he"))
            {
                equip[0] = equipCfg.getItemStack("he");
            }
            if (equipCfg.isSet("c"))
            {
                equip[1] = equipCfg.getItemStack("c");
            }
            if (equipCfg.isSet("l"))
            {
                equip[2] = equipCfg.getItemStack("l");
            }
            if (equipCfg.isSet("b"))
            {
                equip[3] = equipCfg.getItemStack("b");
            }
            if (equipCfg.isSet("h"))
            {
                equip[4] = equipCfg.getItemStack("h");
            }

            // A section holding only air or nothing is dropped, so equip stays null and spawn
            // skips equipment.
            if (isEquipEmpty())
            {
                this.equip = null;
            }
        }
        this.plugin = plugin;
        this.dungeon = dungeon;
    }

    /**
     * Returns true when there is no array or when every slot is null or has type id 0 (air); for
     * example [air, null, null, null, null] counts as empty.
     */
    private boolean isEquipEmpty()
    {
        if (equip == null)
        {
            return true;
        } else
        {
            for (ItemStack is : equip)
            {
                if (is != null)
                {
                    if (is.getTypeId() != 0)
                    {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    public void setHelmet(ItemStack helmet)
    {
        // A fresh array is made when there is none, or for a real item while no slot holds one,
        // which discards any air stacks in the other slots.
        if (equip == null || (helmet != null && helmet.getTypeId() != 0) && isEquipEmpty())
        {
            equip = new ItemStack[5];
        }
        equip[0] = helmet;
    }

    /**
     * Same rule as setHelmet, for slot 1: because && binds before ||, a new array is made when
     * equip is null, or when chest is a non-air item and every slot is empty.
     */
    public void setChest(ItemStack chest)
    {
        if (equip == null || (chest != null && chest.getTypeId() != 0) && isEquipEmpty())
        {
            equip = new ItemStack[5];
        }
        equip[1] = chest;
    }

    /**
     * Slot 2, with the same array rule as setHelmet.
     */
    public void setLeggs(ItemStack leggs)
    {
        if (equip == null || (leggs != null && leggs.getTypeId() != 0) && isEquipEmpty())
        {
            equip = new ItemStack[5];
        }
        equip[2] = leggs;
    }

    /**
     * Slot 3, with the same array rule as setHelmet.
     */
    public void setBoots(ItemStack boots)
    {
        if (equip == null || (boots != null && boots.getTypeId() != 0) && isEquipEmpty())
        {
            equip = new ItemStack[5];
        }
        equip[3] = boots;
    }

    /**
     * Slot 4, the item held in hand, with the same array rule as setHelmet.
     */
    public void setHand(ItemStack hand)
    {
        if (equip == null || (hand != null && hand.getTypeId() != 0) && isEquipEmpty())
        {
            equip = new ItemStack[5];
        }
        equip[4] = hand;
    }

    public int getAmount()
    {
        return amount;
    }

    public void setAmount(int amount)
    {
        this.amount = amount;
    }

    public int getHealth()
    {
        return maxHealth;
    }

    /**
     * Values of zero or less are ignored, so this setter cannot clear a health override once one
     * is set.
     */
    public void setHealth(int health)
    {
        if (health > 0)
        {
            this.maxHealth = health;
        }
    }

    /**
     * Null or empty input maps to the "NULL" sentinel; otherwise each & becomes the § formatting
     * character, so "&cBoss" is stored as "§cBoss".
     */
    public void setName(String name)
    {
        if (name == null || name.length() == 0)
        {
            this.name = "NULL";
        } else
        {
            this.name = name.replace('&', '§');
        }
    }

    public String getName()
    {
        return name;
    }

    /**
     * Writes this pack as a new child of p named by hashCode(), using the same keys the config
     * constructor reads.
     */
    public void save(ConfigurationSection p)
    {
        ConfigurationSection packCfg = p.createSection(String.valueOf(hashCode()));
        packCfg.set("type", packType);
        packCfg.set("amount", amount);
        packCfg.set("x", pack_x);
        packCfg.set("y", pack_y);
        packCfg.set("z", pack_z);
        packCfg.set("helth", maxHealth);
        packCfg.set("name", name);
        // The equip section is written only if some slot holds a non-air item; null slots are
        // skipped, while air stacks in a non-empty array are written.
        if (isEquipEmpty())
        {
            return;
        }
        packCfg = packCfg.createSection("equip");
        if (equip[0] != null)
        {
            packCfg.set("he", equip[0]);
        }
        if (equip[1] != null)
        {
            packCfg.set("c", equip[1]);
        }
        if (equip[2] != null)
        {
            packCfg.set("l", equip[2]);
        }
        if (equip[3] != null)
        {
            packCfg.set("b", equip[3]);
        }
        if (equip[4] != null)
        {
            packCfg.set("h", equip[4]);
        }
    }

    public void spawn()
    {
        // Centre of the block (x + 0.5, z + 0.5), one block above y, in the world named by the
        // plugin.
        Location l = new Location(Bukkit.getWorld(plugin.world), pack_x + 0.5, pack_y + 1, pack_z + 0.5);
        // The chunk is loaded before the event and the spawns, so the entities are placed into a
        // loaded chunk.
        l.getChunk().load();
        // Listeners may cancel this or change the amount, type, name and health; every value below
        // is read back from the event, except the equipment.
        PackSpawnEvent ev = new PackSpawnEvent(dungeon.name, amount, EntityType.fromName(packType), name, maxHealth, pack_x, pack_y, pack_z);
        Bukkit.getServer().getPluginManager().callEvent(ev);
        if (ev.isCancelled())
        {
            return;
        }
        boolean isEquip = !isEquipEmpty();
        // Each spawned entity is cast to LivingEntity, so the event's type must be a living entity
        // type.
        LivingEntity[] spawned = new LivingEntity[ev.getAmount()];
        for (int i = 0; i < ev.getAmount(); ++i)
        {
            spawned[i] = (LivingEntity) this.plugin.getServer().getWorld(plugin.world).spawnEntity(l, ev.getPackType());
            // Skeletons get the normal type and a bow with a drop chance of 0.085; when the pack
            // has equipment, the hand slot is then replaced by equip[4].
            if (spawned[i].getType() == EntityType.SKELETON)
            {
                Skeleton sk = (Skeleton) spawned[i];
                sk.setSkeletonType(Skeleton.SkeletonType.NORMAL);
                sk.getEquipment().setItemInHand(new ItemStack(Material.BOW));
                sk.getEquipment().setItemInHandDropChance(0.085f);
            }
            if (isEquip)
            {
                EntityEquipment ee = spawned[i].getEquipment();
                ee.setHelmet(equip[0]);
                ee.setChestplate(equip[1]);
                ee.setLeggings(equip[2]);
                ee.setBoots(equip[3]);
                ee.setItemInHand(equip[4]);
                // Equipment that comes from the pack never drops.
                ee.setBootsDropChance(0);
                ee.setHelmetDropChance(0);
                ee.setLeggingsDropChance(0);
                ee.setChestplateDropChance(0);
                ee.setItemInHandDropChance(0);
            }
            // Max health is set before current health, because current health may not exceed the
            // maximum.
            if (ev.getMaxHealth() > 0)
            {
                spawned[i].setMaxHealth(ev.getMaxHealth());
                spawned[i].setHealth(ev.getMaxHealth());
            }
            if (!ev.getName().equalsIgnoreCase("NULL"))
            {
                spawned[i].setCustomName(ev.getName());
            }
            // Keeps these entities from despawning when players move away.
            spawned[i].setRemoveWhenFarAway(false);
            // The dungeon removes what it spawned when it unloads.
            dungeon.spawned.add(spawned[i]);
        }
        // Listeners receive the same array, with one entry per entity spawned above.
        PackSpawnedEvent pev = new PackSpawnedEvent(dungeon.name, spawned);
        Bukkit.getServer().getPluginManager().callEvent(pev);
    }
}
