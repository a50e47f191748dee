/*
 * Shows a power-up lying on a tile. Its type selects both the pickup effect and a group of three
 * frames, and update moves the frame along a sine of a timer that wraps at 16 seconds. The
 * starting phase is taken from the position, so power-ups on different tiles start at different
 * phases. The network state is just the tile and the type.
 */
package sprites;

import java.awt.Graphics;
import java.awt.Image;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import quabenex.Trace;

import unnamed.Arena;
import unnamed.Renderer;
import unnamed.Sprite;
import unnamed.Tile;

public class PowerUpSprite extends Sprite {

    public final static byte TYPE_FIRE = 1;
    public final static byte TYPE_BOMB = 0;
    public final static byte TYPE_SPEED = 2;
    public final static byte TYPE_HEART = 3;
    private Image[] image;
    private int bx, by;
    private byte type;
    private float timer;
    private int currFrame;

    public PowerUpSprite() {
        stampPriority = 30;
    }

    public PowerUpSprite(Arena a) {
        this();
        Trace.out(this, "<init>");
        setup(a);
    }

    public PowerUpSprite(Arena a, byte powerUpType, int bx, int by) {
        this(a);
        this.bx = bx;
        this.by = by;
        x = bx * Tile.width;
        y = by * Tile.height;
        timer = (x / 5 + y / 10) % 16.0f; // the animation phase follows the position
        type = powerUpType;
    }

    public void paint(Graphics g, int xo, int yo) {
        // Frames are grouped three per type, so type 2 at frame 1 draws image 7.
        g.drawImage(image[type * 3 + currFrame], (int) x + xo, (int) y + yo, null);
    }

    private void calcB(float x, float y) {
        bx = (int) ((x + 16) / Tile.width);
        by = (int) ((y + 16) / Tile.height);
    }

    public void update(double delta) {
        // The sine is mapped from -1..1 onto 0..3 and truncated to an integer.
        currFrame = (int) ((Math.sin(timer * 10) + 1.0) / 2.0 * 3.0);
        timer += delta;
        timer %= 16.0f;
    }

    public void load(DataInputStream dis) throws IOException {
        // Reads the tile position written by saveBXBYCompressed in save.
        loadBXBYCompressed(dis);
        type = dis.readByte();
        // update tile position
        calcB(x, y);
    }

    public void save(DataOutputStream dos) throws IOException {
        saveBXBYCompressed(dos);
        dos.writeByte(type);
    }

    public byte getType() {
        return type;
    }

    public void setup(String s, Arena a) {
        super.setup(s, a);
        init();
    }

    public void setup(Arena a) {
        super.setup(a);
        init();
    }

    private void init() {
        if (!arena.isServerMode()) {
            image = arena.getRenderer().getImageFactory().getImages(Renderer.IMAGE_POWERUP);
        }
        // With x 64 and y 32 the phase is (12.8 + 3.2) mod 16, which is 0.
        timer = (x / 5 + y / 10) % 16.0f;
    }
}
