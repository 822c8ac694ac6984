// Stand-in (stubs/) for the game server's player, which holds the connection to its client.
package net.minecraft.server.v1_6_R3;

public class EntityPlayer {
    public final PlayerConnection playerConnection;

    public EntityPlayer(String name) {
        playerConnection = new PlayerConnection(name);
    }
}
