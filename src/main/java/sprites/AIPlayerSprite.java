/*
 * Plays a computer player by setting the same key flags a human would, clearing them again at
 * every update. A state machine pauses briefly, walks to a waypoint, and places a bomb when the
 * waypoint touches a brick or, once fewer than 20 bricks remain, at random times. Waypoints come
 * from up to four directional searches in random order, each growing the offset findDx, findDy one
 * checked step at a time. A tile counts as blocked if it is solid or holds a bomb or an explosion;
 * during searches it is also blocked if it lies in line with a bomb about to explode.
 */
package sprites;

import java.awt.Point;

import quabenex.Trace;

import unnamed.Arena;
import unnamed.Tile;

public class AIPlayerSprite extends PlayerSprite {
  private static final int STATE_MOVING = 0;
  private static final int STATE_TRY_TO_PLACE_BOMB = 1;
  private static final int STATE_LOOK_LIKE_IM_THINKING = 2;

  private int state = STATE_LOOK_LIKE_IM_THINKING;

  /**
   * -1 marks that there is no waypoint; waypointY only matters otherwise.
   */
  private int waypointX = -1;
  private int waypointY;

  private double imStuckTimer = 0;
  private double timer = 0;
  private boolean imStuck;
  private Point lastBombPlacedAt = new Point(0, 0);
  /**
   * Offset from the current tile reached so far by the running search; changeWayPointToFound turns
   * it into the waypoint.
   */
  private int findDx;
  private int findDy;


  public boolean isPassable(int tx, int ty, int approachDx, int approachDy) {
    if (arena.getTile(tx, ty).isSolid()) return false;
    if (arena.getTile(tx, ty).getStampedSprite() instanceof BombSprite) return false;
    if (arena.getTile(tx, ty).getStampedSprite() instanceof ExplosionSprite) return false;
    // Only bombs with under 2 seconds left count. Example: for tile x 10 with such a bomb at x 6
    // to its left, 10-6=4 is below 6, so the tile is refused unless the approach is along +x, away
    // from that bomb.
    int safetyMargin = 6;
    if ((approachDx != 0) || (approachDy != 0)) {
      BombSprite b = findBomb(tx, ty, -1, 0);
      if (approachDx != 1 && b != null && (tx - b.getBX() < safetyMargin)) return false;
      b = findBomb(tx, ty, 1, 0);
      if (approachDx != -1 && b != null && (b.getBX() - tx < safetyMargin))
        return false;
      b = findBomb(tx, ty, 0, -1);
      if (approachDy != 1 && b != null && (ty - b.getBY() < safetyMargin)) return false;
      b = findBomb(tx, ty, 0, 1);
      if (approachDy != -1 && b != null && (b.getBY() - ty < safetyMargin))
        return false;
    }
    return true;
  }

  /**
   * Works like checkRight, but the first leg goes down and the second leg tries +x before -x.
   */
  private boolean checkDown() {
    findDx = 0;
    findDy = 0;
    int length;
    for (length = 0; checkDirection(0, 1, length); length++)
      ;
    if (length < 1) return false;
    for (length = 0; checkDirection(1, 0, length); length++)
      ;
    if (length < 1) {
      for (length = 0; checkDirection(-1, 0, length); length++)
        ;
      if (length >= 1) {
        if (changeWayPointToFound()) return true;
      }
    } else {
      if (changeWayPointToFound()) return true;
    }
    return changeWayPointToFound();
  }

  public void changeState(int state) {
    timer = 0;
    this.state = state;
  }

  public boolean hasWayPoint() {
    return waypointX != -1;
  }

  public boolean onWaypoint() {
    return waypointX == bx && waypointY == by && waypointX != -1;
  }

  public AIPlayerSprite() {
  }

  public AIPlayerSprite(String name, int bodyC, int shoeC, int glassC) {
    super(name, bodyC, shoeC, glassC);
  }

  private boolean changeWayPointToFound() {
    // While on a bomb tile, refuses a target one tile away in a straight line, and also refuses no
    // move at all. Example: findDx 1, findDy 0 is refused; findDx 2 is accepted.
    if (standingOnBomb() && ((Math.abs(findDx) < 2 && findDy == 0) || (Math.abs(findDy) < 2 && findDx == 0)))
      return false;
    waypointX = bx + findDx;
    waypointY = by + findDy;
    return true;
  }

  private boolean checkDirection(int dirX, int dirY, int length) {
    // The bound is redrawn for each step in [3,5): once 5 steps are taken the test always applies,
    // after 4 steps about half the time. Past the bound, the walk stops early beside a brick or
    // where a perpendicular step is open.
    if (length >= 3 + Math.random() * 2) {
      if (arena.getTile(bx + 1 + findDx, by + 0 + findDy).getType() == Tile.TYPE_BRICK ||
          arena.getTile(bx - 1 + findDx, by + 0 + findDy).getType() == Tile.TYPE_BRICK ||
          arena.getTile(bx + 0 + findDx, by + 1 + findDy).getType() == Tile.TYPE_BRICK ||
          arena.getTile(bx + 0 + findDx, by - 1 + findDy).getType() == Tile.TYPE_BRICK) {
        Trace.out(this, "Phew, I've been walking a while and I can place a bomb here. That will be fine.");
        return false;
      }

      if (dirX != 0) {
        if (isPassable(bx + findDx, by + findDy + 1, 0, 0) ||
            isPassable(bx + findDx, by + findDy - 1, 0, 0)) {
          Trace.out(this, "Phew, I've been walking a while and I can make a turn here.");
          return false;


        }
      }
      if (dirY != 0) {
        if (isPassable(bx + findDx + 1, by + findDy, 0, 0) ||
            isPassable(bx + findDx - 1, by + findDy, 0, 0)) {
          Trace.out(this, "Phew, I've been walking a while and I can make a turn here.");
          return false;
        }
      }
    }
    // A refused step is rolled back, so the offset stays on the last accepted tile.
    findDx += dirX;
    findDy += dirY;
    if (isPassable(bx + findDx, by + findDy, dirX, dirY)) return true;
    findDx -= dirX;
    findDy -= dirY;
    return false;
  }

  private boolean standingOnBomb() {
    // Also holds on the tile where the last bomb was placed, even after that bomb is gone; that
    // point starts at tile 0,0.
    return arena.getTile(bx, by).getStampedSprite() instanceof BombSprite ||
        lastBombPlacedAt.x == bx && lastBombPlacedAt.y == by;
  }

  public void updateInput(int keyCode) {
  }

  public void update(double dt) {
    super.update(dt);

    // Only keys set later in this call stay pressed.
    keyRight = keyLeft = keyUp = keyDown = keyFire = false;

    switch (state) {
      case STATE_TRY_TO_PLACE_BOMB:
        // With all bombs out, the state is kept and no key is pressed, so the AI stands still
        // until one of its own bombs is killed.
        if (bombsCurrentlyPlaced < nBombs) {
          keyFire = true;
          lastBombPlacedAt.x = bx;
          lastBombPlacedAt.y = by;
          resetWayPoint();
          changeState(STATE_MOVING);
        }
        break;
      case STATE_MOVING:
        if (!hasWayPoint()) findNewWaypoint();
        if (hasWayPoint()) moveTowardsWaypoint();
        if (onWaypoint()) {
          if (arena.getTile(bx + 1, by).getType() == Tile.TYPE_BRICK ||
              arena.getTile(bx - 1, by).getType() == Tile.TYPE_BRICK ||
              arena.getTile(bx, by + 1).getType() == Tile.TYPE_BRICK ||
              arena.getTile(bx, by - 1).getType() == Tile.TYPE_BRICK) {
            changeState(STATE_TRY_TO_PLACE_BOMB);
          } else {
            findNewWaypoint();
          }
        } else if (currentPosDangerous()) {
          findNewWaypoint();
        }
        if (imStuck) {
          imStuckTimer += dt;
        } else {
          imStuckTimer = 0;
        }
        // Being blocked without a break for more than 0.4 seconds forces a new search.
        if (imStuckTimer > .4) {
          findNewWaypoint();
        }

        // The bound is redrawn each frame in [2,4). So after 4 seconds in this state, the test
        // holds whenever fewer than 20 bricks remain and the AI isn't stuck.
        if (noBricksLeft() < 20 &&
            timer > 2 + Math.random() * 2 && !imStuck) {
          timer = 0;
          changeState(STATE_TRY_TO_PLACE_BOMB);
        }
        break;

      case STATE_LOOK_LIKE_IM_THINKING:
        if (timer > .2 + Math.random() / 2) {
          changeState(STATE_MOVING);
        }
        break;
    }
    // This runs after changeState, so a new state's timer starts at this frame's dt.
    timer += dt;
  }

  /**
   * Each pass takes the largest draw not yet zeroed, which gives a random order of the four
   * searches; the first search that sets a waypoint ends the loop.
   */
  public boolean findNewWaypoint() {
    double distLevels[] = new double[4];
    for (int i = 0; i < distLevels.length; i++) {
      distLevels[i] = Math.random();
    }
    for (int i = 0; i < distLevels.length; i++) {
      switch (getIndexOfLargestNumber(distLevels)) {
        case 0:
          if (checkRight()) return true;
          break;
        case 1:
          if (checkLeft()) return true;
          break;
        case 2:
          if (checkUp()) return true;
          break;
        case 3:
          if (checkDown()) return true;
          break;
      }
    }
    return false;
  }

  public void moveTowardsWaypoint() {
    imStuck = false;
    // Checks right, left, down, then up; the first direction that moves closer and is open wins,
    // with no bomb-line test. Example: a waypoint up and to the right with the right tile blocked
    // gives keyUp.
    if (waypointX > bx && isPassable(bx + 1, by)) {
      keyRight = true;
      return;
    }
    if (waypointX < bx && isPassable(bx - 1, by)) {
      keyLeft = true;
      return;
    }
    if (waypointY > by && isPassable(bx, by + 1)) {
      keyDown = true;
      return;
    }
    if (waypointY < by && isPassable(bx, by - 1)) {
      keyUp = true;
      return;
    }
    imStuck = true;
  }


  private int noBricksLeft() {
    int no = 0;
    for (int i = 0; i < Arena.width; i++) {
      for (int j = 0; j < Arena.height; j++) {
        if (arena.getTile(i, j).getType() == Tile.TYPE_BRICK) {
          no++;
        }
      }
    }
    return no;
  }



  public boolean currentPosDangerous() {
    return false;
  }


  /**
   * Extends right as far as possible and fails if not even one step was made. It then extends down
   * from the reached offset, or up if down gives nothing, and each branch past that point ends in
   * changeWayPointToFound, whose answer becomes the result.
   */
  private boolean checkRight() {
    findDx = 0;
    findDy = 0;

    int length;
    for (length = 0; checkDirection(1, 0, length); length++)
      ;
    if (length < 1) return false;
    for (length = 0; checkDirection(0, 1, length); length++)
      ;
    if (length < 1) {
      for (length = 0; checkDirection(0, -1, length); length++)
        ;
      if (length >= 1) {
        if (changeWayPointToFound()) return true;
      }
    } else {
      if (changeWayPointToFound()) return true;
    }
    return changeWayPointToFound();
  }


  /**
   * Starting max at -1 lets any Math.random value win, and ties go to the lowest index. Zeroing
   * the winner in the caller's array makes the next call return the next largest.
   */
  private int getIndexOfLargestNumber(double array[]) {
    int res = -1;
    double max = -1;
    for (int i = 0; i < array.length; i++) {
      if (array[i] > max) {
        res = i;
        max = array[i];
      }
    }
    array[res] = 0;
    return res;
  }

  /**
   * Starts one tile past the given tile and stops after checking the first solid tile. Bombs with
   * 2 or more seconds left are passed over and the walk goes on.
   */
  private BombSprite findBomb(int xx, int yy, int dx, int dy) {
    Tile tile;
    do {
      xx += dx;
      yy += dy;
      tile = arena.getTile(xx, yy);
      if (tile.getStampedSprite() instanceof BombSprite) {
        BombSprite pb = (BombSprite) tile.getStampedSprite();
        if (pb.getTimeLeft() < 2) {
          return pb;
        }
      }
    } while (!tile.isSolid());
    return null;
  }

  private void resetWayPoint() {
    waypointX = -1;
  }

  /**
   * Works like checkRight, but the first leg goes up and the second leg tries +x before -x.
   */
  private boolean checkUp() {
    findDx = 0;
    findDy = 0;
    int length;
    for (length = 0; checkDirection(0, -1, length); length++)
      ;
    if (length < 1) return false;

    for (length = 0; checkDirection(1, 0, length); length++)
      ;
    if (length < 1) {
      for (length = 0; checkDirection(-1, 0, length); length++)
        ;
      if (length >= 1) {
        if (changeWayPointToFound()) return true;
      }
    } else {
      if (changeWayPointToFound()) return true;
    }
    return changeWayPointToFound();
  }

  public boolean isPassable(int xx, int yy) {
    return isPassable(xx, yy, 0, 0);
  }

  /**
   * Works like checkRight, but the first leg goes left.
   */
  private boolean checkLeft() {
    findDx = 0;
    findDy = 0;
    int length;
    for (length = 0; checkDirection(-1, 0, length); length++)
      ;
    if (length < 1) return false;
    for (length = 0; checkDirection(0, 1, length); length++)
      ;
    if (length < 1) {
      for (length = 0; checkDirection(0, -1, length); length++)
        ;
      if (length >= 1) {
        if (changeWayPointToFound()) return true;
      }
    } else {
      if (changeWayPointToFound()) return true;
    }
    return changeWayPointToFound();
  }
}
