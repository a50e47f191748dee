/*
 * Models one player in a tile-based bomb game. It turns direction and fire input into movement,
 * bomb placement, damage, pickups and animation, and it writes and reads that state for network
 * sync. updateInput sets key flags and a requested bomb tile, update consumes them once per frame,
 * and paint draws the animation that update selected. An authoritative arena applies damage,
 * pickups and bomb placement, while a dead-reckoning copy moves the player locally and takes those
 * values from load. setup must run first, because init fills the animation arrays that update and
 * paint read, and deinit releases those arrays on a client.
 */
package sprites;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import quabenex.ImageFactory;
import quabenex.SwapColorFilter;
import quabenex.Trace;

import unnamed.Arena;
import unnamed.FakeImageArray;
import unnamed.InputConsumer;
import unnamed.Renderer;
import unnamed.Sprite;
import unnamed.Tile;

public class PlayerSprite extends Sprite {

    /**
     * Raised by one for each fire pickup, and sent by save as a single byte.
     */
    protected byte bombStrength = 2;
    /**
     * Upper limit on live bombs; update refuses a new bomb once bombsCurrentlyPlaced has reached
     * it.
     */
    protected byte nBombs = 1;
    /**
     * Drops by one for each explosion hit on the authoritative side; reaching zero starts the
     * dying animation.
     */
    protected byte health = 3;
    /**
     * Live-bomb count kept by incBombRef and decBombRef and compared with nBombs before a bomb is
     * placed.
     */
    protected int bombsCurrentlyPlaced = 0;

    /**
     * Movement in pixels per second, and also the rate at which the walking animation advances.
     */
    protected float moveSpeed = 95;
    protected String name;
    protected int bodyColor;
    protected int shoeColor;
    protected int glassColor;
    /**
     * Three face indexes, each random from 0 to 21 in the no-argument constructor or parsed by
     * setFace.
     */
    protected int[] face = new int[3];
    protected static final boolean debug = false;

    /**
     * Reads four bytes in the order save writes them after the animation byte. A lower incoming
     * health restarts healthTimer so the frying animation plays, and an incoming health of zero
     * starts dying once. moveSpeed is read unsigned, so a speed of 129, written as the byte -127,
     * comes back as 129.
     */
    private void loadPlayerAttributes(DataInputStream dis) throws IOException {
        bombStrength = dis.readByte();
        nBombs = dis.readByte();
        moveSpeed = dis.readUnsignedByte();
        byte h = dis.readByte();
        if (h != health) {
            // Given the inequality above, this branch means the health value fell.
            if (h <= health) {
                healthTimer = 0;
            }
            health = h;
        }
        if (health == 0 && !dying) {
            dying = true;
            animTimer = 0.0;
        }
    }

    /**
     * Seconds a hit player stays frozen and frying; also the minimum gap between two hits.
     */
    protected static final float fryingTime = 1.3f;
    /**
     * Starts at fryingTime so that a new player is neither frozen nor frying.
     */
    protected float healthTimer = fryingTime;

    /**
     * Tile under the sprite's centre, refreshed by calcB after every position change.
     */
    protected int bx, by;

    protected Image[] left, right, up, down, die, frying, winnerAnim;
    protected FakeImageArray fleft, fright, fup, fdown, fdie, ffrying, fwinnerAnim;
    /**
     * Animation currently shown; save identifies it by comparing references against the arrays
     * above.
     */
    protected Image[] lastAnim; // index into above
    /**
     * Counterpart of lastAnim that paint uses in compatibility mode; init fills these fields only
     * in that mode.
     */
    protected FakeImageArray flastAnim;

    protected String[] predefMessages = new String[Arena.MAX_PREDEFINED_MESSAGES];

    /**
     * keyFire is one-shot: update clears it at the end of each frame, and keyFirePressedLastFrame
     * ignores a second press in the very next frame.
     */
    protected boolean keyLeft, keyUp, keyDown, keyRight, keyFire, keyFirePressedLastFrame;

    public void setup(String n, Arena a) {
        super.setup(n, a);
        init();
    }

    public void setup(Arena a) {
        super.setup(null, a);
        init();
    }
    protected int nBombsPlaced;
    protected int zappedPersons, killedPersons;

    public void decBombRef() {
        bombsCurrentlyPlaced--;
    }

    public void incZappedPersons() {
        zappedPersons++;
    }

    /**
     * Releases images only on a client, flushing each non-null frame and dropping the seven
     * arrays; lastAnim and the FakeImageArray fields are left as they are.
     */
    public void deinit() {
        if (arena != null && !arena.isServerMode()) {
            Trace.out(this, "DEINIT(): flushing all player images " + this);
            if (left != null) {
                for (int i = 0; i < left.length; i++) {
                    if (left[i] != null) {
                        left[i].flush();
                    }
                }
            }
            left = null;
            if (right != null) {
                for (int i = 0; i < right.length; i++) {
                    if (right[i] != null) {
                        right[i].flush();
                    }
                }
            }
            right = null;
            if (up != null) {
                for (int i = 0; i < up.length; i++) {
                    if (up[i] != null) {
                        up[i].flush();
                    }
                }
            }
            up = null;
            if (down != null) {
                for (int i = 0; i < down.length; i++) {
                    if (down[i] != null) {
                        down[i].flush();
                    }
                }
            }
            down = null;
            if (die != null) {
                for (int i = 0; i < die.length; i++) {
                    if (die[i] != null) {
                        die[i].flush();
                    }
                }
            }
            die = null;
            if (frying != null) {
                for (int i = 0; i < frying.length; i++) {
                    if (frying[i] != null) {
                        frying[i].flush();
                    }
                }
            }
            frying = null;
            if (winnerAnim != null) {
                for (int i = 0; i < winnerAnim.length; i++) {
                    if (winnerAnim[i] != null) {
                        winnerAnim[i].flush();
                    }
                }
            }
            winnerAnim = null;
        }
    }

    /**
     * Animation phase: the walking frame position while alive, or the seconds since death while
     * dying, held at 3.
     */
    private double animTimer = 0.0;
    /**
     * Total time accumulated by update; drives the winner animation in paint.
     */
    private double timer;

    /**
     * Advances one frame. The order matters: movement uses the key flags before fire handling and
     * animation selection read them, bomb blocking can undo the move before pickups and damage
     * inspect the final tile, and keyFire is cleared at the end so each press acts once.
     */
    public void update(double deltaTime) {
        lastFrameTime = (float) deltaTime;
        calcB(x, y);

        timer += deltaTime;

        // A dying player never moves, and the death clock stops at 3 seconds, past the last death
        // frame in paint.
        if (dying) {
            lastAnim = die;
            flastAnim = fdie;
            dx = 0;
            dy = 0;
            animTimer += deltaTime;
            if (animTimer >= 3.0) {
                animTimer = 3.0;
            }
            return;
        }

        // Wraps the phase into one ping-pong cycle of 2n-2 steps; with 5 frames the phase runs
        // from 0 up to just under 8.
        animTimer += deltaTime * (moveSpeed / 10.0f);
        if (flastAnim != null) {
            animTimer %= flastAnim.length() * 2 - 2;
        } else {
            animTimer %= lastAnim.length * 2 - 2;
        }

        // Standing still pins the phase to 2.0, which gives a fixed idle frame.
        if (!keyLeft && !keyRight && !keyUp && !keyDown) {
            animTimer = 2.0;
        }

        // A winner still plays the win animation but ignores all input.
        if (winner) {
            keyLeft = false;
            keyRight = false;
            keyUp = false;
            keyDown = false;
            keyFire = false;
        }

        // Left beats right and up beats down when both are held; the two axes can move at the same
        // time.
        if (keyLeft) {
            dx = -moveSpeed;
        } else if (keyRight) {
            dx = moveSpeed;
        } else {
            dx = 0;
        }
        if (keyUp) {
            dy = -moveSpeed;
        } else if (keyDown) {
            dy = moveSpeed;
        } else {
            dy = 0;
        }
        // A freshly hit player is frozen for fryingTime seconds.
        if (healthTimer < fryingTime) {
            dx = 0;
            dy = 0;
        }

        // Kept so the move can be undone when it lands on a blocking bomb.
        final float ox = x, oy = y;
        moveWithSolidCollision(moveSpeed, deltaTime);
        calcB(x, y);

        // ts is the sprite stamped on the tile after the move; the bomb, damage and pickup checks
        // below all read it.
        Sprite ts = arena.getTile(bx, by).getStampedSprite();
        if (ts instanceof BombSprite) {
            final BombSprite bomb = (BombSprite) ts;
            // A predicting copy lets the player onto a bomb younger than 0.3 seconds, or onto the
            // bomb it already stands on, and otherwise undoes the move.
            if (arena.isDeadReckoningCopy()) {
                if (bomb.getTimer() < 0.3 || bomb == currentlyStandingOnThisBomb) {
                    currentlyStandingOnThisBomb = bomb;
                } else {
                    currentlyStandingOnThisBomb = null;
                    x = ox;
                    y = oy;
                    calcB(x, y);
                }
            } else {
                // On the authoritative side only the last placed bomb can be walked over. Reaching
                // another bomb undoes the move, but a bomb younger than 0.3 seconds is recorded as
                // the last placed bomb so that later frames let the player onto it.
                if (lastPlacedBombValid && bx == lastPlacedBombX && by == lastPlacedBombY) {
                    isOnLastPlacedBomb = true;
                } else {
                    if (bomb.getTimer() < 0.3) {
                        lastPlacedBombValid = true;
                        lastPlacedBombX = bx;
                        lastPlacedBombY = by;
                    }
                    x = ox;
                    y = oy;
                    calcB(x, y);
                }
            }
        } else {
            currentlyStandingOnThisBomb = null;
            // Leaving the last placed bomb revokes its pass, so the player cannot step back onto
            // it.
            if (!arena.isDeadReckoningCopy()) {
                if (isOnLastPlacedBomb) {
                    lastPlacedBombValid = false;
                    isOnLastPlacedBomb = false;
                }
            }
        }

        healthTimer += deltaTime;
        if (ts instanceof ExplosionSprite) {
            // Damage is applied only by the authoritative arena, and only after fryingTime has
            // passed since the previous hit, so standing in flames costs at most one health per
            // 1.3 seconds.
            if (!arena.isDeadReckoningCopy() && healthTimer > fryingTime) {
                health--;
                healthTimer = 0;

                // Credit goes to the player who owns the exploding bomb; a hit from one's own bomb
                // earns nothing.
                PlayerSprite owner = ((ExplosionSprite) ts).getOwner().getOwner();
                if (health == 0) {
                    dying = true;
                    animTimer = 0.0;
                    if (owner != this) {
                        owner.incKilledPersons();
                        Trace.out(this, this + " got killed, inc kill for: " + owner.getPlayerName() + ", my health: " + health);
                    }
                } else {
                    if (owner != this) {
                        owner.incZappedPersons();
                        Trace.out(this, this + " got zapped, inc zap for: " + owner.getPlayerName() + ", my health: " + health);
                    }
                }
            }
        }

        // Pickups take effect only on the authoritative arena; the power-up is then killed and a
        // GlensSprite is added at the player's position.
        if (ts instanceof PowerUpSprite) {
            if (!arena.isDeadReckoningCopy()) {
                PowerUpSprite pu = (PowerUpSprite) arena.getTile(bx, by).getStampedSprite();
                if (pu.getType() == PowerUpSprite.TYPE_BOMB) {
                    nBombs++;
                } else if (pu.getType() == PowerUpSprite.TYPE_FIRE) {
                    bombStrength++;
                } else if (pu.getType() == PowerUpSprite.TYPE_HEART) {
                    health++;
                } else if (pu.getType() == PowerUpSprite.TYPE_SPEED) {
                    // A speed pickup first jumps to 118, then adds 5 each time, capped at 129;
                    // starting from 95 the steps are 118, 123, 128 and 129.
                    if (moveSpeed < 118f) {
                        moveSpeed = 118f;
                    } else {
                        moveSpeed += 5f;
                    }
                    if (moveSpeed > 129f) {
                        moveSpeed = 129f;
                    }
                }
                pu.kill();
                arena.addSprite(new GlensSprite(arena, x, y));
            }
        }

        // A bomb is placed only on a new press, only when the player is not on a bomb, and only
        // while fewer than nBombs bombs are live.
        if (keyFire && !keyFirePressedLastFrame) {
            if (!arena.isDeadReckoningCopy()) {
                if (!(ts instanceof BombSprite) && bombsCurrentlyPlaced < nBombs) {
                    // A requested tile within 8 tiles on both axes is used. The -10 sentinel is at
                    // least 10 tiles from any non-negative tile, so without a request the bomb
                    // goes on the player's own tile.
                    if (Math.abs(pleasePutNextBombOnX - bx) <= 8
                            && Math.abs(pleasePutNextBombOnY - by) <= 8) {
                        /* place the bomb on the requested tile */
                        if (arena.getTile(pleasePutNextBombOnX, pleasePutNextBombOnY).getStampedSprite() instanceof BombSprite) {
                            // lets not generate any bomb this round
                        } else {
                            BombSprite b = new BombSprite(arena, this, pleasePutNextBombOnX, pleasePutNextBombOnY);
                            arena.addSprite(b);
                            lastPlacedBombX = pleasePutNextBombOnX;
                            lastPlacedBombY = pleasePutNextBombOnY;
                            lastPlacedBombValid = true;
                        }
                    } else {
                        BombSprite b = new BombSprite(arena, this, bx, by);
                        arena.addSprite(b);
                        lastPlacedBombX = bx;
                        lastPlacedBombY = by;
                        lastPlacedBombValid = true;
                    }

                    // The request is consumed whichever branch ran.
                    isOnLastPlacedBomb = false;
                    pleasePutNextBombOnX = -10;
                    pleasePutNextBombOnY = -10;
                    nBombsPlaced++;
                }
            }
        }
        keyFirePressedLastFrame = keyFire;
        if (keyFire) {
            keyFire = false;
        }


        // Frying outranks direction. When the player is idle the last direction stays, except that
        // a finished frying animation falls back to left.
        if (healthTimer < fryingTime) {
            lastAnim = frying;
            flastAnim = ffrying;
        } else if (keyLeft) {
            lastAnim = left;
            flastAnim = fleft;
        } else if (keyRight) {
            lastAnim = right;
            flastAnim = fright;
        } else if (keyUp) {
            lastAnim = up;
            flastAnim = fup;
        } else if (keyDown) {
            lastAnim = down;
            flastAnim = fdown;
        } else {
            if (lastAnim == frying) {
                lastAnim = left;
                flastAnim = fleft;
            }
        }
    }

    public int getBodyColor() {
        return bodyColor;
    }

    /**
     * Reads the state that save writes. For the local player on a predicting copy, every update
     * after the first skips the position, animation byte and timer, which keeps the locally
     * predicted values while still taking the attributes.
     */
    public void load(DataInputStream dis) throws IOException {
        if (arena.isDeadReckoningCopy() && isLocalPlayer && !firstNetworkUpdate) {
            // discard
            dis.readInt();
            dis.readByte();
            loadPlayerAttributes(dis);
            dis.readByte();
        } else {
            firstNetworkUpdate = false;
            final float ox = x, oy = y;
            loadXYCompressed(dis);
            // A correction smaller than 16 pixels in summed x and y distance leaves the predicted
            // position in place.
            if (Math.abs(x - ox) + Math.abs(y - oy) < 16.0f) {
                x = ox;
                y = oy;
            }
            // The high nibble carries the four direction keys and the low nibble the animation
            // index; for example, 0x13 means left held while showing the down animation.
            final byte oldAnim = dis.readByte();
            keyLeft = (oldAnim & 0x10) != 0;
            keyRight = (oldAnim & 0x20) != 0;
            keyUp = (oldAnim & 0x40) != 0;
            keyDown = (oldAnim & 0x80) != 0;
            final byte idx = (byte) (oldAnim & 0x0F);
            if (idx == 0) {
                lastAnim = left;
            } else if (idx == 1) {
                lastAnim = right;
            } else if (idx == 2) {
                lastAnim = up;
            } else if (idx == 3) {
                lastAnim = down;
            } else if (idx == 4) {
                lastAnim = frying;
            } else {
                // Any index above 4 selects the death animation and marks the player dying.
                lastAnim = die;
                dying = true;
            }
            loadPlayerAttributes(dis);
            animTimer = loadCompressedTimer(dis);
        }
    }
    private boolean firstNetworkUpdate = true;

    /**
     * Writes the position, the packed animation and key byte, four attribute bytes and the
     * animation timer, in the order load reads them.
     */
    public void save(DataOutputStream dos) throws IOException {
        saveXYCompressed(dos);
        byte oldAnim;
        if (lastAnim == left) {
            oldAnim = 0;
        } else if (lastAnim == right) {
            oldAnim = 1;
        } else if (lastAnim == up) {
            oldAnim = 2;
        } else if (lastAnim == down) {
            oldAnim = 3;
        } else if (lastAnim == frying) {
            oldAnim = 4;
        } else {
            // Any array that is not one of the five above is sent as 5.
            oldAnim = 5; // die
        }
        if (keyLeft) {
            oldAnim |= 0x10;
        }
        if (keyRight) {
            oldAnim |= 0x20;
        }
        if (keyUp) {
            oldAnim |= 0x40;
        }
        if (keyDown) {
            oldAnim |= 0x80;
        }
        dos.writeByte(oldAnim);
        dos.writeByte(bombStrength);
        dos.writeByte(nBombs);
        // The cast drops any fraction and wraps speeds above 127 into negative bytes, which load
        // undoes by reading the byte unsigned.
        dos.writeByte((byte) moveSpeed);
        dos.writeByte(health);
        saveCompressedTimer((float) animTimer, dos);
    }

    public int getFaceCol(int i) {
        return face[i];
    }

    public String getPlayerName() {
        return name;
    }

    public String getPredefMessage(int i) {
        return predefMessages[i];
    }
    protected boolean winner;

    public boolean isWinner() {
        return winner;
    }

    public void markAsWinner() {
        winner = true;
    }

    public int getZappedPersons() {
        return zappedPersons;
    }

    public void setPredefMessage(int i, String t) {
        predefMessages[i] = t;
    }

    public void incBombRef() {
        bombsCurrentlyPlaced++;
    }

    public int getBombStrength() {
        return bombStrength;
    }

    public int getNBombs() {
        return nBombs;
    }
    protected boolean isLocalPlayer;

    public void setLocalPlayer(boolean isLocalPlayer) {
        this.isLocalPlayer = isLocalPlayer;
    }

    /**
     * Only the first call takes effect; health is forced to zero.
     */
    public void killPlayer() {
        if (!dying) {
            dying = true;
            animTimer = 0.0;
            health = 0;
        }
    }

    public int getKilledPersons() {
        return killedPersons;
    }
    private boolean dying;

    /**
     * Default black body and random face indexes; the other constructor supplies the colours.
     */
    public PlayerSprite() {
        name = null;
        bodyColor = 0x000000;
        face[0] = (int) (Math.random() * 22);
        face[1] = (int) (Math.random() * 22);
        face[2] = (int) (Math.random() * 22);
    }

    public PlayerSprite(String name, int bodyC, int shoeC, int glassC) {
        this();
        this.name = name;
        bodyColor = bodyC;
        shoeColor = shoeC;
        glassColor = glassC;
    }

    public int getNBombsPlaced() {
        return nBombsPlaced;
    }

    /**
     * Recolours one frame by replacing six fixed template colours: with the body colour and its
     * darker shade, the glass colour and a twice-darkened shade, and the shoe colour and a
     * twice-darkened shade. Each intermediate image, including the input, is flushed after use.
     */
    private Image setupColors(Image i, Color col, Color col2, Color col3) {
        Component c = arena.getRenderer().getComp();
        Image r = SwapColorFilter.swapColors(c, i, 0xAB0093, col.getRGB());
        i.flush();
        i = r;

        r = SwapColorFilter.swapColors(c, i, 0x47003D, col.darker().getRGB());
        i.flush();
        i = r;

        r = SwapColorFilter.swapColors(c, i, 0x73BEF7, col3.getRGB());
        i.flush();
        i = r;

        r = SwapColorFilter.swapColors(c, i, 0x006093, col3.darker().darker().getRGB());
        i.flush();
        i = r;

        r = SwapColorFilter.swapColors(c, i, 0x7C571E, col2.getRGB());
        i.flush();
        i = r;

        r = SwapColorFilter.swapColors(c, i, 0x623F0F, col2.darker().darker().getRGB());
        i.flush();
        i = r;

        return i;
    }

    /**
     * Returns a new array; the images in the input array are flushed.
     */
    private Image[] setupColors(Image[] img, Color col, Color col2, Color col3) {
        Image[] ret = new Image[img.length];
        for (int i = 0; i < img.length; i++) {
            ret[i] = setupColors(img[i], col, col2, col3);
        }
        return ret;
    }

    /**
     * Draws the frame for the current state, taking frames from the FakeImageArray fields in
     * compatibility mode and from the Image arrays otherwise.
     */
    public void paint(Graphics g, int xo, int yo) {
        int d = 17;
        // the sprite is drawn 14 pixels above its position
        yo -= d - 3;

        if (dying) {
            // While dying, frame 0 shows for the first second, then five frames per second capped
            // at 4; animTimer 1.5 gives frame 2, and the clamp at 3.0 gives 10, drawn as 4.
            if (animTimer < 1.0) {
                if (Arena.compatibilityMode) {
                    flastAnim.drawImage(g, (int) x + xo, (int) y + yo, 0);
                } else {
                    g.drawImage(lastAnim[0], (int) x + xo,
                            (int) y + yo, null);
                }
            } else {
                int f = (int) (5 * (animTimer - 1.0));
                if (f > 4) {
                    f = 4;
                }
                if (Arena.compatibilityMode) {
                    flastAnim.drawImage(g, (int) x + xo,
                            (int) y + yo, f);
                } else {
                    g.drawImage(lastAnim[f], (int) x + xo, (int) y + yo, null);
                }
            }
        } else {
            if (winner) {
                // Winners ping-pong through the win frames at five steps per second.
                int f;
                if (fwinnerAnim != null) {
                    f = makePingPong(timer * 5, fwinnerAnim.length());
                } else {
                    f = makePingPong(timer * 5, winnerAnim.length);
                }
                if (Arena.compatibilityMode) {
                    fwinnerAnim.drawImage(g, (int) x + xo, (int) y + yo, f);
                } else {
                    g.drawImage(winnerAnim[f], (int) x + xo, (int) y + yo, null);
                }
            } else {
                if (healthTimer < fryingTime) {
                    // Frying draws a random frame, shaken by up to 2 pixels each way and shifted 5
                    // pixels left.
                    int frame = (int) (Math.random() * (flastAnim != null ? flastAnim.length() : lastAnim.length));
                    if (Arena.compatibilityMode) {
                        flastAnim.drawImage(g, (int) (x + xo - 2 + Math.random() * 4) - 5,
                                (int) (y + yo - 2 + Math.random() * 4), frame);
                    } else {
                        g.drawImage(lastAnim[frame], (int) (x + xo - 2 + Math.random() * 4) - 5,
                                (int) (y + yo - 2 + Math.random() * 4), null);
                    }
                } else {
                    int f = makePingPong(animTimer, flastAnim != null ? flastAnim.length() : lastAnim.length);
                    if (Arena.compatibilityMode) {
                        flastAnim.drawImage(g, (int) x + xo, (int) y + yo, f);
                    } else {
                        g.drawImage(lastAnim[f], (int) x + xo, (int) y + yo, null);
                    }
                }
            }
        }
    }
    protected boolean isKicked;
    protected int lastPlacedBombX;
    protected int lastPlacedBombY;
    protected boolean isOnLastPlacedBomb;
    protected boolean lastPlacedBombValid;
    /**
     * -10 means no tile has been requested; see the range check in update.
     */
    protected int pleasePutNextBombOnX = -10;
    protected int pleasePutNextBombOnY = -10;
    protected BombSprite currentlyStandingOnThisBomb;

    public String toString() {
        return "Sprite [" + getName() + "(" + getID() + "): (" + x + ", " + y + ") "
                + "delta: (" + dx + ", " + dy + ")"
                + " color: "+bodyColor+"]";
    } 
    

    /**
     * Tile containing the point 16 pixels right of and below the sprite origin.
     */
    private void calcB(float x, float y) {
        bx = (int) ((x + 16) / Tile.width);
        by = (int) ((y + 16) / Tile.height);
    }

    /**
     * The low byte selects the event, and unknown codes are ignored. Key flags persist until the
     * matching release arrives.
     */
    public void updateInput(int inputUpdate) {
        switch (inputUpdate & 0xFF) {
            case InputConsumer.INPUT_LEFT_PRESSED:
                keyLeft = true;
                return;
            case InputConsumer.INPUT_RIGHT_PRESSED:
                keyRight = true;
                return;
            case InputConsumer.INPUT_UP_PRESSED:
                keyUp = true;
                return;
            case InputConsumer.INPUT_DOWN_PRESSED:
                keyDown = true;
                return;
            case InputConsumer.INPUT_FIRE_PRESSED: {
                keyFire = true;
                // target tile is packed into the second byte: low nibble x, high nibble y
                int bx = (inputUpdate >> 8) & 0xF;
                // For example, 0x53 in the second byte requests tile x 3, y 5; both coordinates
                // range from 0 to 15.
                int by = ((inputUpdate >> 8) & 0xF0) >> 4;
                pleasePutNextBombOnX = bx;
                pleasePutNextBombOnY = by;
            }
                return;
            case InputConsumer.INPUT_LEFT_RELEASED:
                keyLeft = false;
                return;
            case InputConsumer.INPUT_RIGHT_RELEASED:
                keyRight = false;
                return;
            case InputConsumer.INPUT_UP_RELEASED:
                keyUp = false;
                return;
            case InputConsumer.INPUT_DOWN_RELEASED:
                keyDown = false;
                return;
        }
    }

    public void setKicked(boolean b) {
        isKicked = b;
    }

    public boolean isDead() {
        return dying;
    }
    protected double rating;

    public void setRating(double rating) {
        this.rating = rating;
    }

    public double getRating() {
        return rating;
    }

    public void incKilledPersons() {
        killedPersons++;
    }

    /**
     * Server arenas get empty placeholder arrays and no win animation. Clients load and recolour
     * each animation set, and in compatibility mode wrap each set's first image in a
     * FakeImageArray.
     */
    private void init() {
        Trace.out(this, "init()");
        if (arena.isServerMode()) {
            left = new Image[5];
            right = new Image[5];
            up = new Image[5];
            down = new Image[5];
            die = new Image[5];
            frying = new Image[2];
        } else {
            ImageFactory imageFactory = arena.getRenderer().getImageFactory();
            left = imageFactory.getImages(Renderer.IMAGE_PLAYER_LEFT);
            right = imageFactory.getImages(Renderer.IMAGE_PLAYER_RIGHT);
            up = imageFactory.getImages(Renderer.IMAGE_PLAYER_UP);
            down = imageFactory.getImages(Renderer.IMAGE_PLAYER_DOWN);
            frying = imageFactory.getImages(Renderer.IMAGE_PLAYER_FRY);
            die = imageFactory.getImages(Renderer.IMAGE_PLAYER_DIE);
            winnerAnim = imageFactory.getImages(Renderer.IMAGE_PLAYER_WIN);
            Color shoeCol = new Color(shoeColor);
            Color glassCol = new Color(glassColor);
            Color bodyCol = new Color(bodyColor);
            left = setupColors(left, bodyCol, shoeCol, glassCol);
            right = setupColors(right, bodyCol, shoeCol, glassCol);
            up = setupColors(up, bodyCol, shoeCol, glassCol);
            down = setupColors(down, bodyCol, shoeCol, glassCol);
            frying = setupColors(frying, bodyCol, shoeCol, glassCol);
            winnerAnim = setupColors(winnerAnim, bodyCol, shoeCol, glassCol);
            if (Arena.compatibilityMode) {
                Component comp = arena.getRenderer().getComp();
                fleft = new FakeImageArray(comp, left[0], 9 * 3, left[0].getHeight(null));
                fright = new FakeImageArray(comp, right[0], 9 * 3, right[0].getHeight(null));
                fup = new FakeImageArray(comp, up[0], 31, up[0].getHeight(null));
                fdown = new FakeImageArray(comp, down[0], 31, down[0].getHeight(null));
                fdie = new FakeImageArray(comp, die[0], 31, die[0].getHeight(null));
                ffrying = new FakeImageArray(comp, frying[0], 49, frying[0].getHeight(null));
                fwinnerAnim = new FakeImageArray(comp, winnerAnim[0], 31, winnerAnim[0].getHeight(null));
            }
        }

        Trace.out(this, "done init()");
        // Every player starts facing left.
        lastAnim = left;
        flastAnim = fleft;

    }
    private float lastFrameTime;

    public boolean isKicked() {
        return isKicked;
    }

    public float getSpeed() {
        return moveSpeed;
    }

    public int getHealth() {
        return health;
    }

    /**
     * Needs at least three space-separated integers; fewer tokens throw from the tokenizer, and
     * non-numbers throw NumberFormatException.
     */
    public void setFace(String face) {
        StringTokenizer tok = new StringTokenizer(face, " ");
        for (int i = 0; i < this.face.length; i++) {
            this.face[i] = Integer.parseInt(tok.nextToken().trim());
        }
    }
}
