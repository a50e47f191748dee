package unnamed;

import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/* To Do:
 *  -Add building down of new walls if hits player.
*/

/**
 * This class is the pattern for creating sprites in this game. Most methods
 * should be overriden in each class extending this one.
 */
public abstract class Sprite implements Streamable
{
    /* Public Instance Variables */
    public float x; //Note: these are highly open, because this is not a high-level code, but a speed critical one
    public float y;
    public float dx; //The amount of movement per second
    public float dy;

    public int width; //Width and height in pixels
    public int height;
    /**
     * Gliding round a corner is allowed only while the centre is less than this many pixels from
     * the lane centre, about half of a 33-pixel tile. It is not final, so any code can change it
     * for every sprite at once.
     */
    public static int DIST_FROM_CORNER_ALLOWED_FOR_GLIDE = 17;

    /* Protected Instance Variables */
    protected String id; //Unique maybe. This could be a nickname or a numerical ID.

    protected Arena arena; //The arena I belong to

    protected int stampPriority = 0; //This defines how important this sprite is not to be removed from an Arena tile. 
    //0 means the sprite is never stamped. This is like the priority saying how bad an explosion can crush this sprite.

    private boolean killed;
    private boolean touched;

    /**
     * Shared by all sprites in all arenas and advanced only when an ID is generated, so generated
     * IDs do not repeat within a run. An ID passed in or given to setID can still equal one of
     * them.
     */
    private static int uniqueIDCounter = 0; //Tells what number unique ID it is that it will come up with next.

    /**
     * Remembered so unstamp() clears the tile actually stamped, even after the sprite has moved
     * on. It is set even when the tile refused the stamp; Tile.unstamp then does nothing.
     */
    private Tile imStampedOnThisTile; //The tile I'm stamped on and I need to unstamp myself on if I change that

    /**
     * Positions and speeds travel in 1/32 pixel steps: 12.25 is written as 392 and read back as
     * 392 / 32 = 12.25.
     */
    private static final int compression_scale = 32; //Compressed X and Y's always represent this many parts of a pixel

    /**
     * Check to see if I'm going to hit the corner of a tile while gliding, or
     * going inline from corner of a tile.
     */
    private void checkBrickCollision() {
        // Works on the top-left corner, not the centre, and tests alignment with an exact zero
        // remainder. moveWithSolidCollision snaps the centre to tileX*33+16, which leaves x on an
        // exact multiple of 33, so a snapped sprite passes. A solid tile at the corner pushes the
        // sprite past it, and a solid neighbour pulls it back to the edge.
        int tileX = (int) (x / (float) Tile.width); //Mod stays the same since its our width
        int tileY = (int) (y / (float) Tile.height);
        double moduloX = x % Tile.width;
        double moduloY = y % Tile.height;

        if (moduloY == 0) {
            if (arena.getTile(tileX, tileY).isSolid()) {
                x = (tileX + 1) * Tile.width;
            }
            if (moduloX != 0) {
                if (arena.getTile(tileX + 1, tileY).isSolid()) {
                    x = tileX * Tile.width;
                }
            }
        }

        if (moduloX == 0) {
            
            if (arena.getTile(tileX, tileY).isSolid()) {

                y = (tileY + 1) * Tile.height;
            }
            if (moduloY != 0) {
                if (arena.getTile(tileX, tileY + 1).isSolid()) {
                    y = tileY * Tile.height;
                }
            }

        }
    }

    public String getID() {
        return id;
    }

    /**
     * Set the ID for this sprite if I want to manualy set it. If not called, it
     * is automatically generated One is set only when a sprite is started.
     *
     * @param newID The new ID to set this sprite to.
     */
    public void setID(String newID) {
        id = newID;
    }

    /**
     * *!*Implement a way to lose load()ed information before you start() the
     * sprite so as not to spend considerable time loading (who cares? it's fast
     * as hell).
     *
     * @param newID The newID I want to use instead of a generated one. If null,
     * it picks a generated one
     */
    public void setup(String newID, Arena theArena) {
        // Server IDs are plain numbers and client IDs start with c, so an ID made up by a client
        // never equals one from the server. theArena is consulted only when an ID is generated.
        if (newID == null) { // Generate our own id
            if (theArena.isServerMode()) { //If server, we can use ID's with just numbers
                id = uniqueIDCounter++ + "";
            } else {
                id = "c" + (uniqueIDCounter++); //If client, sprite IDs will always have the char c in them
            }
        } else {
            id = newID;
        }
        arena = theArena;
    }

    public void setup(Arena theArena) {
        setup(null, theArena);
    }

    public boolean isTouched() {
        return touched;
    }

    /**
     * Load this sprite's X and Y in from the compressed pi (pixel integer)
     * format.
     *
     * @throws IOException From being a DataInputStream, you must handle IO
     * exceptions.
     */
    public void loadXYCompressed(DataInputStream in) throws IOException {
        // Read unsigned, so the range is 0 to about 2047.97 pixels.
        x = in.readUnsignedShort() / (float) compression_scale;
        y = in.readUnsignedShort() / (float) compression_scale;
    }

    protected void loadDXDYCompressed(DataInputStream in) throws IOException {
        // Speeds are read signed, so negative speeds written by saveDXDYCompressed come back
        // negative.
        dx = in.readShort() / (float) compression_scale;
        dy = in.readShort() / (float) compression_scale;
    }

    protected int makePingPong(double counter, int mod) {
        // Counts up and back down over a period of 2*mod-2. For mod=4, counter 0..5 gives
        // 0,1,2,3,3,2 and then repeats. mod=1 makes the period zero, the remainder NaN and the
        // result 0.
        double modCountA = counter % (mod * 2 - 2);
        int retVal;
        if (modCountA < mod) {
            retVal = (int) modCountA;
        } else {
            retVal = (int) (mod - 1 - (modCountA - mod));
        }
        // These clamps keep the result a valid index 0..mod-1, for example when the counter is
        // negative.
        if (retVal < 0) {
            retVal = 0;
        }
        if (retVal >= mod) {
            retVal = mod - 1;
        }
        return retVal;
    }

    /**
     * Load this timer here as a byte in a compressed timer format. This loads
     * times up to 15 seconds upto 16th of a second of accuracy.
     *
     * @param in The DataInputStream to load it in from.
     * @throws IOException From being a DataInputStream, you must handle IO
     * exceptions.
     */
    protected float loadCompressedTimer(DataInputStream in) throws IOException {
        // One byte in 1/16 second steps: 40 reads as 2.5 seconds.
        return in.readByte() / 16f;
    }

    /**
     * Clear the touched flag for this sprite. The touched flag is used for
     * Arena's removeOldSprites() and needs to be reset every frame for that to
     * function.
     */
    public void unTouch() {
        touched = false;
    }

    /**
     * Set the touched flag for this sprite. The touched flag is used for
     * Arena's removeOldSprites() method. Pretty much just call this when
     * Arena.saw(sprite) is called.
     */
    public void touch() {
        touched = true;
    }

    /**
     * Update all variables like new X and Y coordinates and such according to
     * the amount of time. This also my be a place to use deltaX and deltaY if
     * you do not use those outside of updating for some reason.
     *
     * @param elapsedTime The time it took from last update until now. in
     * seconds.
     */
    public abstract void update(double elapsedTime);

    /**
     * Load this sprite in from a DataInputStream. This necessarily isn't called
     * when you load this into an Arena, just at any given time.
     *
     * @param in The DataInputStream to load it in from.
     */
    public abstract void load(DataInputStream in) throws IOException;

    /**
     * De-init this sprite so it's not saved if you're just going to throw away
     * your variables.
     *
     */
    public void deinit() {
    }

    /**
     * Save this sprite out to a DataOutputStream. This necessarily isn't called
     * when you save an Arena, just at any given time. The first byte should
     * specify with SpriteList which type of sprite it is (with
     * SpriteList.getIndex()); the next 2 should specify its ID.
     *
     * @param out The DataOutputStream to save it out to.
     */
    public abstract void save(DataOutputStream out) throws IOException;

    public String getName() //Just get this name without looking at package or Sprite groups
    {
        String className = getClass().getName();
        String classNameWithoutPackage = className.substring(className.lastIndexOf(".") + 1);
        // Subclass names must end in "Sprite". sprites.PlayerSprite gives "Player", the form
        // SpriteListGEN.getIndex expects. A class name shorter than six characters throws.
        return classNameWithoutPackage.substring(0, classNameWithoutPackage.length() - "Sprite".length());
    }

    public int getStampPriority() {
        return stampPriority;
    }

    protected void loadBXBYCompressed(DataInputStream in) throws IOException {
        // One unsigned byte holds tileY * Arena.width + tileX, so only the first 256 tiles can be
        // addressed. The sprite lands on the tile's top-left corner, and any offset within the
        // tile is lost.
        int bigNum = in.readUnsignedByte();
        int tileX = bigNum % Arena.width;
        int tileY = bigNum / Arena.width;
        x = tileX * Tile.width;
        y = tileY * Tile.height;
    }

    /**
     * Vertical counterpart of getDistX.
     */
    private double getDistY(double y, int tileY) {
        return y - (tileY * Tile.height + 16);
    }

    /**
     * Stamp me on a tile that's specified with my x and y and stuff
     */
    public void stamp() {
        if (stampPriority == 0) {
            return;
        }
        // The tile is picked from the centre point. The previous tile is not released here: call
        // unstamp() first, or the old tile keeps pointing at this sprite.
        Tile attemptedTile = arena.getTile((int) ((x + 16f) / Tile.width), (int) ((y + 16f) / Tile.height));
        imStampedOnThisTile = attemptedTile;
        attemptedTile.stamp(this);
    }

    /**
     * Set myself to dead and do not return from the update method, but stay in
     * the current frame and do not continue updating.
     */
    public void kill() {
        // Needs setup() to have run, since arena must be set.
        arena.removeSprite(this);
        killed = true;
        unstamp();
    }

    protected void saveBXBYCompressed(DataOutputStream out) throws IOException {
        // Uses the centre, so a sprite 17 or more pixels into a tile is saved as the next one. The
        // cast keeps the low 8 bits, which loadBXBYCompressed reads back unsigned.
        int tileX = (int) ((x + 16f) / Tile.width);
        int tileY = (int) ((y + 16f) / Tile.height);

        byte bigNum = (byte) (tileY * Arena.width + tileX);
        out.writeByte(bigNum);
    }

    protected int makePingPongInv(double counter, int mod) {
        // The same cycle mirrored: for mod=4 it gives 3,2,1,0,0,1.
        return mod - 1 - makePingPong(counter, mod);
    }

    /**
     * Initialize this sprite and add to game with optional ID.
     *
     * @param ID The ID to set me to. If left empty, I simply make up my own ID.
     */
    public Sprite(String ID, Arena theArena) {
        setup(ID, theArena);
    }

    @Override
    public String toString() {
        return "Sprite [" + getName() + "(" + getID() + "): (" + x + ", " + y + ") delta: (" + dx + ", " + dy + ")]";
    }

    /**
     * Paint myself on this graphics context G.
     *
     * @param g Graphics context on which to paint this sprite
     *
     * @param offsetX X offset from position in the graphics context.
     * @param offsetY Y offset from position in the graphics context.
     */
    public abstract void paint(Graphics g, int offsetX, int offsetY);

    /**
     * Signed distance of a centre from the centre of tile tileX, which is tileX*33+16. A centre at
     * 56 in tile 1 gives 56-49 = 7 pixels to the right.
     */
    private double getDistX(double x, int tileX) {
        return x - (tileX * Tile.width + 16);
    }

    /**
     * Simple default constructor
     */
    public Sprite() {
    }

    /**
     * Update myself with the input bit-packed into the integer input, usually
     * enabling/disabling moveLeft, fireCannon, etc.
     *
     * @param input Integer with all the input bits.
     */
    public void updateInput(int input) {
        // Default for sprites not driven by input. Any sprite that receives input must override
        // this, or it throws.
        throw new RuntimeException("updateInput is not defined for this sprite (" + getName() + ")");
    }

    public boolean isDead() {
        return killed;
    }

    /**
     * Save your X and Y data out to a compressed pixel integer. This means that
     * it compresses each pixel's number to be in just a short. Works due to
     * most games not having levels larger than 2^16 pixels (way ahead of its
     * time this program!)
     *
     * @throws IOException From being a DataOutputStream, you must handle IO
     * exceptions.
     */
    public void saveXYCompressed(DataOutputStream out) throws IOException {
        // Clamped to ±1000 so that x*32 stays within ±32000 and fits a 16-bit short.
        if (x < -1000) {
            x = -1000;
        }
        if (y < -1000) {
            y = -1000;
        }
        if (x > 1000) {
            x = 1000;
        }
        if (y > 1000) {
            y = 1000;
        }
        out.writeShort((int) (x * compression_scale));
        out.writeShort((int) (y * compression_scale));
    }

    protected void saveDXDYCompressed(DataOutputStream out) throws IOException {
        // Same clamp as for positions, so that dx*32 fits a signed short.
        if (dx < -1000) {
            dx = -1000;
        }
        if (dy < -1000) {
            dy = -1000;
        }
        if (dx > 1000) {
            dx = 1000;
        }
        if (dy > 1000) {
            dy = 1000;
        }
        out.writeShort((int) (dx * compression_scale));
        out.writeShort((int) (dy * compression_scale));
    }

    /**
     * Save this timer here as a byte in a compressed timer format. This saves
     * times up to 15 seconds upto 16th of a second of accuracy.
     *
     * @param timerValue The value of the timer to be stored in a compressed
     * format. It's saved as a byte so it can handle up to 15.
     * @param out The DataOutputStream to save it out to. The stream it is from
     * Arena.save()
     * @throws IOException From being a DataOutputStream, you must handle IO
     * exceptions.
     */
    protected void saveCompressedTimer(float timerValue, DataOutputStream out) throws IOException {
        // Values of 16 or more are stored as 15 seconds. The product is written as one byte in
        // 1/16 second steps, so 2.5 becomes 40.
        if (timerValue >= 16) {
            timerValue = 15;
        }
        out.writeByte((int) (timerValue * 16));
    }

    /**
     * Unstamp me from the tile my tile believes I'm stamped on (which could be
     * different from my current tile)
     */
    public void unstamp() {
        // Does nothing when never stamped or already unstamped, so repeated calls are harmless.
        if (stampPriority == 0 || imStampedOnThisTile == null) {
            return;
        }
        imStampedOnThisTile.unstamp(this);
        imStampedOnThisTile = null;
    }

    /**
     * Move with solid collision detection and automatically gliding in this
     * given deltaX and deltaY
     *
     * @param vertGlideSpeed This is the speed to use the dx of if gliding in a
     * perpendicular direction. Sign is ignored. If 0 is passed, no gliding will
     * be performed
     * @param timeElapsed Time elapsed since last move
     */
    protected void moveWithSolidCollision(float vertGlideSpeed, double timeElapsed) {

        double newGlideSpeed = 0f;

        double centerX = x + 16f;
        double centerY = y + 16f;

        double deltaX;
        double deltaY;

        deltaX = dx;
        deltaY = dy;

        // Taken from the centre before any adjustment, so every check below uses the starting
        // position.
        int tileX = (int) (centerX / Tile.width); //Moved up to get tiles from original position absolutely
        int tileY = (int) (centerY / Tile.height);

        double distX = getDistX(centerX, tileX);
        double distY = getDistY(centerY, tileY);

        //Don't allow both deltaX and deltaY to be set at a time
        if (deltaX != 0 && deltaY != 0) {
            // When both directions are requested, vertical wins only when exactly on a column
            // centre; otherwise horizontal is kept.
            if (distX == 0) {
                deltaX = 0;
            } else {
                deltaY = 0;
            }
        }

        // Lanes run along even-numbered tiles only, so distances are measured from the nearest
        // even tile's centre. A centre at 56 lies in tile 1, 7 pixels right of its centre, so
        // tileX becomes 2 and distX 56-82 = -26.
        if (tileX % 2 != 0) { //Adjust tileX to the neighbouring even tile on the side I'm leaning towards
            if (distX > 0) {
                tileX++;
            } else {
                tileX--;
            }
            distX = getDistX(centerX, tileX);
        }
        if (tileY % 2 != 0) {
            if (distY > 0) {
                tileY++;
            } else {
                tileY--;
            }

            distY = getDistY(centerY, tileY);
        }
        // A vertical move happens only when exactly on the column centre. Otherwise, if the tile
        // ahead in this column is open and the centre is within the glide distance, the sprite
        // slides sideways toward the centre at vertGlideSpeed. The vertical part is dropped either
        // way.
        if (deltaY != 0) {
            if (distX != 0) //Make sure there are two allowed directions to GLIDE in
            {
                Tile imCollidingWithTile;
                if (deltaY < 0) {
                    imCollidingWithTile = arena.getTile(tileX, tileY - 1);
                } else {
                    imCollidingWithTile = arena.getTile(tileX, tileY + 1);
                }
                if (!imCollidingWithTile.isSolid() && Math.abs(distX) < DIST_FROM_CORNER_ALLOWED_FOR_GLIDE)
                {
                    if (distX > 0) {
                        deltaX = -vertGlideSpeed;
                    } else {
                        deltaX = vertGlideSpeed;
                    }
                }
                deltaY = 0f;
            }
        }

        // Horizontal counterpart: it needs distY of 0, or else it glides vertically toward the row
        // centre.
        if (deltaX != 0) {
            if (distY != 0) {
                Tile imCollidingWithTile;
                if (deltaX < 0) {
                    imCollidingWithTile = arena.getTile(tileX - 1, tileY);
                } else {
                    imCollidingWithTile = arena.getTile(tileX + 1, tileY);
                }
                if (!imCollidingWithTile.isSolid() && Math.abs(distY) < DIST_FROM_CORNER_ALLOWED_FOR_GLIDE) {
                    if (distY > 0) {
                        deltaY = -vertGlideSpeed;
                    } else {
                        deltaY = vertGlideSpeed;
                    }
                }
                deltaX = 0f;
            }
        }

        //The actual moving happens after the gliding
        boolean moveRight = distX > 0;
        boolean moveDown = distY > 0;
        double newCenterX = centerX + deltaX * timeElapsed;
        double newCenterY = centerY + deltaY * timeElapsed;

        double tempNewDistX = getDistX(newCenterX, tileX);
        double tempNewDistY = getDistY(newCenterY, tileY);
        // dx still holds the requested speed here, so dx == 0 means this axis moves only by
        // gliding. moveRight says which side of the lane centre the sprite started on. A glide
        // that would cross the centre stops on it: with distX 3, speed 100 and 0.05 s, the step of
        // 5 is cut to 3. Landing exactly there makes distX 0, which the next call needs to allow
        // the turn.
        if (dx == 0) {
            if ((moveRight && tempNewDistX < 0) || (!moveRight && tempNewDistX > 0)) {
                newCenterX = tileX * Tile.width + 16;
            }
        }
        if (dy == 0) {
            if ((moveDown && tempNewDistY < 0) || (!moveDown && tempNewDistY > 0)) {
                newCenterY = tileY * Tile.height + 16;
            }
        }

        x = (float) (newCenterX - 16f);
        y = (float) (newCenterY - 16f);

        // dx and dy now hold the velocity actually applied: 0 on a blocked axis, or the glide
        // speed, not the requested one.
        dx = (float) deltaX;
        dy = (float) deltaY;

        // Keeps the tile indices in checkBrickCollision non-negative.
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }

        checkBrickCollision();
    }
}
