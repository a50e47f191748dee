/*
 * Holds the game board, a 13-by-11 grid of tiles plus a table of sprites keyed by ID, and writes
 * both to and reads both from a byte stream. Sprites join through addSprite and leave through
 * removeSprite via queues that take effect only when spawnNewSprites and removeDeadSprites run, so
 * the live table stays unchanged while a tick walks it. The constructor builds a random brick
 * layout with map-specific solid blocks. Tile changes are passed on to the current renderer, and
 * having no renderer is taken as server mode.
 */
package unnamed;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sprites.PowerUpSprite;

public class Arena implements Streamable {
    public final static boolean productionRelease = false;

    /**
     * Both sizes are odd, so the cells with odd x and odd y form a 6 by 5 set of 30 pillar cells.
     */
    public final static int width = 13;
    public final static int height = 11;
    public final static String DBConnectionURL =  "jdbc:mysql://localhost/ninja?user=root&password=PASSWORD";
    public final static String SERVER_NAME = "gameserver.example";
    public final static String GAME_HTTP_ROOT = "http://"+SERVER_NAME+"/";
    public final static int TIMEOUT_TO_ALLOW_KICK = 50000;
    public final static int SERVER_PORT = 8080;
    public final static int NO_FACES = 33;
    public final static int MAX_PLAYERS_IN_A_GAME = 5;
    public final static int SCREEN_XLEN = 533;
    public final static int SCREEN_YLEN = 367;
    public final static int MAX_PREDEFINED_MESSAGES = 8;
    public final static int SOCKET_TIMEOUT = 120000; //2 minutes
    public final static int GAME_SESSION_TIMEOUT = 1200000; //20 minutes
    public final static int MAY_NOT_KICK_FOR = 30;
    public final static int ACCEPTABLE_UPDATE_PACKET_QUEUE= 10;
    public final static int MAX_CHAT_MESSAGE_LEN = 110;
    public final static int SECONDS_UNTIL_DRAWGAME = 240;
    public final static int GAME_LOOP_SPEED_IN_NETWORK_MODE=50;
    public final static int PLAYER_POS_SEND_SPEED= 100;
    public final static boolean LET_CLIENT_DECIDE_PLAYER_POS =true;

    public final static boolean DO_FAKE_LAG = false;
    public final static boolean JAVA_FONT_MODE=true;

    public final static String SYSTEM_PREFIX="SYS_: ";
    public final static String COMPUTER_VOICE_PREFIX="CMP_: ";

    public static final boolean debug=true;

    public final static Color bgColor = new Color( 0x688A81 );
    /**
     * Indexed tile[y][x], row first; the constructor fills every cell.
     */
    private Tile[][] tile;
    // sprites keyed by their ID
    private Hashtable sprites;
    /**
     * Sprites queued by addSprite; getSprite and getSprites cannot see them until spawnNewSprites
     * moves them in.
     */
    private Vector newSprites;
    /**
     * Sprites queued by removeSprite; they stay in the live table until removeDeadSprites runs.
     */
    private Vector deadSprites;
    private Renderer currentRenderer;
    private boolean ignoreTileChangeEvents;
    private boolean deadReckoningCopy;
    private Vector messages = new Vector();

    public final static int gameAreaXStart=102;
    public final static int gameAreaYStart=2;

    public static boolean runningJava10 = System.getProperty("java.version") != null && System.getProperty("java.version").startsWith("1.0");
    public static boolean compatibilityMode = !("Windows NT".equalsIgnoreCase(System.getProperty("os.name")));

    private int mapType;

    public void setCurrentRenderer(Renderer r) {
        currentRenderer = r;
    }

    /**
     * Drains the queue from the front: each sprite leaves the ID table and is then deinitialized,
     * so a sprite queued twice gets deinit twice.
     */
    public void removeDeadSprites() {
        while (deadSprites.size()>0) {
            Sprite s = (Sprite)deadSprites.elementAt(0);
            sprites.remove(s.getID());
            s.deinit();
            deadSprites.removeElementAt(0);
        }
    }

    public Sprite getSprite(String id) {
        return (Sprite)sprites.get(id);
    }

    /**
     * Sets (x,y) and its neighbours one step along dx and one step along dy to ground, leaving an
     * L-shaped pocket; for example (12,10,-1,-1) clears (12,10), (11,10) and (12,9).
     */
    private void clearGround(int x, int y, int dx, int dy) {
        setTile(x, y, new Tile(Tile.TYPE_GROUND));
        setTile(x+dx, y, new Tile(Tile.TYPE_GROUND));
        setTile(x, y+dy, new Tile(Tile.TYPE_GROUND));
    }

    public String toString() {
        String s = "Area [";
        Enumeration e = getSprites();
        while (e.hasMoreElements()) {
            Object obj = e.nextElement();
            s+= ""+obj+", ";
        }
        return s;
    }

    public Arena() {
        this(false,0);
    }

    public Arena(int mapType) {
        this(false,mapType);
    }

    // set to true if DR used
    public Arena(boolean DRcopy) {
        this(DRcopy,0);
    }

    public Arena(boolean DRcopy, int mapType) {
        tile = new Tile[height][width];
        sprites = new Hashtable();
        newSprites = new Vector();
        deadSprites = new Vector();
        deadReckoningCopy = DRcopy;
        this.mapType = mapType;

        ignoreTileChangeEvents = true;
        // Cells with odd x and odd y become solid pillars; every other cell is brick when
        // Math.random() exceeds 0.4 (about 60%) and ground otherwise.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (((x+1) % 2 == 0) && ((y+1) % 2 == 0)) {
                    setTile(x, y, new Tile(Tile.TYPE_SOLID));
                } else {
                    if (Math.random() > 0.4) {
                        setTile(x, y, new Tile(Tile.TYPE_BRICK));
                    }else {
                        setTile(x, y, new Tile(Tile.TYPE_GROUND));
                    }
                }
            }
        }

        // special tile placements per map type
        if (mapType == 1) {
            // Map 1 walls off column 6 except rows 4 to 6, leaving a three-row gap, and adds two
            // offset blocks.
            for (int y = 0; y < height; y++) {
                if (y < 4 || y >= 7)
                    setTile(6,y, new Tile(Tile.TYPE_SOLID));
            }
            setTile(5,6,new Tile(Tile.TYPE_SOLID));
            setTile(7,4,new Tile(Tile.TYPE_SOLID));
        }

        else if (mapType == 2) {
            // Map 2 adds solids along columns 1 and 11 at rows 2, 4, 6 and 8, and four more on
            // rows 1 and 9.
            setTile(1,2,new Tile(Tile.TYPE_SOLID));
            setTile(1,4,new Tile(Tile.TYPE_SOLID));
            setTile(1,6,new Tile(Tile.TYPE_SOLID));
            setTile(1,8,new Tile(Tile.TYPE_SOLID));

            setTile(11,2,new Tile(Tile.TYPE_SOLID));
            setTile(11,4,new Tile(Tile.TYPE_SOLID));
            setTile(11,6,new Tile(Tile.TYPE_SOLID));
            setTile(11,8,new Tile(Tile.TYPE_SOLID));

            setTile(4,1,new Tile(Tile.TYPE_SOLID));
            setTile(8,1,new Tile(Tile.TYPE_SOLID));
            setTile(4,9,new Tile(Tile.TYPE_SOLID));
            setTile(8,9,new Tile(Tile.TYPE_SOLID));
        }

        else if (mapType == 3) {
            // Map 3 places 16 solids on rows 1, 3, 7 and 9 at columns 2, 4, 8 and 10.
            setTile(2,1,new Tile(Tile.TYPE_SOLID));
            setTile(4,1,new Tile(Tile.TYPE_SOLID));
            setTile(8,1,new Tile(Tile.TYPE_SOLID));
            setTile(10,1,new Tile(Tile.TYPE_SOLID));

            setTile(2,9,new Tile(Tile.TYPE_SOLID));
            setTile(4,9,new Tile(Tile.TYPE_SOLID));
            setTile(8,9,new Tile(Tile.TYPE_SOLID));
            setTile(10,9,new Tile(Tile.TYPE_SOLID));

            setTile(2,3,new Tile(Tile.TYPE_SOLID));
            setTile(4,3,new Tile(Tile.TYPE_SOLID));
            setTile(8,3,new Tile(Tile.TYPE_SOLID));
            setTile(10,3,new Tile(Tile.TYPE_SOLID));

            setTile(2,7,new Tile(Tile.TYPE_SOLID));
            setTile(4,7,new Tile(Tile.TYPE_SOLID));
            setTile(8,7,new Tile(Tile.TYPE_SOLID));
            setTile(10,7,new Tile(Tile.TYPE_SOLID));
        }
        else if (mapType == 4) { //powerups !
            // Map 4 repeats map 3's 16 solids and adds four around the centre; spawnNewSprites
            // also gives maps 3 and 4 heart power-ups.
            setTile(2,1,new Tile(Tile.TYPE_SOLID));
            setTile(4,1,new Tile(Tile.TYPE_SOLID));
            setTile(8,1,new Tile(Tile.TYPE_SOLID));
            setTile(10,1,new Tile(Tile.TYPE_SOLID));

            setTile(2,9,new Tile(Tile.TYPE_SOLID));
            setTile(4,9,new Tile(Tile.TYPE_SOLID));
            setTile(8,9,new Tile(Tile.TYPE_SOLID));
            setTile(10,9,new Tile(Tile.TYPE_SOLID));

            setTile(2,3,new Tile(Tile.TYPE_SOLID));
            setTile(4,3,new Tile(Tile.TYPE_SOLID));
            setTile(8,3,new Tile(Tile.TYPE_SOLID));
            setTile(10,3,new Tile(Tile.TYPE_SOLID));

            setTile(2,7,new Tile(Tile.TYPE_SOLID));
            setTile(4,7,new Tile(Tile.TYPE_SOLID));
            setTile(8,7,new Tile(Tile.TYPE_SOLID));
            setTile(10,7,new Tile(Tile.TYPE_SOLID));

            setTile(5,4,new Tile(Tile.TYPE_SOLID));
            setTile(5,6,new Tile(Tile.TYPE_SOLID));
            setTile(7,4,new Tile(Tile.TYPE_SOLID));
            setTile(7,6,new Tile(Tile.TYPE_SOLID));
        }

        // Runs last, so the corner pockets and the pocket (6,6), (7,6), (6,5) end up as ground
        // whatever the random fill or the map type put there.
        clearGround(0,0,1,1);
        clearGround(width-1,height-1,-1,-1);
        clearGround(width-1, 0, -1,1);
        clearGround(0, height-1, 1,-1);
        clearGround(6, 6, 1, -1);
        ignoreTileChangeEvents = false;

    }

    public void removeSprite(Sprite s) {
        deadSprites.addElement(s);
    }



    private int timeleft = SECONDS_UNTIL_DRAWGAME;

    public void setTimeLeft(int timeleft) {
        // Negative values clamp to 0; for example ArenaLogic passing 240 minus 250 elapsed seconds
        // stores 0.
        if (timeleft < 0) timeleft = 0;
        this.timeleft = timeleft;
    }
    public int getTimeLeft() { return timeleft; }

    public Renderer getRenderer() {
        if (currentRenderer == null) throw new RuntimeException("All sprites need a current renderer on their arena to be usable");
        return currentRenderer;
    }

    public Enumeration getMessages() {
        return messages.elements();
    }

    /**
     * One shared solid tile that getTile returns for every off-grid coordinate, so neighbour
     * checks at the edge see a wall.
     */
    private final static Tile borderTile = new Tile(Tile.TYPE_SOLID);

    private boolean firstTimeSpawning = true;
    /**
     * On the first call for maps 3 and 4, two hearts are queued at (6,2) and (6,8) before the
     * drain loop, so they go live in that same call. Each pending sprite is then stored under its
     * ID, replacing any sprite that already has that ID, and stamped.
     */
    public void spawnNewSprites() {
        if ( firstTimeSpawning) {
            //a hard-code
            if (mapType == 3 || mapType == 4) {
                addSprite(new PowerUpSprite(this, PowerUpSprite.TYPE_HEART, 6, 2));
                addSprite(new PowerUpSprite(this, PowerUpSprite.TYPE_HEART, 6, 8));
            }
            firstTimeSpawning = false;
        }

        while (newSprites.size() > 0) {
            Sprite s = (Sprite)newSprites.elementAt(0);
            sprites.put(s.getID(), s);
            s.stamp();
            newSprites.removeElementAt(0);
        }
    }

    /**
     * Queues every live sprite and flushes the queue at once; sprites still pending in newSprites
     * are not touched.
     */
    public void removeAllSprites() {
        Enumeration e = getSprites();
        while (e.hasMoreElements()) {
            removeSprite((Sprite)e.nextElement());
        }
        removeDeadSprites();
    }

    public Enumeration getSprites() {
        return sprites.elements();
    }

    /**
     * The arena itself is the monitor; ArenaLogic.update holds it for a whole tick.
     */
    public Object getArenaLock() {
        return this;
    }

    public void removeMessage(Message m) {
        messages.removeElement(m);
    }

    public void addSprite(Sprite s) {
        newSprites.addElement(s);
    }

    /**
     * Stores at tile[y][x] and gives the tile its owner and position; coordinates outside the grid
     * make the array access throw.
     */
    public void setTile(int x, int y, Tile t) {
        tile[y][x] = t;
        t.setParent(this, x, y);
    }

    public Tile getTile(int x, int y) {
        if (x < 0) {
            return borderTile;
        } else  if (y < 0) {
            return borderTile;
        } else  if (x >= width) {
            return borderTile;
        } else  if (y >= height) {
            return borderTile;
        } else {
            return tile[y][x];
        }
    }

    /**
     * Reads the layout save writes: sprite count (int), time left (short), then a class index
     * byte, an ID string and the sprite's own data per sprite, then the packed tiles. Known IDs
     * reload in place, unknown IDs are created by class name and queued, and live sprites missing
     * from the stream are unstamped and dropped.
     */
    public void load(DataInputStream ds) throws IOException {
        int noSprites = ds.readInt();
        timeleft = ds.readShort();
        Enumeration e = getSprites();
        while (e.hasMoreElements()) {((Sprite)e.nextElement()).unTouch();}
        for (int i = 0; i < noSprites; i++) {
            byte spriteID = ds.readByte();
            String sid = ds.readUTF();
            if (getSprite(sid) == null) {
                try {
                    // Creating the sprite by reflection needs a public no-argument constructor;
                    // any failure is rethrown as a RuntimeException naming the class.
                    Sprite s = (Sprite)Class.forName(SpriteListGEN.getClassName(spriteID)).newInstance();
                    s.setup(sid,this);
                    s.load(ds);
                    s.touch();
                    addSprite(s);
                }catch(Exception ex) {
                    throw new RuntimeException("Could not instance "+ SpriteListGEN.getClassName(spriteID) +" sprite - "+ex);
                }
            } else {
                Sprite sp = getSprite(sid);
                sp.load(ds);
                sp.touch();
            }
        }
        // Newly created sprites sit in newSprites, not in this table, so only sprites that already
        // existed can be dropped here.
        Enumeration e2 = getSprites();
        while (e2.hasMoreElements()) {
            Sprite sp = (Sprite)e2.nextElement();
            if (!sp.isTouched()) {
                sp.unstamp();
                sprites.remove(sp.getID());
            }
        }

        // Mirrors save's packing: one byte is read up front and another after every four stored
        // tiles; code 0 means ground, 1 brick, 2 solid, and 3 also gives ground.
        int bitcount = 0;
        int n = 0;

        int xx,yy;
        xx = yy = 0;
        int uc = ds.readUnsignedByte();
        while (true) {

            // Both sides skip cells with odd x and odd y, which the constructor always makes
            // solid, so the receiver keeps its own tiles there.
            if ((xx+1) % 2 == 0 && (yy+1) % 2 == 0) {
                // border tiles are not stored
            } else {
                // read two bits per tile
                n = (uc & (3<<bitcount)) >> bitcount;
                if (n == 1) getTile(xx,yy).setType(Tile.TYPE_BRICK);
                else if (n == 2) getTile(xx,yy).setType(Tile.TYPE_SOLID);
                else
                    getTile(xx,yy).setType(Tile.TYPE_GROUND);

                bitcount+=2;
                if (bitcount >= 8) {
                    uc = ds.readUnsignedByte();
                    bitcount = 0;
                }


            }


            // next tile
            xx++;
            if (xx >= width) {
                xx = 0;
                yy++;
                if (yy >= height) break;
            }
        }

    }

    public boolean isGameStarted() {
        return gameIsRunning;
    }

    public boolean isServerMode() {
        return currentRenderer == null;
    }

    /**
     * Writes the sprite count and time left, then each live sprite as class index, ID and its own
     * data; queued additions are left out.
     */
    public void save(DataOutputStream ds) throws IOException {
        ds.writeInt(sprites.size());
        ds.writeShort(timeleft);

        Enumeration e = getSprites();
        while (e.hasMoreElements()) {
            Sprite s = (Sprite)e.nextElement();
            ds.writeByte(SpriteListGEN.getIndex(s.getName()));
            ds.writeUTF(s.getID());
            s.save(ds);
        }

        // Packs each stored tile into two bits, lowest bits first. Row 0 stores all 13 tiles, so
        // tiles (0..3,0) fill the first byte, and a brick at (1,0) sets uc |= 1<<2 = 4.
        int bitcount = 0;

        int xx,yy;
        xx = yy = 0;
        int uc = 0; // unsigned byte
        while (true) {
            if ((xx+1) % 2 == 0 && (yy+1) % 2 == 0) {
                // dont store border tiles
            } else {
                // store two bits per tile
                if (getTile(xx,yy).getType() == Tile.TYPE_BRICK) uc|=1<<bitcount;
                else
                    if (getTile(xx,yy).getType() == Tile.TYPE_SOLID) uc|=2<<bitcount;
                bitcount+=2;
                if (bitcount >= 8) {
                    ds.writeByte(uc);
                    bitcount = 0;
                    uc = 0;
                }
            }


            // next tile
            xx++;
            if (xx >= width) {
                xx = 0;
                yy++;
                if (yy >= height) break;
            }
        }
        // Flushes the last partial byte: 113 stored tiles need 226 bits, which is 28 full bytes
        // plus this one, and load reads it as its 29th byte.
        ds.writeByte(uc);
    }

    public void startGame() {
        gameIsRunning = true;
    }

    /**
     * Removes every queued message whose ID equals source, then appends the new message last.
     */
    public void addMessage(String source, String msg) {
        int i =0;
        while (i < messages.size()) {
            if ( ((Message)messages.elementAt(i)).getID().equals(source)) messages.removeElementAt(i);
            else
                i++;
        }
        messages.addElement(new Message(this, source, msg));
    }

    public int getNoSprites() {
        return sprites.size();
    }

    public void tileChangedEvent(int x, int y) {
        if (!ignoreTileChangeEvents && currentRenderer != null) {
            currentRenderer.tileChanged(x, y);
        }
    }

    private boolean gameIsRunning = false;

    public boolean isDeadReckoningCopy() {
        return deadReckoningCopy;
    }

}
