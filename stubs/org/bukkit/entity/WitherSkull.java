// Stand-in (stubs/) for the Bukkit API type of the same name.
package org.bukkit.entity;

public class WitherSkull extends Fireball {
}
