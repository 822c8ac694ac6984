/*
 * Runs a boss's configured attacks on a repeating server timer and carries out each attack kind
 * against players. Each constructor fills a static map from AttackType to one of the public
 * handler methods by reflection. It then builds the attack list, either empty or from a
 * configuration section's subsections. startAttack schedules one timer whose period is the gcd of
 * all attack periods; on each firing, Attack.Attack picks targets through getTarget and invokes
 * the mapped handler reflectively. Handlers fire a BossAttackEvent first, so listeners can cancel
 * the attack, and in some handlers they can also change its damage. stopAttack cancels the timer
 * so startAttack can schedule again, and save writes every attack back under numbered keys.
 */
package dungeons;

import dungeons.events.BossAttackEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Each instance belongs to one Boss, whose parent name and boss name go into every BossAttackEvent
 * it fires. It holds the attack list and at most one running timer.
 */
public class BossAttack {


    
    /**
     * Non-null only between startAttack and stopAttack; startAttack checks it so that a second
     * timer is never scheduled over a running one.
     */
    private BukkitRunnable runnable;
    private final Boss boss;
    /**
     * Order matters here: newAttack returns an index into this list, and save numbers the saved
     * sections by the same index.
     */
    protected final List<Attack> attacks ;
    /**
     * Static, so it is shared by every instance, and each constructor builds a fresh map and
     * replaces it. Projectile types and the seven non-projectile types named in the constructors
     * get a handler. NULL has no entry, and Attack() returns before looking it up.
     */
    static EnumMap<AttackType, Method> attackMethods;
    /**
     * Timer period in ticks, recomputed by startAttack as the gcd of all attack periods.
     */
    private int minPeriod;
    /**
     * True once the timer is scheduled; stopAttack clears it.
     */
    protected boolean isAttack;
    /**
     * Used only by RANDOM targeting to pick an index into the nearby entity list.
     */
    private Random randomer;
    protected int maxRange;

    /**
     * Checks the 1st to 10th block straight above l and returns one less than the height of the
     * first block whose type id is not 0. When none of them is found it returns 10. Example: if
     * the first such block is 4 up, the result is 3; if it is directly above, the result is 0.
     * DOWNFALL shots use this as their spawn height above the target.
     */
    public static int getMaxY(Location l)
    {
        for (int y = 1;y<=10;y++)
        {
            if (l.getBlock().getRelative(0,y,0).getTypeId()!=0) return y-1;
        }
        return 10;
    }

    
    /**
     * Builds a boss with no attacks. The lookups need the exact public signature (BossEntity,
     * LivingEntity, Attack). If a handler is renamed or its parameters change, getMethod throws,
     * the error is only logged, and every entry after it stays unmapped.
     */
    public BossAttack(Boss b){
        try {
            attackMethods = new EnumMap<AttackType, Method>(AttackType.class);
            // All seven projectile types share shotTo, which branches on the attack's type.
            for (AttackType at : AttackType.values()) {
                if (at.projectile) {
                    attackMethods.put(at, BossAttack.class.getMethod("shotTo", BossEntity.class, LivingEntity.class,Attack.class));
                }
            }
            attackMethods.put(AttackType.SCATTER, BossAttack.class.getMethod("scatterTo", BossEntity.class, LivingEntity.class,Attack.class));
            attackMethods.put(AttackType.LIGHTNING, BossAttack.class.getMethod("lightniningStrike", BossEntity.class, LivingEntity.class,Attack.class));
            attackMethods.put(AttackType.EXPLODE, BossAttack.class.getMethod("explodeTo", BossEntity.class, LivingEntity.class,Attack.class));
            attackMethods.put(AttackType.TELEPORT, BossAttack.class.getMethod("teleportTo", BossEntity.class, LivingEntity.class,Attack.class));
            attackMethods.put(AttackType.DEFAULT, BossAttack.class.getMethod("physicTo", BossEntity.class, LivingEntity.class,Attack.class));
            // DEFAULT and CRITICAL share physicTo, which branches on the type to choose the damage
            // amount.
            attackMethods.put(AttackType.CRITICAL, BossAttack.class.getMethod("physicTo", BossEntity.class, LivingEntity.class,Attack.class));
            attackMethods.put(AttackType.FREEZE, BossAttack.class.getMethod("freezeTo", BossEntity.class, LivingEntity.class,Attack.class));
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(BossAttack.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger(BossAttack.class.getName()).log(Level.SEVERE, null, ex);
        }
        this.boss = b;
        this.attacks = new ArrayList<Attack>();
        minPeriod=20;
        isAttack=false;
        randomer = new Random();
    }
    
    /**
     * Builds one Attack from each direct subsection of cs, in the order getValues returns the
     * keys. Plain values at that level are skipped.
     */
    public BossAttack(ConfigurationSection cs, Boss b){
        try {
            attackMethods = new EnumMap<AttackType, Method>(AttackType.class);
            for (AttackType at : AttackType.values()) {
                if (at.projectile) {
                    attackMethods.put(at, BossAttack.class.getMethod("shotTo", BossEntity.class, LivingEntity.class,Attack.class));
                }
            }
            attackMethods.put(AttackType.SCATTER, BossAttack.class.getMethod("scatterTo", BossEntity.class, LivingEntity.class,Attack.class));
            attackMethods.put(AttackType.LIGHTNING, BossAttack.class.getMethod("lightniningStrike", BossEntity.class, LivingEntity.class,Attack.class));
            attackMethods.put(AttackType.EXPLODE, BossAttack.class.getMethod("explodeTo", BossEntity.class, LivingEntity.class,Attack.class));
            attackMethods.put(AttackType.TELEPORT, BossAttack.class.getMethod("teleportTo", BossEntity.class, LivingEntity.class,Attack.class));
            attackMethods.put(AttackType.DEFAULT, BossAttack.class.getMethod("physicTo", BossEntity.class, LivingEntity.class,Attack.class));
            attackMethods.put(AttackType.CRITICAL, BossAttack.class.getMethod("physicTo", BossEntity.class, LivingEntity.class,Attack.class));
            attackMethods.put(AttackType.FREEZE, BossAttack.class.getMethod("freezeTo", BossEntity.class, LivingEntity.class,Attack.class));
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(BossAttack.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger(BossAttack.class.getName()).log(Level.SEVERE, null, ex);
        }
        this.attacks = new ArrayList<Attack>();
        // getValues(false) gives only top-level keys, so nested sections below an attack's own
        // section are not read as attacks.
        for (String s : cs.getValues(false).keySet())
        {
            if (cs.isConfigurationSection(s))
            {
                this.attacks.add(new Attack(cs.getConfigurationSection(s)));
            }
        }
        this.boss = b;
        isAttack=false;
        randomer = new Random();
    }
    
    public void startAttack(final BossEntity bossEntity){
        // Does nothing while already running, or with no attacks to run. stopAttack must be called
        // before the list takes effect again.
        if (runnable!=null || attacks.isEmpty()) return;
        runnable = new BukkitRunnable() {

            @Override
            public void run() {
                // Runs every minPeriod ticks. Each attack whose sleep has reached 0 fires, either
                // now or after shift ticks, and its countdown is reset; every other attack counts
                // down by one.
                for (final Attack a : attacks)
                {
                    if (a.sleep==0)
                    {
                        // A positive shift delays only this firing. The countdown is reset
                        // immediately below, so the attack keeps its period but is shifted in
                        // phase by shift ticks.
                        if (a.shift>0) Bukkit.getScheduler().runTaskLater(bossEntity.plugin, new Runnable() {
                            @Override
                            public void run() {
                                a.Attack(bossEntity);
                            }
                        }, a.shift);
                        else a.Attack(bossEntity);
                        a.sleep = a.maxSleep;
                    }
                    else a.sleep--;
                }
                
            }
        };
        // Timer period is the gcd of all attack periods, and each attack counts runs down to zero.
        // Example: periods 40, 60 and 100 give minPeriod 20 and maxSleep 1, 2 and 4. An attack
        // fires on the run where sleep is 0 and then waits maxSleep more runs, so it repeats every
        // (maxSleep+1)*minPeriod ticks, its period. The check above leaves at least one attack
        // for nod.
        int[] array = new int[attacks.size()];
        for (int i=0;i<attacks.size();i++) array[i] = attacks.get(i).period;
        minPeriod = nod(array);
        for (Attack a : attacks)
        {
            // Integer division. Example: period 60 with minPeriod 20 gives maxSleep 2, so the
            // attack fires on every third run.
            a.maxSleep = a.period/minPeriod-1;
            // Starting at maxSleep makes each attack first fire a full period after startAttack,
            // not on the first run. Example: with maxSleep 2 and minPeriod 20, runs at ticks 20
            // and 40 count down, and the attack fires at tick 60.
            a.sleep = a.maxSleep;
        }
        // Both the first delay and the repeat interval are minPeriod ticks.
        runnable.runTaskTimer(bossEntity.plugin, minPeriod, minPeriod);
        isAttack = true;
    }
    
    /**
     * Attack() calls this when the boss entity is gone or dead. Calling it while nothing is
     * scheduled only clears isAttack.
     */
    public void stopAttack(){
        isAttack = false;
        if (runnable==null) return;
        runnable.cancel();
        runnable =null;
    }
    
 /**
  * Folds the array through gcd from left to right. A value equal to the running result skips the
  * call, and a result of 1 ends the loop early. Example: {40, 60, 100} gives gcd(40,60)=20, then
  * gcd(20,100)=20. array[0] is read unconditionally, so at least one element is required; a single
  * element is returned unchanged.
  */
 public int nod(int[] array){
     if(array.length == 1) return array[0];
     int nod = array[0];
     for (int i = 1; i < array.length; i++){
         if (nod != array[i]) {
             nod = gcd(nod,array[i]);
             if (nod == 1)   return (1);
         }
     }
     return (nod);
    }
 
 /**
  * Tries each candidate from min(a,b) down to 1 and returns the first one that divides both
  * numbers. Example: gcd(40,60) checks 40, 39 and so on until it reaches 20. If either value is 0
  * or negative, the loop never runs and the result is 1.
  */
 int gcd(int a, int b) {
     for (int i=Math.min(a,b); i>0; i--)
         if ((a%i==0) && (b%i==0)) 
            return(i);
     return 1;
    }
 
 /**
  * Appends an Attack with default values and returns its index so the caller can configure it in
  * place.
  */
 public int newAttack(){
     this.attacks.add(new Attack());
     return this.attacks.size()-1;
 }
 
 
 /**
  * Fires the event with the configured damage. The attack stops if a listener cancels the event or
  * sets its damage to 0. The event's damage is then used as the freeze length in seconds. With
  * RANGE, every non-creative player within distance of the target is frozen first, then the target
  * itself. The target is cast to Player, which holds because Attack() passes only players.
  */
 public void freezeTo(BossEntity b, LivingEntity t, Attack at)
 {
     BossAttackEvent event = attackEvent(t, b.entity, at.damage);
     if (event.isCancelled() || event.getDamage()==0) return;
     if (at.direction==DirectionType.RANGE)
     {
         for (Entity e : t.getNearbyEntities(at.distance, at.distance, at.distance))
         {
             if (e.getType()==EntityType.PLAYER && ((Player)e).getGameMode()!=GameMode.CREATIVE) directFreeze(b, (Player) e,event.getDamage());
         }
     }
     directFreeze(b, (Player) t,event.getDamage());
 }
 
 /**
  * damage is in seconds; times 20 gives ticks, used both for the slowness effect at amplifier 7
  * and for how long the name stays in the plugin's freezed set. A firework with power 0 and three
  * blue and three aqua ball effects is handed to VisualEffects.instantFirework and removed right
  * after.
  */
 public void directFreeze(final BossEntity b, final Player t, int damage)
 {
     t.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, damage*20, 7, true), true);
     Firework fw = (Firework) t.getWorld().spawnEntity(t.getLocation(), EntityType.FIREWORK);
     FireworkMeta fm = fw.getFireworkMeta();
     fm.clearEffects();
     fm.setPower(0);
     for (int i=0;i<3;i++) fm.addEffect(FireworkEffect.builder().with(FireworkEffect.Type.BALL).withColor(Color.BLUE).build());
     for (int i=0;i<3;i++) fm.addEffect(FireworkEffect.builder().with(FireworkEffect.Type.BALL).withColor(Color.AQUA).build());
     fw.setFireworkMeta(fm);
     VisualEffects.instantFirework(fw);
     fw.remove();
     b.plugin.l.freezed.add(t.getName());
     // Removes the name after damage*20 ticks, the same length as the slowness effect.
     new BukkitRunnable() {
            @Override
            public void run() {
                b.plugin.l.freezed.remove(t.getName());
            }
    }.runTaskLater(b.plugin, damage*20);
 }
 
 /**
  * A SIGHT attack returns, before any event is fired, when the boss is farther than distance from
  * the target's eyes. DEFAULT deals the event's damage. CRITICAL ignores that damage and deals the
  * victim's health minus 1, cast to int. Example: a player at 17.5 health takes 16. With RANGE,
  * nearby non-creative players are hit the same way before the target.
  */
 public void physicTo(BossEntity b, LivingEntity t, Attack at)
 {
     if (at.direction==DirectionType.SIGHT && b.entity.getLocation().distance(t.getEyeLocation())>at.distance) return;
     BossAttackEvent event = attackEvent(t, b.entity, at.damage);
     if (event.isCancelled()) return;
     if (at.direction==DirectionType.RANGE)
     {
         for (Entity e : t.getNearbyEntities(at.distance, at.distance, at.distance))
         {
             if (e.getType()==EntityType.PLAYER && ((Player)e).getGameMode()!=GameMode.CREATIVE)
             {
                 // The same DEFAULT or CRITICAL rule as for the target, worked out from each
                 // player's own health.
                 int damage = (int) (at.type == AttackType.DEFAULT ? event.getDamage() : ((LivingEntity) e).getHealth()-1);
                 ((LivingEntity) e).damage(damage);
                 if (at.type == AttackType.CRITICAL)
                 {
                    VisualEffects.effectEntity(e, VisualEffects.Effect.MAGICCRIT, e.getLocation(),new Vector(1.5, 1.5, 1.5),0.1f,100);
                 }
                 else
                 {
                     VisualEffects.effectEntity(e, VisualEffects.Effect.CRIT, e.getLocation(), new Vector(0.5, .5, 0.5));
                 }
             }
         }
     }
    int damage = (int) (at.type == AttackType.DEFAULT ? event.getDamage() : t.getHealth()-1);
    t.damage(damage);
    if (at.type == AttackType.CRITICAL)
    {
        VisualEffects.effectEntity(t, VisualEffects.Effect.MAGICCRIT, t.getLocation(),new Vector(1.5, 1.5, 1.5),0.1f,100);
    }
    else
    {
        VisualEffects.effectEntity(t, VisualEffects.Effect.CRIT, t.getLocation(), new Vector(0.5, .5, 0.5));
    }
     
 }
 
 /**
  * The event is fired with the configured damage only so listeners can cancel; its damage is not
  * used afterwards. TargetType.ALL is checked first and always pulls the target to the boss.
  * Otherwise, RANGE moves nearby non-creative players onto the target but leaves the target where
  * it is. INSIDE moves the boss onto the target, and any other direction pulls the target to the
  * boss. Portal particles are shown where each moving entity starts.
  */
 public void teleportTo(BossEntity b, LivingEntity t, Attack at)
 {
     if (isAttackCancelled(t, b.entity, at.damage)) return;
     if (at.target==TargetType.ALL)
     {
         VisualEffects.effectEntity(t, VisualEffects.Effect.PORTAL, t.getLocation().clone(),new Vector(.5, .5, 0.5));
         t.teleport(b.entity);
     }
     else if (at.direction==DirectionType.RANGE)
     {
         for (Entity ent : t.getNearbyEntities(at.distance, at.distance, at.distance))
         {
             if (ent.getType()==EntityType.PLAYER && ((Player)ent).getGameMode()!=GameMode.CREATIVE)
             {
                 VisualEffects.effectEntity(ent, VisualEffects.Effect.PORTAL, ent.getLocation().clone(),new Vector(.5, .5, 0.5));
                 ent.teleport(t);
             }
         }
     }
     else if (at.direction==DirectionType.INSIDE)
     {
         VisualEffects.effectEntity(b.entity, VisualEffects.Effect.PORTAL, b.entity.getLocation().clone(),new Vector(1, 1, 1),.1f,100);
         b.entity.teleport(t);
     }
     else
     {
         VisualEffects.effectEntity(t, VisualEffects.Effect.PORTAL, t.getLocation().clone(),new Vector(.5, .5, 0.5));
         t.teleport(b.entity);
     }   
 }
 
 /**
  * Explosion power is the event's damage, so listeners can scale it; the two false arguments ask
  * for no fire and no block damage. RANGE explodes at the eyes of each nearby non-creative player
  * but not at the target, whom getNearbyEntities leaves out. INSIDE explodes at the target's eyes.
  * Any other direction explodes at the boss's own eyes.
  */
 public void explodeTo(BossEntity b, LivingEntity t, Attack at)
 {
    BossAttackEvent e = attackEvent(t, b.entity, at.damage);
    if (e.isCancelled()) return;
    if (at.direction==DirectionType.RANGE)
    {
        for (Entity ent : t.getNearbyEntities(at.distance, at.distance, at.distance))
            if (ent.getType()==EntityType.PLAYER && ((Player)ent).getGameMode()!=GameMode.CREATIVE) b.entity.getWorld().createExplosion(((LivingEntity) ent).getEyeLocation().getX(), ((LivingEntity) ent).getEyeLocation().getY(), ((LivingEntity) ent).getEyeLocation().getZ(), e.getDamage(), false, false);
    }
    else if (at.direction==DirectionType.INSIDE)
    {
        b.entity.getWorld().createExplosion(t.getEyeLocation().getX(), t.getEyeLocation().getY(), t.getEyeLocation().getZ(), e.getDamage(), false, false);
    }
    else b.entity.getWorld().createExplosion(b.entity.getEyeLocation().getX(), b.entity.getEyeLocation().getY(), b.entity.getEyeLocation().getZ(), e.getDamage(), false, false);
 }
 
 /**
  * Fires the event with damage 0, so listeners can only cancel it. It then strikes lightning at
  * the target and, with RANGE, at each nearby non-creative player first.
  */
 public void lightniningStrike(BossEntity b, LivingEntity t, Attack at)
 {
    if (isAttackCancelled(t, b.entity, 0)) return;
    if (at.direction==DirectionType.RANGE)
    {
        for (Entity e : t.getNearbyEntities(at.distance, at.distance, at.distance))
        {
            if (e.getType()==EntityType.PLAYER && ((Player)e).getGameMode()!=GameMode.CREATIVE) t.getWorld().strikeLightning(e.getLocation());
        }
    }
    t.getWorld().strikeLightning(t.getLocation());
 }
 
 /**
  * The upward component is damage times 0.1; the horizontal one is the raw X and Z offset in
  * blocks, unscaled. Example: a target 3 blocks east of the boss with damage 5 gets velocity (3,
  * 0.5, 0). INSIDE lifts the target straight up. RANGE lifts the target, then pushes each nearby
  * player away from it. Any other direction pushes the target away from the boss.
  */
 public void scatterTo(BossEntity b, LivingEntity t, Attack at)
 {
    if (isAttackCancelled(t, b.entity, 0)) return;
    Vector v = new Vector(0,0,0);
    v.setY(0.1*at.damage);
    if (at.direction==DirectionType.INSIDE)
    {
        VisualEffects.effectEntity(t, VisualEffects.Effect.CLOUD, t.getLocation(), new Vector(0.5, .5, 0.5));
        t.setVelocity(v);
    }
    else if (at.direction==DirectionType.RANGE)
    {
        t.setVelocity(v);
        for (Entity e : t.getNearbyEntities(at.distance, at.distance, at.distance))
        {
            if (e.getType()==EntityType.PLAYER && ((Player)e).getGameMode()!=GameMode.CREATIVE)
            {
                // v is shared across the loop; only X and Z are overwritten for each player, and Y
                // keeps the lift.
                v.setX(e.getLocation().getX()-t.getLocation().getX());
                v.setZ(e.getLocation().getZ()-t.getLocation().getZ());
                VisualEffects.effectEntity(t, VisualEffects.Effect.CLOUD, t.getLocation(), new Vector(0.5, .5, 0.5));
                e.setVelocity(v);
            }
        }
    }
    else
    {
        v.setX(t.getLocation().getX()-b.entity.getLocation().getX());
        v.setZ(t.getLocation().getZ()-b.entity.getLocation().getZ());
        VisualEffects.effectEntity(t, VisualEffects.Effect.CLOUD, t.getLocation(), new Vector(0.5, .5, 0.5));
        t.setVelocity(v);
    }
 }
 
 
 
 /**
  * INSIDE fires no projectile. For SMALL_FIREBALL it sets the target burning for damage seconds.
  * For POTION it applies the effect with id amount for distance ticks at amplifier damage. Other
  * shot types do nothing with INSIDE. DOWNFALL spawns the projectile above the target, at getMaxY
  * height, aimed at its feet. RANGE shoots from the target at each nearby non-creative player, and
  * any other direction shoots from the boss at the target.
  */
 public void shotTo(BossEntity b, LivingEntity t, Attack at)
 {
    if (isAttackCancelled(t, b.entity, at.damage)) return;
    if (at.direction==DirectionType.INSIDE)
    {
        if (at.type==AttackType.SMALL_FIREBALL)
        {
            t.setFireTicks(at.damage*20);
        }
        else if (at.type==AttackType.POTION)
        {
            t.addPotionEffect(new PotionEffect(PotionEffectType.getById(at.amount), at.distance, at.damage), true);
        }
    }
    else if (at.direction==DirectionType.DOWNFALL)
    {
        Location f = t.getLocation();
        f=f.add(0,getMaxY(f),0);
        shotFromTo(f, t.getLocation(), at, b);
    }
    else if (at.direction==DirectionType.RANGE)
    {
        for (Entity e : t.getNearbyEntities(at.distance, at.distance, at.distance))
        {
            if (e.getType()==EntityType.PLAYER && ((Player)e).getGameMode()!=GameMode.CREATIVE)
            {
                shotFromTo(t, (LivingEntity)e, at, b);
            }
        }
    }
    else 
    {
        shotFromTo(b.entity, t, at, b);
    }
 }

    /**
     * Launches the projectile from entity f and records f as its shooter, so a RANGE shot counts
     * as coming from the target.
     */
    private void shotFromTo(LivingEntity f, LivingEntity t, Attack at, BossEntity b) {
        Projectile a =  f.launchProjectile(at.type.proj);
        a.setShooter(f);
        setProjectile(f.getEyeLocation(),t.getEyeLocation(), at, b,a);
    }
    
    /**
     * Spawns the projectile at a bare location with no shooter, used by DOWNFALL, where no entity
     * fires it.
     */
    private void shotFromTo(Location f, Location t, Attack at, BossEntity b){
        Projectile a = f.getWorld().spawn(f, (Class<? extends Projectile>) at.type.proj);
        setProjectile(f,t, at, b,a);
    }

    /**
     * Tags the projectile with "BossDamage" metadata holding the configured damage, not any damage
     * a listener changed. Speed is sqrt(distance * 0.05/0.5) * 3, about sqrt(distance*0.1)*3.
     * Example: a 40-block shot gives sqrt(4)*3 = 6. The direction is measured from the
     * projectile's actual spawn point, while the distance is measured from f.
     */
    private void setProjectile(Location f, Location t, Attack at, BossEntity b, Projectile a){
        a.setMetadata("BossDamage", new FixedMetadataValue(b.plugin, at.damage));
        a.setBounce(false);
        Vector v = new Vector(t.getX()-a.getLocation().getX(), t.getY()-a.getLocation().getY(), t.getZ()-a.getLocation().getZ());
        v = v.normalize().multiply(Math.sqrt(t.distance(f)*0.05F/0.5F)*3);
        // Fireball types instead get the unit vector as both their direction and velocity, so
        // their speed is 1 whatever the distance.
        if (at.type==AttackType.FIREBALL || at.type==AttackType.SKULL || at.type==AttackType.SMALL_FIREBALL)
        {
            ((Fireball)a).setDirection(v.normalize());
            a.setVelocity(v.normalize());
        }
        else a.setVelocity(v);
        // For explosive fireballs and skulls, damage is used as the explosion yield, and they set
        // no fire.
        if (at.type==AttackType.FIREBALL || at.type==AttackType.SKULL)
        {
            ((Fireball)a).setYield(at.damage);
            ((Fireball)a).setIsIncendiary(false);
        }
        else if (at.type==AttackType.POTION)
        {
            // The thrown potion's item carries effect id amount, both as main effect and as a
            // custom effect lasting distance ticks at amplifier damage, the same values as an
            // INSIDE potion.
            ThrownPotion p = (ThrownPotion) a;
            ItemStack potion = new ItemStack(373, 1, (short)16384);
            PotionMeta pm = (PotionMeta) potion.getItemMeta();
            pm.setMainEffect(PotionEffectType.getById(at.amount));
            pm.addCustomEffect(new PotionEffect(PotionEffectType.getById(at.amount), at.distance, at.damage), true);
            potion.setItemMeta(pm);
            p.setItem(potion);
        }
    }

    /**
     * Calls the event synchronously through the plugin manager and reports only whether a listener
     * cancelled it, so any damage change is dropped. Handlers that use the changed damage call
     * attackEvent instead.
     */
    private boolean isAttackCancelled(LivingEntity t, LivingEntity b, int damage){
        BossAttackEvent event = new BossAttackEvent(t, b, boss.parent.name, boss.boss_name, damage);
        Bukkit.getPluginManager().callEvent(event);
        return event.isCancelled();
    }
    
    /**
     * Same as isAttackCancelled, but returns the event so the caller can read the damage a
     * listener may have set.
     */
    private BossAttackEvent attackEvent(LivingEntity t, LivingEntity b, int damage){
        BossAttackEvent event = new BossAttackEvent(t, b, boss.parent.name, boss.boss_name, damage);
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }
    
    /**
     * Type of Attacks
     */
    public enum AttackType{
        
        /**
         * Returned by fromString for unknown labels; it has no handler, and Attack() logs and
         * skips it.
         */
        NULL("NULL", false),
        ARROW("Arrow", true),
        SMALL_FIREBALL("SFireball", true),
        FIREBALL("Fireball", true),
        EGG("Egg", true),
        SNOWBALL("Snowball", true),
        SKULL("WScull", true),
        POTION("Potion", true),
        DEFAULT("Default", false),
        EXPLODE("Explosion", false),
        SCATTER("Scatter", false),
        LIGHTNING("Lightning", false),
        TELEPORT("Teleport",false),
        CRITICAL("Crit",false),
        FREEZE("Freeze",false)
        ;
        public final Class proj;
        public final boolean projectile;
        public final String name;

        /**
         * proj is chosen by comparing the label string, not the constant. A label not in this
         * chain leaves proj null, so shotTo would fail for a projectile type whose label is
         * missing here.
         */
        private AttackType(final String label,final boolean isProjectile)
        {
            if (label.equalsIgnoreCase("Arrow")) this.proj = org.bukkit.entity.Arrow.class;
            else if (label.equalsIgnoreCase("SFireball")) this.proj = org.bukkit.entity.SmallFireball.class;
            else if (label.equalsIgnoreCase("Fireball")) this.proj = org.bukkit.entity.Fireball.class;
            else if (label.equalsIgnoreCase("Egg")) this.proj = org.bukkit.entity.Egg.class;
            else if (label.equalsIgnoreCase("WScull")) this.proj = org.bukkit.entity.WitherSkull.class;
            else if (label.equalsIgnoreCase("Snowball")) this.proj = org.bukkit.entity.Snowball.class;
            else if (label.equalsIgnoreCase("Potion")) this.proj = org.bukkit.entity.ThrownPotion.class;
            else this.proj = null;
            this.projectile = isProjectile;
            this.name = label;
        }
        
        /**
         * Matches the label case-insensitively, not the constant name; for example "sfireball"
         * gives SMALL_FIREBALL. An unknown or null string gives NULL.
         */
        public static AttackType fromString(final String s){
            for (final AttackType type : AttackType.values())
            {
                if (type.name.equalsIgnoreCase(s)) return type;
            }
            return NULL;
        }
        
        @Override
        public String toString() {
            return name;
        }
    }
    
    /**
     * Type of Targets
     */
    public enum TargetType{
        
        /**
         * The numbers are the codes stored under "target" in the configuration.
         */
        DEFAULT(0,"DEFAULT"),
        NEAREST(1,"NEAREST"),
        RANDOM(2,"RANDOM"),
        ALL(3,"ALL");
        
        public final int target;
        public final String name;
        
        private TargetType(final int tt,final String name){
            this.target = tt;
            this.name = name;
        }
        
        /**
         * An unknown code falls back to DEFAULT, while fromName returns null instead.
         */
        public static TargetType fromInt(final int i){
            for (final TargetType type : TargetType.values()){
                if (type.target==i) return type;
            }
            return DEFAULT;
        }
        
        public static TargetType fromName(final String name){
            for (final TargetType type : TargetType.values()){
                if (type.name.equalsIgnoreCase(name)) return type;
            }
            return null;
        }
        
        @Override
        public String toString() {
            return name;
        }
    }
    
    /**
     * Type of Target Location
     */
    public enum DirectionType{
        
        /**
         * The numbers are the codes stored under "direction" in the configuration.
         */
        SIGHT(0,"SIGHT"),
        DOWNFALL(1,"DOWNFALL"),
        INSIDE(2,"INSIDE"),
        RANGE(3,"RANGE");
        
        public final int direction;
        public final String name;
        
        private DirectionType(final int tt,final String name){
            this.direction = tt;
            this.name = name;
        }
        
        /**
         * Unlike TargetType, an unknown code throws. Attack(ConfigurationSection) does not catch
         * it, so it propagates out of the BossAttack constructor.
         */
        public static DirectionType fromInt(final int i){
            for (final DirectionType type : DirectionType.values()){
                if (type.direction==i) return type;
            }
            throw new RuntimeException("Wrong direction type!");
        }
        
        public static DirectionType fromName(final String name){
            for (final DirectionType type : DirectionType.values()) {
                if (type.name.equalsIgnoreCase(name)) return type;
            }
            return null;
        }
        
        @Override
        public String toString() {
            return name;
        }
    }
    
    /**
     * Attack Data
     */
    public class Attack{

        public AttackType type;
        public TargetType target;
        public DirectionType direction;
        
        /**
         * Meaning depends on type: hit points, freeze seconds, explosion power and fireball yield,
         * scatter lift in tenths, burn seconds, or potion amplifier.
         */
        public int damage;
        /**
         * Ticks between firings; startAttack turns it into maxSleep through the gcd of all
         * periods.
         */
        public int period;
        /**
         * Number of shots per firing for projectile types, except POTION, where it is the potion
         * effect id.
         */
        public int amount;
        /**
         * Radius around the target for RANGE, the maximum reach for SIGHT physical hits, and the
         * duration in ticks for potions.
         */
        public int distance;
        /**
         * Radius around the boss used to find targets, to reselect a target that is too far away,
         * and for messages to ALL.
         */
        public int range;
        /**
         * Runs left before the next firing; counted down by the timer and reset to maxSleep.
         */
        public int sleep;
        public int maxSleep;
        /**
         * Delay in ticks added to each firing; 0 fires at once.
         */
        public int shift;
        
        public String text;
        /**
         * Defaults for newAttack; distance stays 0 and must be set before RANGE or SIGHT mean
         * anything.
         */
        public Attack(){

            this.type = AttackType.NULL;
            this.target = TargetType.DEFAULT;
            this.direction = DirectionType.SIGHT;
            this.period = 20;
            this.damage = 5;
            this.amount = 1;
            this.shift = 0;
            this.range = 3;
            this.text = "";
        }
        
        /**
         * getInt reads missing numeric keys as 0. shift and text are read only when present, and
         * text falls back to an empty string.
         */
        public Attack(ConfigurationSection cs){
            this.type = AttackType.fromString(cs.getString("type"));
            this.target = TargetType.fromInt(cs.getInt("target"));
            this.direction = DirectionType.fromInt(cs.getInt("direction"));
            this.range = cs.getInt("target-range");
            this.period = cs.getInt("period");
            this.damage = cs.getInt("damage");
            this.amount = cs.getInt("amount");
            this.distance = cs.getInt("distance");
            if (cs.isSet("shift")) this.shift = cs.getInt("shift");
            if (cs.isString("text")) this.text = cs.getString("text");
            else this.text="";
        }
        
        /**
         * Writes the same keys the loading constructor reads. shift and text are written only when
         * set, matching the isSet and isString checks on load.
         */
        public void save(ConfigurationSection cs){
            cs.set("type", this.type.toString());
            cs.set("target", this.target.target);
            cs.set("direction", this.direction.direction);
            cs.set("period", this.period);
            cs.set("damage", this.damage);
            cs.set("amount", this.amount);
            cs.set("distance", this.distance);
            cs.set("target-range", this.range);
            if (this.shift>0) cs.set("shift", shift);
            if (!this.text.isEmpty()) cs.set("text", this.text);
        }
        
        /**
         * Run by the timer or a delayed task. It stops the whole timer if the boss entity is gone
         * or dead. It makes sure a target exists, reselecting when the target is farther than
         * range from the boss's eyes, then invokes the handler for each chosen player. Any
         * exception, including failures from reflection, is logged and swallowed, so one failing
         * attack does not end the timer.
         */
        public void Attack(BossEntity bossEntity){
            try
            {
                if (bossEntity.entity==null || bossEntity.entity.isDead())
                {
                    stopAttack();
                    return;
                }
                if (this.type==AttackType.NULL)
                {
                    Bukkit.getLogger().log(Level.INFO,"[LokiDungeons]: {0} from {1} has NULL attack!",new Object[]{bossEntity.boss.boss_name, bossEntity.boss.parent.name});
                    return;
                }
                // A non-positive amount is written back as 1, so the shot loop runs at least once.
                if (amount<=0) amount = 1;
                // The next line reads bossEntity.target, so SelectTarget(false) must leave a
                // target set.
                if (bossEntity.target == null) bossEntity.SelectTarget(false);
                if (bossEntity.target.getLocation().distance(bossEntity.entity.getEyeLocation())>this.range) bossEntity.SelectTarget(true);
                Method m = attackMethods.get(this.type);
                LivingEntity t = null;
                if (this.target!=TargetType.ALL)
                {
                    
                    // Projectile types other than POTION repeat amount times and pick a target
                    // each time. Example: ARROW with amount 3 under RANDOM may hit three different
                    // players. The handler is invoked only when the pick is a player.
                    for (int i =0;i<((type.projectile && type!=AttackType.POTION) ? amount : 1);i++ )
                    {
                        t = getTarget(bossEntity);
                        if (t!=null && t.getType()==EntityType.PLAYER) m.invoke(BossAttack.this, bossEntity, t,this);
                    }
                }
                else 
                {
                    // ALL attacks every player within range of the boss, amount times for shot
                    // types. Creative players are not filtered out here, as they are under
                    // NEAREST.
                    for (int i =0;i<((type.projectile && type!=AttackType.POTION) ? amount : 1);i++ )
                    {
                        for (Entity e : bossEntity.entity.getNearbyEntities(this.range, this.range, this.range))
                        {

                            // Each player found is attacked once.
                            if (e.getType()==EntityType.PLAYER) m.invoke(BossAttack.this, bossEntity, e,this);
                        }
                    }
                }
                // A message goes as a whisper to the last target of an INSIDE attack that is not
                // ALL, to players within range for ALL, and as a plain say otherwise.
                if (!text.isEmpty())
                {
                    if ((t!=null) && (this.direction==DirectionType.INSIDE) && (target != TargetType.ALL)) bossEntity.boss.whisper(text,(Player) t);
                    else if (target==TargetType.ALL) bossEntity.boss.say(text, this.range);
                    else bossEntity.boss.say(text);
                }
            }
            catch(Exception ex){Logger.getLogger(BossAttack.class.getName()).log(Level.SEVERE, null, ex);}
        }

        /**
         * NEAREST returns the closest non-creative player within range, or null when there is
         * none. RANDOM and DEFAULT work as described in the comments below.
         */
        private LivingEntity getTarget(BossEntity bossEntity) {
            if (this.target==TargetType.NEAREST)
            {
                Entity ret = null;
                for (Entity e : bossEntity.entity.getNearbyEntities(this.range, this.range, this.range))
                {
                    if (e.getType()==EntityType.PLAYER && ((Player) e).getGameMode() != GameMode.CREATIVE)
                    {
                        // The comparison is strict, so on a tie the player found first is kept.
                        if ((ret == null) || ret.getLocation().distance(bossEntity.entity.getLocation())>e.getLocation().distance(bossEntity.entity.getLocation())) ret = e;
                    }
                }
                return (LivingEntity) ret;
            }
            else if (this.target==TargetType.RANDOM)
            {
                // Picks from every nearby entity, not only players. Attack() invokes the method
                // only when the result is a player; with nothing nearby the result is null.
                List <Entity> ne = bossEntity.entity.getNearbyEntities(this.range, this.range, this.range);
                if (ne.isEmpty()) return null;
                Entity e = ne.get(randomer.nextInt(ne.size()));
                return e instanceof LivingEntity ? (LivingEntity) e : null;
            }
            else
            {
                // Switches to a new target when the current one's health has not changed since the
                // last check. Otherwise it stores the new health for the next comparison.
                if (bossEntity.lastHealth==bossEntity.target.getHealth()) bossEntity.SelectTarget(true);
                else bossEntity.lastHealth = bossEntity.target.getHealth();
                return bossEntity.target;
            }
        }
    }

    /**
     * Writes each attack under "attack" with keys "0", "1" and so on, in list order. The second
     * constructor reads these subsections back into the list.
     */
    public void save(final ConfigurationSection root){
        ConfigurationSection cs0 = root.createSection("attack");
        for (int i = 0;i<attacks.size();i++)
        {
            ConfigurationSection cs1 = cs0.createSection(String.valueOf(i));
            attacks.get(i).save(cs1);            
        }
    }
}
