// Stand-in (stubs/) for the game server's particle packet: name, position, spread, speed, count.
package net.minecraft.server.v1_6_R3;

public class Packet63WorldParticles extends Packet {
    String a;
    float b;
    float c;
    float d;
    float e;
    float f;
    float g;
    float h;
    int i;

    public Packet63WorldParticles() {
    }
}
