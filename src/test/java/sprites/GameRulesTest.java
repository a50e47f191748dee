/*
 * Steps ArenaLogic.update by 0.1 s per frame on a headless Arena, then inspects the tiles and
 * sprites. Positions are in pixels at 33 per tile, so tile (x, y) starts at (x*33, y*33). Most
 * tests first clear the bricks so that only the fixed solid tiles and any bricks a test places
 * itself can stop fire or movement.
 */
package sprites;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

import unnamed.Arena;
import unnamed.ArenaLogic;
import unnamed.Sprite;
import unnamed.Tile;

/** The rules, run headless: an Arena without a renderer is in server mode. */
public class GameRulesTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with a fresh arena and
     * logic.
     */
    private Arena arena = new Arena();
    private ArenaLogic logic = new ArenaLogic(arena);

    /** Turns every brick into ground, so that only the fixed solid tiles stay. */
    private void clearBricks() {
        for (int x = 0; x < Arena.width; x++)
            for (int y = 0; y < Arena.height; y++)
                if (arena.getTile(x, y).getType() == Tile.TYPE_BRICK)
                    arena.getTile(x, y).setType(Tile.TYPE_GROUND);
    }

    private PlayerSprite player(String id, int tx, int ty) {
        // The constructor's position is left at 0; the real position is set in pixels after setup.
        PlayerSprite p = new PlayerSprite("Player " + id, 0, 0, 0);
        p.setup(id, arena);
        p.x = tx * 33;
        p.y = ty * 33;
        arena.addSprite(p);
        return p;
    }

    /**
     * Each frame is 0.1 s, so 10 frames are one second of game time.
     */
    private void run(int frames) {
        for (int i = 0; i < frames; i++)
            logic.update(0.1);
    }

    /** The tiles ("x,y") that sprites of this class stand on. */
    private Vector tilesOf(Class c) {
        Vector v = new Vector();
        for (Enumeration e = arena.getSprites(); e.hasMoreElements();) {
            Sprite s = (Sprite) e.nextElement();
            if (c.isInstance(s))
                v.addElement((int) (s.x / 33) + "," + (int) (s.y / 33));
        }
        return v;
    }

    @Test
    public void bombsGoOffAfterThreeSecondsWithFireToTheirStrengthAndSetOffOtherBombs() {
        clearBricks();
        // A single brick east of the first bomb, to check that the fire stops at the brick and
        // dissolves it.
        arena.getTile(7, 0).setType(Tile.TYPE_BRICK);
        PlayerSprite owner = player("p1", 12, 10);
        BombSprite first = new BombSprite(arena, owner, 5, 0);
        arena.addSprite(first);
        run(10);
        // Added after 1 s, so when the first bomb goes off the second has been ticking for only
        // about 2 s.
        BombSprite second = new BombSprite(arena, owner, 3, 0);
        arena.addSprite(second);
        run(20);
        // After 30 frames, 3.0 s by count, the first bomb is still standing; it is the next three
        // frames that set it off.
        assertFalse(first.isDead());
        assertTrue(tilesOf(ExplosionSprite.class).isEmpty());

        run(3); // the first goes off at 3 s, and its fire sets off the second at once
        assertTrue(first.isDead());
        assertTrue(second.isDead());
        Vector fire = tilesOf(ExplosionSprite.class);
        // Both bombs' fire together covers row 0 from tile 1 to 6; 1,0 is reached only by the
        // second bomb at 3,0.
        String[] reached = { "5,0", "6,0", "4,0", "3,0", "2,0", "1,0" };
        for (int i = 0; i < reached.length; i++)
            assertTrue(reached[i], fire.contains(reached[i]));
        assertFalse("beyond the strength", fire.contains("0,0"));
        // 5,1 is one of the fixed solid tiles that clearBricks keeps, so the fire going south
        // stops there.
        assertFalse("behind a solid tile", fire.contains("5,2"));
        assertFalse("behind a brick", fire.contains("8,0"));
        // The brick hit by the fire gets a BrickDissolveSprite instead of fire.
        assertEquals("7,0", tilesOf(BrickDissolveSprite.class).elementAt(0));

        // One more second: the brick has turned into ground, and both the dissolve sprite and the
        // fire are gone.
        run(10);
        assertEquals(Tile.TYPE_GROUND, arena.getTile(7, 0).getType());
        assertTrue(tilesOf(BrickDissolveSprite.class).isEmpty());
        assertTrue(tilesOf(ExplosionSprite.class).isEmpty());
    }

    @Test
    public void aPlayerPlacesNoMoreBombsThanNBombs() {
        clearBricks();
        PlayerSprite p = player("p1", 0, 0);
        player("p2", 12, 10); // a last player alive wins, and then places none
        run(1);
        p.updateInput(4);
        run(2);
        // p is moved by hand to tile 2,0 and asks for a bomb again; with one bomb allowed, only
        // the first one stands.
        p.x = 66;
        p.updateInput(4 | (2 << 8));
        run(2);
        assertEquals(1, tilesOf(BombSprite.class).size());

        // 35 more frames bring the time since the first bomb past 3 s, so it has gone off and p
        // may place another.
        run(35); // the bomb has gone off: one may be placed again
        p.updateInput(4 | (2 << 8));
        run(2);
        // The only bomb left is the new one at 2,0, where p now stands.
        assertEquals("2,0", tilesOf(BombSprite.class).elementAt(0));
    }

    @Test
    public void fireCostsOneHealthPerFryingTimeAndTheLastKills() {
        clearBricks();
        PlayerSprite owner = player("p1", 12, 10);
        // The victim is two tiles west of the bombs at 5,0, so it is inside their fire.
        PlayerSprite victim = player("p2", 3, 0);
        for (int bomb = 1; bomb <= 3; bomb++) {
            arena.addSprite(new BombSprite(arena, owner, 5, 0));
            // 40 frames (4 s) cover the 3 s fuse and the fire's lifetime, and the health drops
            // once per bomb: 2, 1, 0.
            run(40); // the fire lasts several frames, and burns once
            assertEquals(3 - bomb, victim.getHealth());
        }
        assertTrue(victim.isDead());
        // Of the three hits, the first two count as zaps and the last one as a kill.
        assertEquals(2, owner.getZappedPersons());
        assertEquals(1, owner.getKilledPersons());
    }

    @Test
    public void theLastPlayerAliveWinsAndNoneAliveIsADraw() {
        PlayerSprite p1 = player("p1", 0, 0);
        PlayerSprite p2 = player("p2", 12, 10);
        run(1);
        // A frame with both players alive gives no result yet.
        assertNull(logic.getGameResult());
        p2.killPlayer();
        run(1);
        assertEquals("WINNER: Player p1", logic.getGameResult());
        assertTrue(p1.isWinner());

        // A fresh arena and logic for the draw case, where both players die before any frame runs.
        arena = new Arena();
        logic = new ArenaLogic(arena);
        player("p1", 0, 0).killPlayer();
        player("p2", 12, 10).killPlayer();
        run(2);
        assertEquals("DRAW GAME", logic.getGameResult());
    }

    /**
     * Places the power-up on tile 0,0, where the player stands; its absence two frames later shows
     * it was picked up.
     */
    private void pickUp(byte type) {
        arena.addSprite(new PowerUpSprite(arena, type, 0, 0));
        run(2);
        assertTrue(tilesOf(PowerUpSprite.class).isEmpty());
    }

    @Test
    public void powerUpsChangeThePlayer() {
        clearBricks();
        PlayerSprite p = player("p1", 0, 0);
        pickUp(PowerUpSprite.TYPE_BOMB);
        assertEquals(2, p.getNBombs());
        pickUp(PowerUpSprite.TYPE_FIRE);
        assertEquals(3, p.getBombStrength());
        pickUp(PowerUpSprite.TYPE_HEART);
        assertEquals(4, p.getHealth());
        // Speed after each pick-up: the steps are 5, 5 and then only 1 on the fourth.
        float[] speeds = { 118, 123, 128, 129 };
        for (int i = 0; i < speeds.length; i++) {
            pickUp(PowerUpSprite.TYPE_SPEED);
            assertEquals(speeds[i], p.getSpeed(), 0);
        }
    }

    @Test
    public void movementStopsAtSolidTilesAndGlidesAroundNearCorners() {
        clearBricks();
        // The brick lies directly east of blocked, so blocked cannot move at all.
        arena.getTile(1, 10).setType(Tile.TYPE_BRICK);
        PlayerSprite blocked = player("p1", 0, 10);
        PlayerSprite near = player("p2", 0, 0);
        near.y = 10; // within DIST_FROM_CORNER_ALLOWED_FOR_GLIDE of the open row
        PlayerSprite far = player("p3", 12, 0);
        far.y = 20; // beyond it
        blocked.updateInput(1);
        near.updateInput(1);
        far.updateInput(0);
        run(10);
        // blocked stays at x 0, near is pulled onto row 0 and passes tile 1, and far does not move
        // from where it was placed.
        assertEquals(0, blocked.x, 0);
        assertEquals(0, near.y, 0);
        assertTrue(near.x > 33);
        assertEquals(396, far.x, 0);
        assertEquals(20, far.y, 0);
    }

    @Test
    public void saveThenLoadKeepsEverySpriteAndTile() throws Exception {
        PlayerSprite p1 = player("p1", 0, 0);
        AIPlayerSprite bot = new AIPlayerSprite("Computer 1", 0, 0, 0);
        bot.setup("p2", arena);
        bot.x = 396;
        bot.y = 330;
        arena.addSprite(bot);
        arena.addSprite(new BombSprite(arena, p1, 2, 0));
        arena.addSprite(new PowerUpSprite(arena, PowerUpSprite.TYPE_FIRE, 4, 0));
        // The added sprites are spawned before saving, just as the loaded ones are spawned before
        // counting, so both arenas compare the same sets.
        arena.spawnNewSprites();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        arena.save(new DataOutputStream(bytes));

        Arena copy = new Arena();
        copy.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        copy.spawnNewSprites();
        // Four sprites: the player, the bot, the bomb and the power-up.
        assertEquals(4, copy.getNoSprites());
        for (Enumeration e = arena.getSprites(); e.hasMoreElements();) {
            Sprite s = (Sprite) e.nextElement();
            // Each sprite is matched to its copy by ID, which must have the same class and pixel
            // position; after that every tile's type is compared too.
            Sprite c = copy.getSprite(s.getID());
            assertEquals(s.getClass(), c.getClass());
            assertEquals(s.x, c.x, 0);
            assertEquals(s.y, c.y, 0);
        }
        for (int x = 0; x < Arena.width; x++)
            for (int y = 0; y < Arena.height; y++)
                assertEquals(arena.getTile(x, y).getType(), copy.getTile(x, y).getType());
    }
}
