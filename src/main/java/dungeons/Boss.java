/*
 * Holds one dungeon boss's settings and tracks whether it has been spawned or beaten. The settings
 * are either built from a name, type, health and one position, or read from a configuration
 * section. save writes them back under the same keys that constructor reads. initBoss spawns the
 * world entity, fires a BossSpawnEvent, wraps the entity in a BossEntity stored in eb, and
 * computes the attack range. spawnRefill despawns the boss through eb.spawnError when no eligible
 * player is close, which clears eb and spawned so initBoss can run again. ArmorType turns
 * per-cause armor percentages into reduced damage.
 */
package dungeons;

import dungeons.events.BossSpawnEvent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;

public class Boss
{
	//"status" block, his eq, and string for respawn if PC go out.
	public final SmallLocation boss_spawn,init,death,chest,checkpoint;
	public String boss_name,boss_type;
	/**
	 * avoidTime is in seconds: it defaults to 5, and values from config are only taken when above
	 * 5.
	 */
	public int boss_health,drop_exp,avoidTime;
	public final BossAttack attack;
	public String initText,deathText;
        /**
         * Runtime flags, set by initBoss and BossEntity rather than by config; defeated makes
         * spawnInformation report true and spawnRefill do nothing.
         */
        public transient boolean defeated=false,spawned=false;
	public List<ItemStack> boss_loot;
	/**
	 * Five slots in a fixed order: 0 helmet, 1 chest, 2 leggings, 3 boots, 4 hand. The setters,
	 * the config constructor, save and the BossEntity constructor all rely on this order.
	 */
	public ItemStack[] boss_equip;
        /**
         * Percentage of damage removed per damage cause, applied through ArmorType.damageModifier.
         */
        public final EnumMap<ArmorType,Byte> armor = new EnumMap<ArmorType,Byte>(ArmorType.class);
	/**
	 * Set by initBoss once the spawn event is not cancelled, and cleared by BossEntity.spawnError.
	 */
	public transient BossEntity eb;
	public final transient Dungeon parent;

	/**
	 * Puts all five positions on the same block; baseConfig must run first so that loot and
	 * equipment exist.
	 */
	public Boss(String n,String t,int h,int x,int y,int z,Dungeon d)
	{
            baseConfig();
            boss_name=n;
            boss_type=t;
            boss_health=h;
            boss_spawn = new SmallLocation(x,y,z);
            init = new SmallLocation(x,y,z);
            death = new SmallLocation(x,y,z);
            checkpoint = new SmallLocation(x,y,z);
            chest = new SmallLocation(x,y,z);
            this.attack = new BossAttack(this);
            parent = d;
	}
	
	/**
	 * Reads the layout written by save: "general" for scalars and attacks, then "position",
	 * "start", "death", optional "chest", "check-point", "equipment", "loot" and "armor". The
	 * three required sections must exist or reading their coordinates fails.
	 */
	public Boss(ConfigurationSection cs,Dungeon d)
	{
            baseConfig();
            boss_name=cs.getName();
            ConfigurationSection cs1 = cs.getConfigurationSection("general");
            boss_type=cs1.getString("type");
            // The key is spelled "helth" both here and in save, so the two must stay in step.
            boss_health=cs1.getInt("helth");
            if(cs1.isConfigurationSection("attack")) attack = new BossAttack(cs1.getConfigurationSection("attack"),this);
            else attack = new BossAttack(this);
            // A value of 5 or less keeps the default of 5 from baseConfig.
            if(cs1.isSet("avoid") && cs1.getInt("avoid")>5) avoidTime=cs1.getInt("avoid");
            if(cs1.isSet("text-init")) this.initText = cs1.getString("text-init");
            if(cs1.isSet("text-end")) this.deathText = cs1.getString("text-end");
            if(cs1.isSet("exp")) this.drop_exp = cs1.getInt("exp");
            
            cs1 = cs.getConfigurationSection("position");
            boss_spawn = new SmallLocation(cs1);
            cs1 = cs.getConfigurationSection("start");
            init = new SmallLocation(cs1);
            cs1 = cs.getConfigurationSection("death");
            death = new SmallLocation(cs1);
            if(cs.isConfigurationSection("chest"))
            {
                cs1 = cs.getConfigurationSection("chest");
                chest = new SmallLocation(cs1);
            }
            else chest = new SmallLocation(boss_spawn.x,boss_spawn.y,boss_spawn.z);
            if(cs.isConfigurationSection("check-point"))
            {
                cs1 = cs.getConfigurationSection("check-point");
                checkpoint = new SmallLocation(cs1);
            }
            else checkpoint = new SmallLocation(death.x,death.y,death.z);
            if(cs.isConfigurationSection("equipment"))
            {
                cs1=cs.getConfigurationSection("equipment");
                // Missing slots stay null, so BossEntity sets nothing in that slot.
                if(cs1.isSet("helmet")) boss_equip[0]=cs1.getItemStack("helmet");
                if(cs1.isSet("chest")) boss_equip[1]=cs1.getItemStack("chest");
                if(cs1.isSet("leggs")) boss_equip[2]=cs1.getItemStack("leggs");
                if(cs1.isSet("boots")) boss_equip[3]=cs1.getItemStack("boots");
                if(cs1.isSet("hand")) boss_equip[4]=cs1.getItemStack("hand");
            }
            if(cs.isSet("loot"))
            {
                // The cast is unchecked, so the list elements are not verified to be ItemStacks
                // here.
                this.boss_loot = (List<ItemStack>) cs.getList("loot");
            }
            if(cs.isConfigurationSection("armor"))
            {
                cs1 = cs.getConfigurationSection("armor");
                for(String key : cs1.getKeys(false))
                {
                    ArmorType at = ArmorType.fromName(key);
                    // Keys are matched case-insensitively against ArmorType display names, and
                    // unknown keys are skipped. The value is narrowed to a byte, so only -128 to
                    // 127 survive unchanged.
                    if(at!=null) armor.put(at, (byte)cs1.getInt(key));
                }
            }
            this.parent = d;
	}
        /**
         * Gives every field a non-null starting value before the constructors fill in what they
         * have.
         */
        private void baseConfig()
        {
            this.avoidTime=5;
            this.drop_exp = 0;
            this.initText = "";
            this.deathText = "";
            this.defeated=false;
            this.spawned=false;
            this.boss_loot = new ArrayList<ItemStack>();
            this.boss_equip = new ItemStack[5];
            for(int i=0;i<5;i++) boss_equip[i]=null;
        }
        /**
         * Returns true when the boss is beaten or has a live entity. If a BossEntity exists
         * without an entity, it is torn down and the method returns false.
         */
        public boolean spawnInformation()
        {
            if(defeated) return true;
            if(!spawned) return false;
            if(eb==null) return false;
            if(eb.entity==null)
            {
                eb.spawnError();
                return false;
            }
            return true;
        }
        /**
         * Run on BossEntity's avoid timer. The boss stays only while a living, non-creative,
         * visible player inside the dungeon is within attack.maxRange of it; otherwise, or if its
         * entity is gone, it is despawned.
         */
        public void spawnRefill()
        {
            if(defeated || !spawned || eb==null) return;
            if(eb.entity==null || eb.entity.isDead() || !eb.entity.isValid()) {eb.spawnError(); return;}
            for(Player p : eb.entity.getWorld().getPlayers())
            {
                if(!p.isDead() && p.getGameMode() != GameMode.CREATIVE && !p.hasPotionEffect(PotionEffectType.INVISIBILITY) && this.parent.in_this(p.getLocation()))
                {
                    // One qualifying player is enough to keep the boss.
                    if(this.eb.entity.getLocation().distance(p.getLocation()) <= attack.maxRange) return;
                }
            }
            this.eb.spawnError();
        }
	/**
	 * True only for an exact match with the start block's coordinates.
	 */
	public boolean isStart(final int x,final int y,final int z)
	{
            if(y==init.y && x ==init.x && z ==init.z) return true;
            else return false;
	}
	public void addLoot(ItemStack is)
	{
            this.boss_loot.add(is);
	}
	public void setHelmet(ItemStack is)
	{
            this.boss_equip[0]=is;
	}
        public void setChest(ItemStack is)
	{
            this.boss_equip[1]=is;
	}
        public void setLeggs(ItemStack is) 
        {
            this.boss_equip[2]=is;
        }
        public void setBoots(ItemStack is)
        {
            this.boss_equip[3]=is;
        }
        public void setHand(ItemStack is)
        {
            this.boss_equip[4]=is;
        }
	/**
	 * Parses entries separated by ";", each written as id:amount-data:damage. For example,
	 * "1:3-0:5" adds a stack with id 1, amount 3, data 0 and damage 5. A malformed entry throws
	 * and stops parsing at that point.
	 */
	public void addLoots(String is)
	{
            String[] l = is.split(";");
            for(int i=0;i<l.length;i++)
            {
                int id = Integer.parseInt(l[i].split(":")[0]);
                int amount = Integer.parseInt(l[i].split(":")[1].split("-")[0]);
                int data = Integer.parseInt(l[i].split(":")[1].split("-")[1]);
                int damage = Integer.parseInt(l[i].split(":")[2]);
                boss_loot.add(new ItemStack(id,amount,(short)damage,(byte)data));
            }
	}
	public void say(String text)
	{
            this.say(text, 40);
	}
        /**
         * Needs eb and its entity to be set; only players inside the dungeon within range blocks
         * of the boss get the line. Empty text is skipped, so unset texts send nothing.
         */
        public void say(String text,int range)
        {
            if(text.isEmpty()) return;
            // '&' in the name is turned into the section sign so that colour codes in it render.
            String t = '['+this.boss_name.replace('&', '§')+ChatColor.RESET+"]: "+text;
            for(Player p : eb.entity.getWorld().getPlayers())
            {
                if(this.parent.in_this(p.getLocation()))
                {
                    if(this.eb.entity.getLocation().distance(p.getLocation()) <= range) p.sendMessage(t);
                }
            }
        }
	public void whisper(String text, Player p)
	{
            if(text.isEmpty()) return;
            String t = ChatColor.LIGHT_PURPLE+ "["+this.boss_name.replace('&', '§')+ChatColor.RESET+ChatColor.LIGHT_PURPLE+"]: "+text;
            p.sendMessage(t);
	}
	/**
	 * Mirrors the config constructor, using a new section named after the boss.
	 */
	public void save(ConfigurationSection root)
	{
            ConfigurationSection cs0 = root.createSection(boss_name);
            ConfigurationSection cs1 = cs0.createSection("general");
            cs1.set("type", boss_type);
            cs1.set("helth", boss_health);
            // Values equal to their defaults are left out; the constructor restores them through
            // baseConfig.
            if(this.avoidTime>5) cs1.set("avoid", avoidTime);
            if(!this.initText.isEmpty()) cs1.set("text-init", this.initText);
            if(!this.deathText.isEmpty()) cs1.set("text-end", this.deathText);
            if(this.drop_exp>0) cs1.set("exp", drop_exp);
            this.attack.save(cs1);
            
            cs1 = cs0.createSection("position");
            boss_spawn.save(cs1);
            cs1 = cs0.createSection("start");
            init.save(cs1);
            cs1 = cs0.createSection("death");
            death.save(cs1);
            // Chest and check-point are always written, so after a reload they no longer fall back
            // to the spawn and death positions.
            cs1 = cs0.createSection("chest");
            chest.save(cs1);
            cs1 = cs0.createSection("check-point");
            checkpoint.save(cs1);

            cs1 = cs0.createSection("equipment");
            if(boss_equip[0]!=null) cs1.set("helmet", boss_equip[0]);
            if(boss_equip[1]!=null) cs1.set("chest", boss_equip[1]);
            if(boss_equip[2]!=null) cs1.set("leggs", boss_equip[2]);
            if(boss_equip[3]!=null) cs1.set("boots", boss_equip[3]);
            if(boss_equip[4]!=null) cs1.set("hand", boss_equip[4]);

            cs0.set("loot", boss_loot);
            cs1 = cs0.createSection("armor");
            for(ArmorType at: this.armor.keySet())
            {
                // Zero entries are dropped because a zero armor value leaves damage unchanged.
                if(armor.get(at)!=0) cs1.set(at.name, armor.get(at));
            }
	}
        
        /**
         * Each constant carries the display name used as its config key.
         */
        public static enum ArmorType
        {
            CONTACT("Contact"),ATTACK("Attack"),PROJECTILE("Proj"),SUFFOCATION("Suff"),FALL("Fall"),
            FIRE("Fire"),LAVA("Lava"),DROWNING("Drown"),EXPLOSION("Explode"),LIGHTNING("Lightning"),POISON("Poison"),
            MAGIC("Magic"),WITHER("Wither"),FALLING_BLOCK("Falling_block"),THORNS("Thorns");
            
            public final String name;
            ArmorType(String name) {this.name = name;}
            /**
             * FIRE and FIRE_TICK both map to FIRE, and the two explosion causes both map to
             * EXPLOSION. Any other cause gives null, which the EnumMap lookup in BossEntity.damage
             * treats as absent, so such damage is not reduced.
             */
            public static ArmorType fromCause(EntityDamageEvent.DamageCause cause)
            {
                switch (cause)
                {
                    case CONTACT: return CONTACT;
                    case ENTITY_ATTACK: return ATTACK;
                    case PROJECTILE: return PROJECTILE;
                    case SUFFOCATION: return SUFFOCATION;
                    case FALL: return FALL;
                    case FIRE: case FIRE_TICK: return FIRE;
                    case LAVA: return LAVA;
                    case DROWNING: return DROWNING;
                    case ENTITY_EXPLOSION: case BLOCK_EXPLOSION: return EXPLOSION;
                    case LIGHTNING: return LIGHTNING;
                    case POISON: return POISON;
                    case MAGIC: return MAGIC;
                    case WITHER: return WITHER;
                    case FALLING_BLOCK: return FALLING_BLOCK;
                    case THORNS: return THORNS;
                    default: return null;
                }
            }
            /**
             * Case-insensitive match on the display name rather than the constant name; "proj"
             * gives PROJECTILE, and an unknown name gives null.
             */
            public static ArmorType fromName(String name)
            {
                for(ArmorType type : values())
                {
                    if(type.name.equalsIgnoreCase(name)) return type;
                }
                return null;
            }
            /**
             * Scales damage by (100 - armor)/100 and rounds down. For example, damage 10 with
             * armor 30 gives floor(10 * 0.7) = 7, and armor 100 gives 0, which BossEntity.damage
             * ignores.
             */
            public static int damageModifier(int damage,int armor)
            {
                if(armor==0) return damage;
                armor = 100 - armor;
                float m = armor/100.0f;
                return (int) Math.floor(damage*m);
            }
        }
        
        public static void initBoss(Boss b,World w,final LokiDungeons plugin)
	{
            Location l = new Location(w,b.boss_spawn.x,b.boss_spawn.y,b.boss_spawn.z);
            // The type name from config must name a living entity type for this cast to hold.
            LivingEntity e =(LivingEntity)w.spawnEntity(l,EntityType.fromName(b.boss_type));
            BossSpawnEvent event = new BossSpawnEvent(e, b.parent.name,b.boss_health,b.boss_name);
            plugin.getServer().getPluginManager().callEvent(event);
            // A cancelled spawn removes the entity at once and leaves spawned false, so the boss
            // can be tried again.
            if(event.isCancelled()) 
            {
                e.remove();
                return;
            }
            b.spawned=true;
            BossEntity be = new BossEntity(e,b,plugin);
            b.eb=be;
            // Health from the event overrides the boss_health value the BossEntity constructor
            // set.
            be.health=event.getHealth();
            plugin.bosses.add(be);
            b.attack.maxRange = 0;
            // maxRange is the largest attack distance plus 10; attacks at 6 and 12 give 22, and no
            // attacks give 10. This runs after the avoid timer is started, but the timer's first
            // run comes at least 100 ticks later, so spawnRefill sees the final value.
            for(BossAttack.Attack a : b.attack.attacks) b.attack.maxRange = Math.max(b.attack.maxRange, a.distance);
            b.attack.maxRange +=10;
            for(Entity ent : e.getNearbyEntities(b.attack.maxRange, b.attack.maxRange, b.attack.maxRange))
            {
                if(ent.getType()==EntityType.PLAYER && b.parent.in_this(ent.getLocation()))
                    ((Player)ent).sendMessage(ChatColor.RED+""+ChatColor.BOLD+b.boss_name.replace('&', '§')+ChatColor.RESET+ChatColor.RED+" was aroused!");
            }
            // Placed after eb is set because say reads the boss entity's world and position.
            b.say(b.initText);
            return;
	}
}
