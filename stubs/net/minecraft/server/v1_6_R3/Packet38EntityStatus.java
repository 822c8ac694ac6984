// Stand-in (stubs/) for the game server's entity status packet: entity id and status code.
package net.minecraft.server.v1_6_R3;

public class Packet38EntityStatus extends Packet {
    int a;
    byte b;

    public Packet38EntityStatus() {
    }
}
