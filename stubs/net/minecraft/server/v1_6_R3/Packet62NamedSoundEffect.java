// Stand-in (stubs/) for the game server's sound packet: name, position times 8, volume, pitch.
package net.minecraft.server.v1_6_R3;

public class Packet62NamedSoundEffect extends Packet {
    String a;
    int b;
    int c;
    int d;
    float e;
    int f;

    public Packet62NamedSoundEffect() {
    }
}
