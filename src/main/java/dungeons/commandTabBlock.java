/*
 * Supplies tab-completion suggestions for the plugin's dungeon-editing commands. onTabComplete
 * first drops empty arguments, so the array length counts only the words already typed. It then
 * routes by command label to one private helper per command, and each helper picks fixed keywords
 * or live data (dungeon names, boss names, pack hash codes, attack indices, living entity types)
 * from the argument count and earlier words. Every path returns a fresh list.
 */
package dungeons;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.EntityType;

public class commandTabBlock implements TabCompleter {

	/**
	 * Source of the dungeon list and of getDungeon lookups by name.
	 */
	private final LokiDungeons plugin;

	public commandTabBlock(LokiDungeons plugin) {

		this.plugin = plugin;
	}

	public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
		// Bukkit passes the word under the cursor even when it is empty. For "ldcm castle " the
		// array ["castle", ""] becomes ["castle"], so helpers see length 1 and suggest the next
		// word.
		List<String> temp = new ArrayList<String>();
		for (String s : args) {
			if (s != null && !s.equals("")) {
				temp.add(s);
			}
		}

		String[] ars = temp.toArray(new String[0]);

		// Strips slashes and keeps the first space-separated token, so the label can be compared
		// with the bare command names below.
		String commandLabel = command.getLabel().replaceAll("/", "").split(" ")[0];
		// "ldtc" is dispatched even with no typed words, because its helper suggests subcommands.
		// The other commands reach their helpers only with at least one word, so a helper may read
		// args[0].
		if (commandLabel.equalsIgnoreCase("ldtc") || ars != null && ars.length >= 1) {
			if (commandLabel.equalsIgnoreCase("ldce")) {
				return this.onWayTabComplete(sender, command, ars);
			}

			if (commandLabel.equalsIgnoreCase("ldcm")) {
				return this.onCreatureEditTabComplete(sender, command, ars);
			}

			if (commandLabel.equalsIgnoreCase("ldep")) {
				return this.onPackEditTabComplete(sender, command, ars);
			}

			if (commandLabel.equalsIgnoreCase("ldeb")) {
				return this.onBossConfigTabComplete(sender, command, ars);
			}

			if (commandLabel.equalsIgnoreCase("ldea")) {
				return this.onBossAttackTabComplete(sender, command, ars);
			}

			if (commandLabel.equalsIgnoreCase("ldet")) {
				return this.onTextTabComplete(sender, command, ars);
			}

			if (commandLabel.equalsIgnoreCase("ldtc")) {
				return this.onTechnicsTabComplete(sender, command, ars);
			}

			// Labels without a helper get no suggestions.
			return new ArrayList<String>();
		} else {
			// With no typed word yet, the first argument of these commands is a dungeon name.
			List<String> lst = new ArrayList<String>();
			for (Dungeon d : this.plugin.dungeons) {
				lst.add(d.name);
			}

			return lst;
		}
	}

	private List<String> onWayTabComplete(CommandSender sender, Command command, String[] args) {
		List<String> lst = new ArrayList<String>();
		if (args.length == 1) {
			lst.add("exit");
			lst.add("enter");
			lst.add("respawn");
		}

		return lst;
	}

	/**
	 * Word order is dungeon, then boss or pack, then a further word. For ["castle","pack"] it
	 * suggests "remove" plus each living EntityType name. For ["castle","pack","remove"] it
	 * suggests the hash codes of that dungeon's packs.
	 */
	private List<String> onCreatureEditTabComplete(CommandSender sender, Command command, String[] args) {
		List<String> lst = new ArrayList<String>();
		if (args.length == 1) {
			lst.add("boss");
			lst.add("pack");
		} else {
			if (args.length == 2) {
				if (args[1].equalsIgnoreCase("pack")) {
					lst.add("remove");
					for (EntityType ty : EntityType.values()) {
						if (ty.isAlive()) {
							lst.add(ty.getName());
						}
					}
				}
			} else if (args.length == 3) {
				if (args[1].equalsIgnoreCase("pack") && args[2].equalsIgnoreCase("remove")) {
					Dungeon d = this.plugin.getDungeon(args[0]);
					if (d != null) {
						for (Pack p : d.packes) {
							// Packs have no name here, so their hashCode text serves as the
							// identifier offered to the player.
							lst.add("" + p.hashCode());
						}
					}
				} else if (args[1].equalsIgnoreCase("boss")) {
					for (EntityType ty : EntityType.values()) {
						if (ty.isAlive()) {
							lst.add(ty.getName());
						}
					}
				}
			}
		}

		return lst;
	}

	private List<String> onBossConfigTabComplete(CommandSender sender, Command command, String[] args) {
		List<String> lst = new ArrayList<String>();
		// If args[0] names no dungeon, length 1 falls to the else branch and matches no count, so
		// nothing is suggested.
		Dungeon d = this.plugin.getDungeon(args[0]);
		if (args.length == 1 && d != null) {
			for (Boss bs : d.bosses) {
				lst.add(bs.boss_name);
			}
		} else {
			if (args.length == 2) {
				lst.add("positions");
				lst.add("loot");
				lst.add("equip");
				lst.add("name");
				lst.add("type");
				lst.add("health");
				lst.add("exp");
				lst.add("armor");
				lst.add("remove");
			} else if (args.length == 3) {
				// args[2] is the property chosen at length 2. Only loot, type, armor and positions
				// offer a value list.
				if (args[2].equalsIgnoreCase("loot")) {
					lst.add("clear");
				} else {
					if (args[2].equalsIgnoreCase("type")) {
						for (EntityType ty : EntityType.values()) {
							if (ty.isAlive()) {
								lst.add(ty.getName());
							}
						}
					} else if (args[2].equalsIgnoreCase("armor")) {
						for (Boss.ArmorType ty : Boss.ArmorType.values()) {
							lst.add(ty.name);
						}
					} else if (args[2].equalsIgnoreCase("positions")) {
						lst.add("start");
						lst.add("init");
						lst.add("death");
						lst.add("chest");
						lst.add("checkpoint");
					}
				}
			}
		}

		return lst;
	}

	private List<String> onBossAttackTabComplete(CommandSender sender, Command command, String[] args) {
		List<String> lst = new ArrayList<String>();
		// Word order is dungeon, boss, property, attack index, value.
		Dungeon d = this.plugin.getDungeon(args[0]);
		if (args.length == 1 && d != null) {
			for (Boss bs : d.bosses) {
				lst.add(bs.boss_name);
			}
		} else {
			// The boss is matched case-insensitively by name and stays null when the dungeon is
			// unknown or has no such boss.
			Boss bb = null;
			if (d != null && !d.bosses.isEmpty()) {
				for (Boss b : d.bosses) {
					if (b.boss_name.equalsIgnoreCase(args[1])) {
						bb = b;
						break;
					}
				}
			}

			if (args.length == 2) {
				lst.add("new");
				lst.add("remove");
				lst.add("type");
				lst.add("damage");
				lst.add("amount");
				lst.add("distance");
				lst.add("period");
				lst.add("shift");
				lst.add("range");
				lst.add("target");
				lst.add("direction");
			} else if (bb != null && args.length == 3 && !args[2].equalsIgnoreCase("new")) {
				for (int i = 0; i < bb.attack.attacks.size(); ++i) {
					lst.add(String.valueOf(i));
				}
			} else if (args.length == 4) {
				if (args[2].equalsIgnoreCase("type")) {
					for (BossAttack.AttackType ty : BossAttack.AttackType.values()) {
						lst.add(ty.name);
					}
				} else if (args[2].equalsIgnoreCase("target")) {
					for (BossAttack.TargetType tt : BossAttack.TargetType.values()) {
						lst.add(tt.name);
					}
				} else if (args[2].equalsIgnoreCase("direction")) {
					for (BossAttack.DirectionType dd : BossAttack.DirectionType.values()) {
						lst.add(dd.name);
					}
				}
			}
		}

		return lst;
	}

	private List<String> onTechnicsTabComplete(CommandSender sender, Command command, String[] args) {
		List<String> lst = new ArrayList<String>();
		// Only ldtc can reach here with zero words. Then it suggests its subcommands, and after
		// one word it suggests a second word for reload, init and tp only.
		if (args != null && args.length >= 1) {
			if (args.length == 1
					&& (args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("init"))) {
				for (Dungeon d : this.plugin.dungeons) {
					lst.add(d.name);
				}
			} else if (args.length == 1 && args[0].equalsIgnoreCase("tp")) {
				lst.add("dungeons");
				lst.add("world");
			}
		} else {
			lst.add("reload");
			lst.add("save");
			lst.add("load");
			lst.add("init");
			lst.add("tp");
		}

		return lst;
	}

	private List<String> onTextTabComplete(CommandSender sender, Command command, String[] args) {
		List<String> lst = new ArrayList<String>();
		Dungeon d = this.plugin.getDungeon(args[0]);
		if (args.length == 1 && d != null) {
			for (Boss bs : d.bosses) {
				lst.add(bs.boss_name);
			}
		} else {
			Boss bb = null;
			if (d != null && !d.bosses.isEmpty()) {
				for (Boss b : d.bosses) {
					if (b.boss_name.equalsIgnoreCase(args[1])) {
						bb = b;
						break;
					}
				}
			}

			if (args.length == 2) {
				lst.add("end");
				lst.add("init");
				lst.add("attack");
			} else if (bb != null && args.length == 3 && args[2].equalsIgnoreCase("attack")) {
				for (int i = 0; i < bb.attack.attacks.size(); ++i) {
					lst.add(String.valueOf(i));
				}
			}
		}

		return lst;
	}

	/**
	 * Word order is dungeon, pack hash code, property.
	 */
	private List<String> onPackEditTabComplete(CommandSender sender, Command command, String[] args) {
		List<String> lst = new ArrayList<String>();
		if (args.length == 1) {
			Dungeon d = this.plugin.getDungeon(args[0]);
			if (d != null) {
				for (Pack p : d.packes) {
					lst.add("" + p.hashCode());
				}
			}
		} else if (args.length == 2) {
			lst.add("name");
			lst.add("health");
			lst.add("amount");
			lst.add("equip");
		}

		return lst;
	}
}
