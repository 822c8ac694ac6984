/*
 * Turns the plugin's dungeon-building chat commands into edits of in-memory Dungeon, Boss,
 * BossAttack and Pack objects. onCommand strips the label to a bare word and routes it to one
 * handler per command. Each handler checks its arguments by position, looks the dungeon up with
 * plugin.getDungeon, then finds a boss by name or a pack by hash code and changes its fields in
 * place. Several handlers read the sender's selection from plugin.players, keyed by the lowercased
 * player name, so an area or point must be selected before those commands are run. Equipment and
 * loot editing only opens an inventory whose title carries the dungeon name, a marker letter and
 * the boss name or pack hash.
 */
package dungeons;

import dungeons.events.DungeonLoadEvent;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Bukkit CommandExecutor for all the ld* commands. In Bukkit, a false return makes the server
 * print the command's usage text, so handlers return false for malformed input and true once a
 * command is handled.
 */
public class commandBlock implements CommandExecutor {
	/**
	 * Shared plugin instance that owns the dungeon list, the per-player selections, the dungeon
	 * world name and the load/save/reload routines used by the handlers.
	 */
	private final LokiDungeons plugin;

	public commandBlock(LokiDungeons plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Normalises the label to its first word with slashes removed, so "/ldcd foo" becomes
		// "ldcd" before it is compared case-insensitively.
		String cmd_label = cmd.getLabel().replaceAll("/", "").split(" ")[0];
		
		// Console senders are refused up front because handlers cast the sender to Player and look
		// up a per-player selection.
		if (sender instanceof ConsoleCommandSender) {
			sender.sendMessage("Only by player!");
			return true;
		}
		else if (cmd_label.equalsIgnoreCase("ldcd"))  return ( onCreateListCommand(sender, cmd, args) );
		else if (cmd_label.equalsIgnoreCase("ldce"))  return ( onWayEditCommand(sender, cmd, args) );
		else if (cmd_label.equalsIgnoreCase("ldcm"))  return ( onCreatureEditCommand(sender, cmd, args) );
		else if (cmd_label.equalsIgnoreCase("ldep"))  return ( onPackEditCommand(sender, cmd, args) );
		else if (cmd_label.equalsIgnoreCase("ldeb"))  return ( onBossConfigCommand(sender, cmd, args) );
		else if (cmd_label.equalsIgnoreCase("ldea"))  return ( onBossAttackCommand(sender, cmd, args) );
		else if (cmd_label.equalsIgnoreCase("ldrd"))  return ( onRemoveDungeonCommand(sender, cmd, args) );
		else if (cmd_label.equalsIgnoreCase("ldet"))  return ( onTextCommand(sender, cmd, args) );
		else if (cmd_label.equalsIgnoreCase("ldtc"))  return ( onTechnicsCommand(sender, cmd, args) );
		
		// Labels not listed above fall through to false, which makes Bukkit show the usage text.
		return false;
	}

	/**
	 * With no arguments, lists every dungeon. With exactly two (name, time), creates a dungeon
	 * owned by the lowercased sender name. Any other argument count is a usage error.
	 */
	private boolean onCreateListCommand(CommandSender sender, Command cmd, String[] args) {
		if (args==null || args.length<1) {
			// resetTime is divided by 20 to print seconds, at 20 ticks per second: a resetTime of
			// 6000 shows as "300s".
			for (Dungeon d : plugin.dungeons)
				sender.sendMessage("[LokiDungeons]: " + d.name + ": " + d.packes.size() + " packs, " + d.bosses.size() 
					+ " bosses, reset time: " + (d.resetTime/20) + "s, isLoaded: " + d.loaded + " isCompleated: " + d.compleated );
			return true;
		}
		
		if (args.length != 2) {
			return false;
		}
		
		int time;
		try {	
			// Any text that Integer.parseInt rejects, such as "10s", reports a wrong time and
			// returns false before anything is created.
			time = Integer.parseInt(args[1]);
		}
		catch (Exception ex) {
			sender.sendMessage("[LokiDungeons]: Wrong time!");
			return false;
		}
		
		// A false result from createDungeon is reported to the player as either a duplicate name
		// or a missing area selection.
		if (!plugin.createDungeon(sender.getName().toLowerCase(), args[0], time)) {
			sender.sendMessage("[LokiDungeons]: Error! Dungeon with same name already created or you haven't select area!");
			return false;
		}
		else {
			sender.sendMessage("[LokiDungeons]: Dungeon was created. You must configurate it.");	
			return true;
		}
	}
	
	/**
	 * Sets entry, exit or respawn locations for a dungeon. The meaning of "enter" and "exit"
	 * depends on which world the player stands in. In the dungeon world (plugin.world), enter and
	 * respawn are single points and exit is a zone, and all of them must lie inside the dungeon.
	 * In any other world, enter is a zone, exit and respawn are points, and each records that
	 * world's name.
	 */
	private boolean onWayEditCommand(CommandSender sender, Command cmd, String[] args) {
		if (args==null || args.length!=2) {
			return false;
		}
		
		// Only the three keywords enter, exit and respawn are accepted, in any case. Anything else
		// is a usage error.
		if (! (args[1].equalsIgnoreCase("exit") || args[1].equalsIgnoreCase("enter") || args[1].equalsIgnoreCase("respawn"))  ) {
			return false;
		}
		
		Dungeon d = plugin.getDungeon(args[0]);
		if (d == null) {
			sender.sendMessage("[LokiDungeons]: Cann't find dungeon!");
			return false;
		}
		
		// The cast is safe here only because onCommand has already rejected console senders.
		Player p = (Player) sender;
		LokiDungeons.positions pos = plugin.players.get(p.getName().toLowerCase());
		// A full two-corner selection is required even for the point forms, which read only corner
		// 0.
		if (pos==null || !pos.isFull()) {
			sender.sendMessage("[LokiDungeons]: You haven't select area!");
			return false;
		}
		
		if (p.getWorld().getName().equalsIgnoreCase(plugin.world)) {
			if (args[1].equalsIgnoreCase("enter")) {
				// The entry point inside the dungeon must pass in_this, so it cannot be placed
				// outside the dungeon's bounds.
				if (!d.in_this(pos.getX0(), pos.getY0(), pos.getZ0())) {
					sender.sendMessage("[LokiDungeons]: Wrong position!");
					return false;
				}
			
				d.setEnter(pos.getX0(), pos.getY0(), pos.getZ0());
				sender.sendMessage("[LokiDungeons]: Entry point successfuly created!");
			}
			else if (args[1].equalsIgnoreCase("exit")) {
				// Both corners of the exit zone are checked, so a zone that pokes outside the
				// dungeon is rejected as a whole.
				if (!d.in_this(pos.getX0(), pos.getY0(), pos.getZ0()) || !d.in_this(pos.getX1(), pos.getY1(), pos.getZ1())) {
					sender.sendMessage("[LokiDungeons]: Wrong position!");
					return false;
				}
			
				d.setExit(pos.getX0(), pos.getY0(), pos.getZ0(), pos.getX1(), pos.getY1(), pos.getZ1());
				sender.sendMessage("[LokiDungeons]: Exit zone successfuly created!");
			}
			else if (args[1].equalsIgnoreCase("respawn")) {
				if (!d.in_this(pos.getX0(), pos.getY0(), pos.getZ0())) {
					sender.sendMessage("[LokiDungeons]: Wrong position!");
					return false;
				}
			
				// The respawn point in the dungeon world is stored with the dungeon's own world
				// name, not the player's world.
				d.setRespawn(pos.getX0(), pos.getY0(), pos.getZ0(), d.world);
				sender.sendMessage("[LokiDungeons]: Respawn point successfuly created!");
			}
			
			return true;
		}
		else {
			if (args[1].equalsIgnoreCase("enter")) {
				// Outside the dungeon world, the selected box becomes the entry zone, tagged with
				// the world the player is standing in.
				d.setEntry(pos.getX0(), pos.getY0(), pos.getZ0(), pos.getX1(), pos.getY1(), pos.getZ1(), p.getWorld().getName());
				sender.sendMessage("[LokiDungeons]: Entry zone successfuly created!");
			}
			else if (args[1].equalsIgnoreCase("exit")) {
				d.setWExit(pos.getX0(), pos.getY0(), pos.getZ0(),  p.getWorld().getName());
				sender.sendMessage("[LokiDungeons]: Exit point successfuly created!");
			}
			else if (args[1].equalsIgnoreCase("respawn")) {
				d.setRespawn(pos.getX0(), pos.getY0(), pos.getZ0(), p.getWorld().getName());
				sender.sendMessage("[LokiDungeons]: Respawn point successfuly created!");
			}
			
			return true;
		}
	}
	
	/**
	 * Lists or adds bosses and packs. With 2 arguments it lists; "boss" with 5 adds a boss (name,
	 * type, health); "pack" with 4 either removes a pack by id or adds a pack (type, amount). Any
	 * other combination of kind and count returns false.
	 */
	private boolean onCreatureEditCommand(CommandSender sender, Command cmd, String[] args) {
		if (args==null || ( args.length!=2 && args.length!=4 && args.length!=5)) {
			return false;
		}
		
		if ( !"boss".equalsIgnoreCase(args[1]) && !"pack".equalsIgnoreCase(args[1]) ) {
			return false;
		}
		
		Dungeon d = plugin.getDungeon(args[0]);
		if (d == null) {
			sender.sendMessage("[LokiDungeons]: Cann't find dungeon!");
			return false;
		}
		
		if ( "boss".equalsIgnoreCase(args[1]) ) {
			if (args.length==2) {
				// An empty boss list is answered with a message and still counts as handled.
				if (d.bosses.isEmpty()) {
					sender.sendMessage("[LokiDungeons]: There is not any bosses.");
					return true;
				}
				
				sender.sendMessage("[LokiDungeons]: There is " + d.bosses.size() + " bosses.");
				for (Boss b : d.bosses) {
					sender.sendMessage("[LokiDungeons]: " + b.boss_name + " " + b.boss_type + ", " + b.boss_health + 
						" health and his loot: " + b.boss_loot);
					sender.sendMessage("[LokiDungeons]: spawn X/Y/Z: " + b.boss_spawn.x + "/" + b.boss_spawn.y + "/" +  
						b.boss_spawn.z + " init block X/Y/Z: " + b.init.x + "/" + b.init.y + "/" + b.init.z );
					
					sender.sendMessage("[LokiDungeons]: death block X/Y/Z: " + b.death.x + "/" + b.death.y + "/" +  
						b.death.z + " chest block X/Y/Z: " + b.chest.x + "/" + b.chest.y + "/" + b.chest.z);
					
					if (b.defeated) {
						sender.sendMessage( "[LokiDungeons]: " + ChatColor.RED + "Was defeated." );
					}
					else {
						sender.sendMessage( "[LokiDungeons]: " + ChatColor.GREEN + "Is alive." );
					}
					
					if (b.spawned) {
						sender.sendMessage( "[LokiDungeons]: " + ChatColor.RED + "Already spawned." );
					}
					else {
						sender.sendMessage( "[LokiDungeons]: " + ChatColor.GREEN + "Isn't spawned." );
					}
				}
			}
			else if (args.length==5) {
				// A new boss's spawn point is taken from selection corner 0, but a full selection
				// is still required.
				LokiDungeons.positions pos = plugin.players.get(sender.getName().toLowerCase()); 
				if (pos==null || !pos.isFull()) {
					sender.sendMessage("[LokiDungeons]: You hadn't select area!");
					return false;
				}
				
				// Bukkit's EntityType.fromName gives null for unknown names, so the type is
				// validated before the Boss is built.
				if ( EntityType.fromName(args[3]) ==null) {
					sender.sendMessage("[LokiDungeons]: Wrong boss type!");
					return false;
				}
				
				int health = 0;
				// The digits-only pattern rejects signs and letters, so "-5" and "5hp" both fail
				// here. The check below then rejects "0".
				if (!args[4].matches("[\\d]+")) {
					sender.sendMessage("[LokiDungeons]: Wrong boss health!");
					return false;
				}
				
				health = Integer.parseInt(args[4]);
				if (health < 1) {
					sender.sendMessage("[LokiDungeons]: Too low health!");
					return false;
				}
				
				d.bosses.add(new Boss(args[2], args[3], health, pos.getX0(), pos.getY0(), pos.getZ0(), d));
				sender.sendMessage("[LokiDungeons]: Boss compleatly added.");
			}
			else {
				return false;
			}
		}
		else {
			if (args.length==2) {
				if (!d.packes.isEmpty()) {
					sender.sendMessage("[LokiDungeons]: There is " + d.packes.size() + " packes.");
					for (Pack p : d.packes) {
						// The pack's hashCode is shown as its UID. This is the same number that
						// "pack remove" and the ldep command use to find the pack.
						sender.sendMessage("[LokiDungeons]: UID:" + p.hashCode() + " " + 
								p.packType + "*" + p.getAmount() + ", X:" + p.pack_x + ", Y:" + p.pack_y + ", Z:" + p.pack_z );
					}
				}
				else {
					sender.sendMessage("[LokiDungeons]: There is not any packs.");
				}
			}
			else if (args.length==4) {
				// With four arguments, the word "remove" in the third position selects removal;
				// any other word there is treated as a mob type for a new pack.
				if (args[2].equalsIgnoreCase("remove")) {
					if (d.packes.isEmpty()) {
						sender.sendMessage("[LokiDungeons]: There is not any packs.");
						return false;
					}
					
					// An optional leading minus is allowed because hash codes, and therefore pack
					// ids, can be negative.
					if (args[3].matches("(-)?[\\d]+")) {
						int id = Integer.parseInt(args[3]);
						boolean compleat = false;
						for (Pack p : d.packes) {
							if (p.hashCode() == id) {
								// Removing during the for-each loop works only because break
								// follows at once, so the iterator is never advanced after the
								// list has changed.
								d.packes.remove(p);
								sender.sendMessage("[LokiDungeons]: Pack compleatly removed!");
								compleat = true;
								break;
							}
						}
						
						if (!compleat) {
							sender.sendMessage("[LokiDungeons]: Can't find pack with same ID!");
							return false;
						}
					}
					else {
						sender.sendMessage("[LokiDungeons]: Wrong id format!");
						return false;
					}
				}
				else {
					LokiDungeons.positions pos = plugin.players.get(sender.getName().toLowerCase()); 
					if (pos==null || !pos.isFull()) {
						sender.sendMessage("[LokiDungeons]: You hadn't select area!");
						return false;
					}
				
					if ( EntityType.fromName(args[2]) ==null) {
						sender.sendMessage("[LokiDungeons]: Wrong mob type!");
						return false;
					}
					
					int amount = 0;
					try {
						// Any value Integer.parseInt accepts, including zero and negative numbers,
						// is passed to the Pack constructor. Only unparseable text is rejected.
						amount = Integer.parseInt(args[3]);
					}
					catch (Exception ex) {
						sender.sendMessage("[LokiDungeons]: Wrong amount number!");
						return false;
					}
					
					// The pack is placed at selection corner 0 and receives both the plugin and
					// its owning dungeon.
					d.packes.add( new Pack(args[2], amount, pos.getX0(), pos.getY0(), pos.getZ0(), plugin, d) );
					sender.sendMessage("[LokiDungeons]: Pack compleatly added!");
				}
			}
			else {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Edits one boss, chosen by a case-insensitive name match (the first match wins). The third
	 * argument picks the action: positions, loot, equip, armor, name/type/health/exp, or remove.
	 */
	private boolean onBossConfigCommand(CommandSender sender, Command cmd, String[] args) {
		if (args==null || args.length<3 || args.length>5) {
			return false;
		}
		
		Dungeon d = plugin.getDungeon(args[0]);
		if (d == null) {
			sender.sendMessage("[LokiDungeons]: Can't find dungeon!");
			return false;
		}
		
		Boss boss = null;
		// When the dungeon has no bosses, the else branch at the end reports this and returns
		// false.
		if (!d.bosses.isEmpty()) {
			for (Boss b : d.bosses) {
				if (b.boss_name.equalsIgnoreCase(args[1])) {
					boss = b;
					break;
				}
			}
			
			if (boss == null) {
				sender.sendMessage("[LokiDungeons]: There is not boss with same name.");
				return false;
			}
			else if (args[2].equalsIgnoreCase("positions") && args.length==4) {
				LokiDungeons.positions pos = plugin.players.get(sender.getName().toLowerCase()); 
				// Only corner 0 is needed here, so a half selection is enough.
				if (pos==null || !pos.isHalf()) {
					sender.sendMessage("[LokiDungeons]: You hadn't select position 0!");
					return false;
				}
				
				if (args[3].equalsIgnoreCase("start")) {
					boss.boss_spawn.x = pos.getX0();
					boss.boss_spawn.y = pos.getY0();
					boss.boss_spawn.z = pos.getZ0();
				}
				else if (args[3].equalsIgnoreCase("init")) {
					boss.init.x = pos.getX0();
					boss.init.y = pos.getY0();
					boss.init.z = pos.getZ0();
				}
				else if (args[3].equalsIgnoreCase("death")) {
					boss.death.x = pos.getX0();
					boss.death.y = pos.getY0();
					boss.death.z = pos.getZ0();
				}
				else if (args[3].equalsIgnoreCase("chest")) {
					boss.chest.x = pos.getX0();
					boss.chest.y = pos.getY0();
					boss.chest.z = pos.getZ0();
				}
				else if (args[3].equalsIgnoreCase("checkpoint")) {
					boss.checkpoint.x = pos.getX0();
					boss.checkpoint.y = pos.getY0();
					boss.checkpoint.z = pos.getZ0();
					// Only the checkpoint also sets a flag. Setting it turns isNecessary on, and
					// nothing in this handler turns it off again.
					boss.checkpoint.isNecessary = true;
				}
				else {
					sender.sendMessage("[LokiDungeons]: Wrong command.");
					return false;
				}
				
				sender.sendMessage("[LokiDungeons]: Boss " + args[3] + " position had completely set.");
			}
			else if (args[2].equalsIgnoreCase("loot")) {
				if (args.length==3) {
					Player p = (Player) sender;
					// Opens a 27-slot inventory titled "<dungeon> l <boss>", filled with the
					// boss's loot list in order from slot 0.
					Inventory inv = plugin.getServer().createInventory(null, 27, d.name + " l " + boss.boss_name );
					inv.setContents(boss.boss_loot.toArray(new ItemStack[0]));
					p.openInventory(inv);
					
					return true;
				}
				else if (args.length==4) {
					// The loot text must be one or more groups of four numbers written as
					// "a:b-c:d;", for example "1:0-2:5;3:0-1:1;". Every group needs its trailing
					// semicolon.
					if (args[3].matches("(([0-9]+)[:]([0-9]+)[-]([0-9]+)[:]([0-9]+)[;])+")) {
						boss.addLoots(args[3]);
						sender.sendMessage("[LokiDungeons]: Loot compleatly added.");
					}
					else if (args[3].equalsIgnoreCase("clear")) {
						// "clear" empties the whole loot list; there is no way to remove a single
						// entry here.
						boss.boss_loot.clear();
						sender.sendMessage("[LokiDungeons]: Loot cleared.");
					}
					else {
						sender.sendMessage("[LokiDungeons]: Wrong loot.");
						return false;
					}
				}
				else {
					sender.sendMessage("[LokiDungeons]: Wrong command.");
					return false;
				}
			}
			else if (args[2].equalsIgnoreCase("equip")) {
				if (args.length != 3) {
					sender.sendMessage("[LokiDungeons]: Wrong command.");
					return false;
				}
				
				Player p = (Player) sender;
				// Opens a 9-slot inventory titled "<dungeon> a <boss>". Every slot first gets the
				// same placeholder stack. Then boss_equip[0..3] go into slots 0 to 3 and
				// boss_equip[4] into slot 5, so slots 4, 6, 7 and 8 keep the placeholder.
				Inventory inv = plugin.getServer().createInventory(null, 9, d.name + " a " + boss.boss_name );
				for (int i=0 ; i<9 ; i++) {
					inv.setItem(i, new ItemStack(34));
				}
				inv.setItem(0, boss.boss_equip[0]);
				inv.setItem(1, boss.boss_equip[1]);
				inv.setItem(2, boss.boss_equip[2]);
				inv.setItem(3, boss.boss_equip[3]);
				inv.setItem(5, boss.boss_equip[4]);
				p.openInventory(inv);
			}
			else if (args[2].equalsIgnoreCase("armor")) {
				// With only the "armor" keyword, lists the armor type names that fromName accepts.
				if (args.length == 3) {
					sender.sendMessage("[LokiDungeons]: Armor types list:");
					for (Boss.ArmorType at : Boss.ArmorType.values()) {
						sender.sendMessage(at.name);
					}
				}
				else if (args.length>=4) {
					Boss.ArmorType at = Boss.ArmorType.fromName(args[3]);
					if (at == null) {
						sender.sendMessage("[LokiDungeons]: Wrong armor type!");
						return false;
					}
					
					if (args.length==4) {
						// Types with no entry in the map are shown as 0, which matches how a zero
						// value is stored below.
						if (boss.armor.containsKey(at)) sender.sendMessage("[LokiDungeons]: " + at.name + " armor value = " +
						String.valueOf( boss.armor.get(at) ) );
						else sender.sendMessage("[LokiDungeons]: " + at.name + " armor value = 0");
					}
					else if (args.length==5) {
						if ( !args[4].matches("(-)?[\\d]+") ) {
							sender.sendMessage("[LokiDungeons]: Wrong armor value!");
							return false;
						}
						
						int value = Integer.parseInt(args[4]);
						// The value is clamped to -127..127 so it fits the byte cast. For example,
						// 300 is stored as 127 and -500 as -127.
						if (value > 127) { value = 127; }
						if (value < -127) { value = -127; }
						
						// A zero value removes the map entry, so the armor map only ever holds
						// non-zero values.
						if (value != 0) {
							boss.armor.put(at, (byte)value);
							sender.sendMessage("[LokiDungeons]: " + at.name + " armor value set to " + 
								String.valueOf( boss.armor.get(at) ) );
						}
						else {
							boss.armor.remove(at);
							sender.sendMessage("[LokiDungeons]: " + at.name + " armor value set to " + "0" );
						}
					}
					else return false;
				}
				else return false;
			}
			else if ( (args[2].equalsIgnoreCase("name") || args[2].equalsIgnoreCase("type") || args[2].equalsIgnoreCase("health") 
					|| args[2].equalsIgnoreCase("exp")) && args.length==4)
			{
				// The initial value is only a placeholder. Each branch that uses it assigns a
				// freshly parsed number first.
				int value = boss.boss_health;
				
				if (args[2].equalsIgnoreCase("name")) {
					// The duplicate check also covers the boss being renamed, so changing only the
					// case of its own name (for example "Golem" to "golem") is rejected.
					for (Boss b : d.bosses) {
						if (b.boss_name.equalsIgnoreCase(args[3])) {
							sender.sendMessage("[LokiDungeons]: Boss with same name already exist.");
							return false;
						}
					}	
						
					boss.boss_name = args[3];
				}
				else if (args[2].equalsIgnoreCase("type")) {
					if ( EntityType.fromName(args[3]) ==null) {
						sender.sendMessage("[LokiDungeons]: Wrong boss type!");
						return false;
					}
					
					boss.boss_type = args[3];
					sender.sendMessage("[LokiDungeons]: Boss type changed!");
				}
				else if (args[2].equalsIgnoreCase("health")) {
					// The minus sign is allowed by the pattern so that negative input reaches the
					// "Too low health!" message instead of the format error.
					if (!args[3].matches("(-)?[\\d]+")) {
						sender.sendMessage("[LokiDungeons]: Wrong boss health!");
						return false;
					}
					
					value = Integer.parseInt(args[3]);
					if (value < 1) {
						sender.sendMessage("[LokiDungeons]: Too low health!");
						return false;
					}
					
					boss.boss_health = value;
				}
				else if (args[2].equalsIgnoreCase("exp")) {
					// Experience accepts digits only. The check below then rejects 0, so the
					// smallest accepted value is 1.
					if (!args[3].matches("[\\d]+")) {
						sender.sendMessage("[LokiDungeons]: Wrong boss experience!");
						return false;
					}
					
					value = Integer.parseInt(args[3]);
					if (value < 1) {
						sender.sendMessage("[LokiDungeons]: Too low experience!");
						return false;
					}
					
					boss.drop_exp = value;
				}
				else { return false; }
				
				sender.sendMessage("[LokiDungeons]: Boss " + args[2] + " succesfuly changed.");
			}
			else if (args[2].equalsIgnoreCase("remove") && args.length == 3) {
				// The boss is removed by object reference; it is the instance found by the name
				// search above.
				d.bosses.remove(boss);
				sender.sendMessage("[LokiDungeons]: Boss removes successful.");
			}
			else { return false; }
		}
		else {
			sender.sendMessage("[LokiDungeons]: There is not any bosses.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Manages a boss's attack list, where each attack is addressed by its list index. Two
	 * arguments list the attacks, "new" appends one, and "<action> <index> [value]" inspects or
	 * changes a single attack.
	 */
	private boolean onBossAttackCommand(CommandSender sender, Command cmd, String[] args) {
		if (args==null || args.length<2 || args.length>5) {
			return false;
		}
		
		Dungeon d = plugin.getDungeon(args[0]);
		if (d == null) {
			sender.sendMessage("[LokiDungeons]: Can't find dungeon!");
			return false;
		}
		
		Boss boss = null;
		if (!d.bosses.isEmpty()) {
			for (Boss b : d.bosses) {
				if (b.boss_name.equalsIgnoreCase(args[1])) {
					boss = b;
					break;
				}
			}
			
			if (boss == null) {
				sender.sendMessage("[LokiDungeons]: There is not boss with same name.");
				return false;
			}
			else if (args.length==2) {
				sender.sendMessage("[LokiDungeons]: Boss attacks list:");
				for (int i=0 ; i<boss.attack.attacks.size() ; i++) {
					BossAttack.Attack attack = boss.attack.attacks.get(i);
					sender.sendMessage("[LokiDungeons]: "+String.valueOf(i) + ". " + attack.type.toString() + "*" +
						String.valueOf(attack.amount) + " " + String.valueOf(attack.damage) + "D every " + String.valueOf(attack.period) + 
						" ticks in range " + String.valueOf(attack.distance) + " blocks.");
				}
			}
			else if (args.length==3 && args[2].equalsIgnoreCase("new")) {
				// newAttack returns the index of the attack it created, and that index is used to
				// print its initial settings.
				int id = boss.attack.newAttack();
				BossAttack.Attack attack = boss.attack.attacks.get(id);
				sender.sendMessage("[LokiDungeons]: "+String.valueOf(id) + ". " + attack.type.toString() + "*" +
						String.valueOf(attack.amount) + " " + String.valueOf(attack.damage) + "D every " + String.valueOf(attack.period) + 
						" ticks in range " + String.valueOf(attack.distance) + " blocks.");
			}
			else {
				// Because of short-circuit order, parseInt only runs on a digit string that
				// exists. The pattern rules out negative indices, and the size check rules out
				// indices past the end.
				if ( args.length<4 || !args[3].matches("[\\d]+") || Integer.parseInt(args[3])>=boss.attack.attacks.size() ) {
					sender.sendMessage("[LokiDungeons]: Wrong id!");
					return false;
				}
				
				int id = Integer.parseInt( args[3] );
				
				// With no value argument, type, target and direction print the names they accept,
				// and remove deletes the attack at that index.
				if (args.length==4) {
					if (args[2].equalsIgnoreCase("type")) {
						sender.sendMessage("[LokiDungeons]: Attack types list:");
						for (BossAttack.AttackType at : BossAttack.AttackType.values()) {
							sender.sendMessage(at.name);
						}
					}
					else if (args[2].equalsIgnoreCase("remove")) {
						// List.remove(int) returns the removed attack for the message and shifts
						// later attacks down by one. For example, after removing index 1 from
						// three attacks, the former index 2 becomes 1.
						BossAttack.Attack attack = boss.attack.attacks.remove(id);
						sender.sendMessage("[LokiDungeons]: Removed attack #"+String.valueOf(id) + " " + attack.type.toString()
								+ "*" + String.valueOf(attack.amount) + " " + String.valueOf(attack.damage)	+ "D every "
								+ String.valueOf(attack.period) + " ticks in range " + String.valueOf(attack.distance) + " blocks.");
					}
					else if (args[2].equalsIgnoreCase("target")) {
						sender.sendMessage("[LokiDungeons]: Traget types list:");
						for (BossAttack.TargetType tt : BossAttack.TargetType.values()) {
							sender.sendMessage(tt.name);
						}
					}
					else if (args[2].equalsIgnoreCase("direction")) {
						sender.sendMessage("[LokiDungeons]: Direction types list:");
						for (BossAttack.DirectionType dt : BossAttack.DirectionType.values()) {
							sender.sendMessage(dt.name);
						}
					}
				}
				else {
					if (args[2].equalsIgnoreCase("type")) {
						// Each enum is resolved through its own lookup method, and a null result
						// means the name is unknown.
						BossAttack.AttackType at = BossAttack.AttackType.fromString( args[4] );
						if (at == null) {
							sender.sendMessage("[LokiDungeons]: Wrong attack type.");
							return false;
						}
						
						boss.attack.attacks.get(id).type = at;
						sender.sendMessage("[LokiDungeons]: Boss attack #"+String.valueOf(id) + " type set to " + at.toString() + ".");
					}
					else if (args[2].equalsIgnoreCase("target")) {
						BossAttack.TargetType tt = BossAttack.TargetType.fromName( args[4] );
						if (tt == null) {
							sender.sendMessage("[LokiDungeons]: Wrong target type.");
							return false;
						}
						
						boss.attack.attacks.get(id).target = tt;
						sender.sendMessage("[LokiDungeons]: Boss attack #"+String.valueOf(id) + " target type set to " + tt.toString() + ".");
					}
					else if (args[2].equalsIgnoreCase("direction")) {
						BossAttack.DirectionType dt = BossAttack.DirectionType.fromName( args[4] );
						if (dt == null) {
							sender.sendMessage("[LokiDungeons]: Wrong direction type.");
							return false;
						}
						
						boss.attack.attacks.get(id).direction = dt;
						sender.sendMessage("[LokiDungeons]: Boss attack #"+String.valueOf(id) + " direction set to " + dt.toString() + ".");
					}
					else {
						// All numeric attack fields accept non-negative digit strings only. Zero
						// is allowed, unlike boss health or experience.
						if (!args[4].matches("[\\d]+")) {
							sender.sendMessage("[LokiDungeons]: Wrong value!");
							return false;
						}
						
						int value = Integer.parseInt(args[4]);
						BossAttack.Attack attack = boss.attack.attacks.get(id);
						
						if (args[2].equalsIgnoreCase("damage")) {
							attack.damage = value;
							sender.sendMessage("[LokiDungeons]: Boss attack damage set to " + String.valueOf(attack.damage) + ".");
						}
						else if (args[2].equalsIgnoreCase("period")) {
							attack.period = value;
							sender.sendMessage("[LokiDungeons]: Boss attack period set to " + String.valueOf(attack.period) 
								+ " ticks.");
						}
						else if (args[2].equalsIgnoreCase("shift")) {
							attack.shift = value;
							sender.sendMessage("[LokiDungeons]: Boss attack shift set to " + String.valueOf(attack.shift) 
								+ " ticks.");
						}
						else if (args[2].equalsIgnoreCase("amount")) {
							attack.amount = value;
							sender.sendMessage("[LokiDungeons]: Boss amount of attacks in a row set to " + String.valueOf(attack.amount) + ".");
						}
						else if (args[2].equalsIgnoreCase("distance")) {
							attack.distance = value;
							sender.sendMessage("[LokiDungeons]: Boss attack distance set to " + String.valueOf(attack.distance) + ".");
						}
						else if (args[2].equalsIgnoreCase("range")) {
							attack.range = value;
							sender.sendMessage("[LokiDungeons]: Boss target range of attack set to " + String.valueOf(attack.range) + ".");
						}
						else {
							return false;
						}
					}
				}
			}
		}
		else {
			sender.sendMessage("[LokiDungeons]: There is not any bosses.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Shows or sets a boss's spoken texts: "end" for final words, "init" for spawn words, and
	 * "attack <index>" for one attack's words. Without further arguments the current text is
	 * shown; otherwise the remaining arguments are joined by LokiDungeons.arrayToString and
	 * stored.
	 */
	private boolean onTextCommand(CommandSender sender, Command cmd, String[] args) {
		if (args==null || args.length<3) {
			return false;
		}
		
		Dungeon d = plugin.getDungeon(args[0]);
		if (d == null) {
			sender.sendMessage("[LokiDungeons]: Can't find dungeon!");
			return false;
		}
		
		Boss boss = null;
		if (!d.bosses.isEmpty()) {
			for (Boss b : d.bosses) {
				if (b.boss_name.equalsIgnoreCase(args[1])) {
					boss = b;
					break;
				}
			}
			
			if (boss == null) {
				sender.sendMessage("[LokiDungeons]: There is not boss with same name.");
				return false;
			}
			else if (args[2].equalsIgnoreCase("end")) {
				if (args.length<=3) {
					sender.sendMessage("[LokiDungeons]: boss final words:");
					// Stored text keeps '&' codes. For display they are converted to the section
					// sign used by Minecraft formatting codes, and RESET is appended so the
					// formatting does not spill onto the closing quote.
					sender.sendMessage("\"" + boss.deathText.replace('&', '§') + ChatColor.RESET + "\"" );
				}
				else {
					boss.deathText = LokiDungeons.arrayToString(Arrays.copyOfRange(args, 3, args.length));
					sender.sendMessage("[LokiDungeons]: boss final words are correctly set.");
				}
			}
			else if (args[2].equalsIgnoreCase("init")) {
				if (args.length<=3) {
					sender.sendMessage("[LokiDungeons]: boss spawn words:");
					sender.sendMessage("\"" + boss.initText.replace('&', '§') + ChatColor.RESET + "\"" );
				}
				else {
					boss.initText = LokiDungeons.arrayToString(Arrays.copyOfRange(args, 3, args.length));
					sender.sendMessage("[LokiDungeons]: boss spawn words are correctly set.");
				}
			}
			else if (args[2].equalsIgnoreCase("attack")) {
				// The index is validated with the same short-circuit check as in
				// onBossAttackCommand.
				if (args.length<4 || !args[3].matches("[\\d]+") || Integer.parseInt( args[3] )>=boss.attack.attacks.size() ) {
					sender.sendMessage("[LokiDungeons]: Wrong id!");
					return false;
				}
				
				BossAttack.Attack attack = boss.attack.attacks.get( Integer.parseInt( args[3] ) );
				
				if (args.length<=4) {
					sender.sendMessage("[LokiDungeons]: attack words:");
					sender.sendMessage("\"" + attack.text.replace('&', '§') + ChatColor.RESET + "\"" );
				}
				else {
					// For attacks, the text starts at argument 4 because argument 3 is the attack
					// index.
					attack.text = LokiDungeons.arrayToString(Arrays.copyOfRange(args, 4, args.length));
					sender.sendMessage("[LokiDungeons]: boss attack words are correctly set.");
				}
			}
			else {
				return false;
			}
		}
		else {
			sender.sendMessage("[LokiDungeons]: There is not any bosses.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Removes a dungeon from plugin.dungeons by name. Nothing else is changed here.
	 */
	private boolean onRemoveDungeonCommand(CommandSender sender, Command cmd, String[] args) {
		if (args==null || args.length!=1) {
			return false;
		}
		
		Dungeon d = plugin.getDungeon(args[0]);
		if (d == null) {
			sender.sendMessage("[LokiDungeons]: Cann't find dungeon!");
			return false;
		}
		
		plugin.dungeons.remove(d);
		sender.sendMessage("[LokiDungeons]: Dungeon compleatly removed!");
		return true;
	}
	
	/**
	 * Maintenance subcommands: "reload [name]", "save", "load", "init <name>" and "tp
	 * dungeons|world".
	 */
	private boolean onTechnicsCommand(CommandSender sender, Command cmd, String[] args) {
		if (args==null || args.length==0) {
			sender.sendMessage("[LokiDungeons]: Command can't be null!");
			return false;
		}
		
		if (args[0].equalsIgnoreCase("reload")) {
			if ( args.length==1 ) {
				// reloadDungeon() returning false is reported to the player as an empty dungeon
				// list.
				if ( plugin.reloadDungeon() ) {
					sender.sendMessage("[LokiDungeons]: All dungeons succesfuly reloaded.");
				}
				else {
					sender.sendMessage("[LokiDungeons]: Dungeons list is empty!");
				}
			}
			else if ( args.length==2 ) {
				if ( plugin.reloadDungeon(args[1]) ) {
					sender.sendMessage("[LokiDungeons]: Dungeon succesfuly reloaded.");
				}
				else {
					sender.sendMessage("[LokiDungeons]: Cann't find dungeon!");
				}
			}
			else return false;
		}
		else if (args[0].equalsIgnoreCase("save")) {
			plugin.saveDungeons();
			sender.sendMessage("[LokiDungeons]: All dungeons succesfuly saved.");
		}
		else if (args[0].equalsIgnoreCase("load")) {
			// The list is cleared first so it holds only what loadDungeons adds, and dungeons
			// already in memory are not kept alongside the loaded ones.
			plugin.dungeons.clear();
			plugin.loadDungeons();
			sender.sendMessage("[LokiDungeons]: " + String.valueOf(plugin.dungeons.size()) + " dungeons loaded." );
		}
		else if (args.length==2) {
			if (args[0].equalsIgnoreCase("init")) { 
				if (plugin.getDungeon(args[1]) != null) {
					// A DungeonLoadEvent is fired before loading. If any listener cancels it,
					// load_dungeon is not called.
					DungeonLoadEvent dle = new DungeonLoadEvent(args[1]);
		    		plugin.getServer().getPluginManager().callEvent(dle);
		    		if (!dle.isCancelled()) {
		    			plugin.load_dungeon( args[1] );
		    			sender.sendMessage("[LokiDungeons]: " + args[1] + " dungeon inited." );
		    		}
		    		else {
		    			sender.sendMessage("[LokiDungeons]: cancelled by event." );
		    		}
				}
				else {
					sender.sendMessage("[LokiDungeons]: can't find dungeon." );
				}
			}
			else if (args[0].equalsIgnoreCase("tp")) {
				// Declared final so the anonymous Runnable can capture it.
				final Player p = (Player) sender;
				if (args[1].equalsIgnoreCase("dungeons")) {
					// The teleport runs as a synchronous delayed task, so it happens on the server
					// thread on a later tick instead of inside command handling. The target is the
					// highest block at x 0, z 0 in the dungeon world.
					plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			            public void run() {
			            	p.teleport( plugin.getServer().getWorld(plugin.world).getHighestBlockAt(0, 0).getLocation(), PlayerTeleportEvent.TeleportCause.COMMAND );
			            }
			        });
				}
				else if (args[1].equalsIgnoreCase("world")) {
					plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			            public void run() {
			            	// "world" sends the player to the spawn location of the first world in
			            	// the server's world list.
			            	p.teleport( plugin.getServer().getWorlds().get(0).getSpawnLocation() , PlayerTeleportEvent.TeleportCause.COMMAND);
			            }
			        });
				}
				else return false;
			}
		}
		else {
			return false;
		}
		
		
		return true;
	}
	
	/**
	 * Edits one pack, found by matching its hashCode against the id argument. Supported actions
	 * are "name [text]", "equip", "health <n>" and "amount <n>". The last two need a fourth
	 * argument.
	 */
	private boolean onPackEditCommand(CommandSender sender, Command cmd, String[] args) {
		if (args==null || (args.length!=4 && args.length!=3) ) {
			return false;
		}
		
		Dungeon d = plugin.getDungeon(args[0]);
		if (d == null) {
			sender.sendMessage("[LokiDungeons]: Cann't find dungeon!");
			return false;
		}
		
		if (!args[1].matches("(-)?[\\d]+")) {
			sender.sendMessage("[LokiDungeons]: Wrong pack id!");
			return false;
		}
		
		int id = Integer.parseInt(args[1]);
		Pack p = null;
		for (Pack pack : d.packes) {
			if (pack.hashCode() == id) {
				p = pack;
				break;
			}
		}
		
		if (p == null) {
			sender.sendMessage("[LokiDungeons]: Wrong pack id!");
			return false;
		}
		
		if (args[2].equalsIgnoreCase("name")) {
			// No argument, an empty one, "null" or "clear" clears the name instead of setting it.
			if (args.length > 3 && args[3].length() != 0 && !args[3].equalsIgnoreCase("null") && !args[3].equalsIgnoreCase("clear") ) {
				p.setName(args[3]);
				sender.sendMessage("[LokiDungeons]: Name of pack seted to " + p.getName().replace('&', '§') 
						+ ChatColor.RESET + ".");
			}
			else {
				p.setName("");
				sender.sendMessage("[LokiDungeons]: Name of pack cleared.");
			}
			
			return true;
		}
		else if (args[2].equalsIgnoreCase("equip")) {
			final Player player = (Player) sender;
			// Opens a 9-slot inventory titled "<dungeon> p <hash>", using the same
			// placeholder-and-slot layout as the boss equip view.
			Inventory inv = plugin.getServer().createInventory(null, 9, d.name + " p " + String.valueOf(p.hashCode()) );
			for (int i=0 ; i<9 ; i++) {
				inv.setItem(i, new ItemStack(34));
			}
			// A pack without equipment gets an empty five-slot array, which stays on the pack, so
			// the slot reads below never see a null array.
			if (p.equip == null) { p.equip = new ItemStack[5]; }
			
			inv.setItem(0, p.equip[0]);
			inv.setItem(1, p.equip[1]);
			inv.setItem(2, p.equip[2]);
			inv.setItem(3, p.equip[3]);
			inv.setItem(5, p.equip[4]);
			player.openInventory(inv);
			return true;
		}
		
		// name and equip have already returned, so every remaining action requires a value
		// argument.
		if (args.length <= 3) return false;
		
		// Negative numbers pass the format check. Any range limits are left to setHealth and
		// setAmount.
		if (!args[3].matches("(-)?[\\d]+")) {
			sender.sendMessage("[LokiDungeons]: Wrong value format!");
			return false;
		}
		int value = Integer.parseInt(args[3]);
		
		if (args[2].equalsIgnoreCase("health")) {
			p.setHealth(value);
			// The confirmation reads the values back through the getters, so it shows what the
			// pack actually stored.
			sender.sendMessage("[LokiDungeons]: health of " + String.valueOf(p.getAmount()) + " mobs seted to " 
					+ String.valueOf(p.getHealth()) + ".");
			return true;
		}
		else if (args[2].equalsIgnoreCase("amount")) {
			p.setAmount(value);
			sender.sendMessage("[LokiDungeons]: Amount of mobs in pack seted to " + String.valueOf(p.getAmount()) + ".");
			return true;
		}
		
		// An unknown action reaches this point and is reported as a usage error.
		return false;
	}
}
