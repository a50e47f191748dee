/*
 * Models a placed bomb that counts down three seconds, then kills itself and blasts outward from
 * its tile in four arms, each as many tiles long as its strength. Each blast tile goes through
 * destroy, which dissolves bricks with a power-up chosen from the owner's stats, removes
 * power-ups, triggers other bombs, or lays an explosion on open ground. Every case except open
 * ground stops that arm. The owner's bomb count goes up at construction and down in kill, and save
 * and load handle the same fields in the same order.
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

public class BombSprite extends Sprite {
  private Image image[];

  private int bx, by;
  private PlayerSprite owner;
  private byte strength;
  private double timer = 0, animTimer = 0;

  private static final double maxTimer = 3;

  public int getBX() {
    return bx;
  }

  public PlayerSprite getOwner() {
    return owner;
  }

  public void kill() {
    owner.decBombRef();
    super.kill();
  }

  public double getTimer() {
    return timer;
  }

  public void setup(String name, Arena arena) {
    super.setup(name, arena);
    if (!this.arena.isServerMode()) {
      image = this.arena.getRenderer().getImageFactory().getImages(Renderer.IMAGE_BOMB);
    } else {
      // Server mode loads no pictures but keeps three slots, so the animation wrap in update still
      // has a length.
      image = new Image[3];
    }
  }

  public BombSprite() {
    stampPriority = 50;
  }

  public BombSprite(Arena arena) {
    this();
    setup(arena);
  }

  public BombSprite(Arena arena, PlayerSprite owner, int bx, int by) {
    this(arena);

    this.bx = bx;
    this.by = by;
    Trace.out(this, "BombSprite <init> at " + bx + ", " + by);
    this.x = bx * Tile.width;
    this.y = by * Tile.height;

    this.owner = owner;
    strength = (byte) this.owner.getBombStrength();
    this.owner.incBombRef();
  }

  public void paint(Graphics g, int ox, int oy) {
    g.drawImage(image[makePingPong(animTimer, image.length)],
        (int) x + ox, (int) y + oy, null);
  }

  public double getTimeLeft() {
    return maxTimer - timer;
  }

  // Returns true if the explosion may continue past this tile
  private boolean destroy(int bx, int by) {
    Tile tile = arena.getTile(bx, by);
    if (tile.getType() == Tile.TYPE_BRICK) {
      int pusType = -1;
      double rand = Math.random();
      // Example: speed 80 with rand .7 gives a speed power-up. Failing that, an owner with fewer
      // than 2 bombs always gets a bomb power-up. Otherwise rand .95 gives a heart at health 1 and
      // fire at other health, while rand between .2 and .88 gives no power-up (-1).
      if (owner.getSpeed() < 100 && rand > .5) {
        pusType = PowerUpSprite.TYPE_SPEED;
      }
      else if (owner.getNBombs() < 2) {
        pusType = PowerUpSprite.TYPE_BOMB;
      }
      else if (owner.getHealth() == 1 && rand > .9) {
        pusType = PowerUpSprite.TYPE_HEART;
      }
      else {
        if (rand < .2) {
          pusType = PowerUpSprite.TYPE_BOMB;
        }
        else if (rand > .88) {
          pusType = PowerUpSprite.TYPE_FIRE;
        }
      }
      // A brick that is already dissolving gets no second dissolve sprite when another blast
      // reaches it.
      if (!(tile.getStampedSprite() instanceof BrickDissolveSprite)) {
        arena.addSprite(new BrickDissolveSprite(arena, bx * Tile.width,
            by * Tile.height, (byte) pusType));
      }
      return false;
    }

    if (tile.getType() == Tile.TYPE_SOLID) {
      return false;
    }

    if (tile.getStampedSprite() instanceof PowerUpSprite) {
      ( (PowerUpSprite) tile.getStampedSprite()).kill();
      return false;
    }

    if (tile.getStampedSprite() instanceof BombSprite) {
      ( (BombSprite) tile.getStampedSprite()).chainReaction();
      return false;
    }

    if (tile.getStampedSprite() instanceof BrickDissolveSprite) {
      return false;
    }

    if (!(tile.getStampedSprite() instanceof ExplosionSprite)) {
      arena.addSprite(new ExplosionSprite(arena, bx * Tile.width,
          by * Tile.height, this));
    }
    return true;

  }

  private void calcB(float x, float y) {
    bx = (int) ( (x + 16) / Tile.width);
    by = (int) ( (y + 16) / Tile.height);
  }

  public void update(double dt) {
    timer += dt;
    // Frame 0 advances at half speed, so it is held about twice as long as the others. animTimer
    // wraps at image.length*2-2, which is 4 with three images.
    if ( (int) animTimer == 0) {
      animTimer += 5 * dt;
    }
    else {
      animTimer += 10 * dt;
    }
    animTimer = animTimer % (image.length * 2 - 2);
    // Dead-reckoning copies advance their timers but never explode. The center tile's result is
    // ignored, so all four arms always run.
    if (timer > maxTimer && !arena.isDeadReckoningCopy()) {
      kill();
      destroy(bx, by);
      for (int a = 1; a <= strength; a++) {
        if (!destroy(bx + a, by)) {
          break;
        }
      }
      for (int a = 1; a <= strength; a++) {
        if (!destroy(bx - a, by)) {
          break;
        }
      }
      for (int a = 1; a <= strength; a++) {
        if (!destroy(bx, by + a)) {
          break;
        }
      }
      for (int a = 1; a <= strength; a++) {
        if (!destroy(bx, by - a)) {
          break;
        }
      }
      return;
    }
  }

  public void load(DataInputStream di) throws IOException {
    loadBXBYCompressed(di);
    owner = (PlayerSprite) arena.getSprite(di.readUTF());
    strength = (byte) di.readByte();
    timer = loadCompressedTimer(di);
    animTimer = loadCompressedTimer(di);
    // bx and by are not stored; they are derived from the loaded position.
    calcB(x, y);
  }

  public int getBY() {
    return by;
  }

  public void save(DataOutputStream dos) throws IOException {
    saveBXBYCompressed(dos);
    dos.writeUTF(owner.getID());
    dos.writeByte(strength);
    saveCompressedTimer( (float) timer, dos);
    saveCompressedTimer( (float) animTimer, dos);
  }

  public void chainReaction() {
    // Jumps to just below the 3-second limit, so the bomb explodes on a later update once another
    // 0.01 seconds have passed.
    timer = 2.99;
  }
}
