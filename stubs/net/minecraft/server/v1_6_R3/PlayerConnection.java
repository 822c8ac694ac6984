// Stand-in (stubs/) for the game server's connection to a player's client: it prints each packet
// the client gets and keeps them.
package net.minecraft.server.v1_6_R3;

import java.util.ArrayList;
import java.util.List;

public class PlayerConnection {
    private final String player;
    public final List<Packet> received = new ArrayList<Packet>();

    public PlayerConnection(String player) {
        this.player = player;
    }

    public void sendPacket(Packet packet) {
        received.add(packet);
        System.out.println("[client " + player + "] " + packet);
    }
}
