/*
 * Draws the arena into an offscreen image that has two regions: a background buffer of tiles kept
 * height pixels below, and the visible area. Each render redraws the tiles queued by tileChanged,
 * copies the whole buffer up onto the visible area, then paints sprites over it while holding the
 * arena's lock. renderMessages is called separately to draw message bubbles. The constructor and
 * setArena register this renderer with the arena, and the first full background is drawn by
 * loadGfx or setArena.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

import quabenex.ImageFactory;
import quabenex.Trace;

import sprites.PlayerSprite;

public class Renderer {
    public static final int IMAGE_FIRE_CENTER=0;
    public static final int IMAGE_FIRE_RIGHT=1;
    public static final int IMAGE_FIRE_DOWN=2;
    public static final int IMAGE_FIRE_LEFT=3;
    public static final int IMAGE_FIRE_UP=4;
    public static final int IMAGE_TILES=5;
    public static final int IMAGE_BOMB=6;
    public static final int IMAGE_PLAYER_LEFT=7;
    public static final int IMAGE_PLAYER_RIGHT=8;
    public static final int IMAGE_PLAYER_UP=9;
    public static final int IMAGE_PLAYER_DOWN=10;
    public static final int IMAGE_PLAYER_DIE=11;
    public static final int IMAGE_PLAYER_FRY=12;
    public static final int IMAGE_BRICK_DISSOLVE=13;
    public static final int IMAGE_POWERUP=14;
    public static final int IMAGE_GLENS=15;
    public static final int IMAGE_FONT=16;
    public static final int IMAGE_STATUS_ICONS=17;
    public static final int IMAGE_STATUS_DIMMER=18;
    public static final int IMAGE_HEART=19;
    public static final int IMAGE_PLAYER_WIN=20;

    /**
     * 13 by 11 tiles of 33 pixels make a 429 by 363 field, the area that render copies.
     */
    private static final int FIELD_WIDTH=13;
    private static final int FIELD_HEIGHT=11;
    private static final int FIELD_TILE_SIZE=33;

    private Arena arena;
    private int width, height, xShift, yShift; //x & y shift are the drawing offsets
    private Image image;
    private Graphics g; //offscreen
    private ImageFactory imageFactory;
    private Component comp;
    /**
     * Holds the tile positions queued by tileChanged; a tile queued twice is drawn twice.
     */
    private Vector tilesChangedStack=new Vector(10);

    public static final String FONT_CHARS="1234567890+´!\"#%&/()=?`^¨*'-_.:,;<>ABCDEFGHIJKLMNOPQRSTUVWXYZÅÄÖ";
    public Renderer(Graphics g, Image image, Arena arena, int width, int height, int xShift, int yShift) {
	Trace.out(this, "<init> image: "+image);
	this.arena=arena;
	this.width=width;
	this.height=height;
	this.xShift=xShift;
	this.yShift=yShift;

	this.image=image;
	this.g=g;

	arena.setCurrentRenderer(this);
    }

    public Component getComp(){
	return comp;
    }

    /**
     * Cuts regions of the combined image into image groups keyed by the IMAGE_ constants through
     * ImageFactory, then draws the complete background.
     */
    public void loadGfx(java.awt.Component c, Image all) {
	comp=c;
	imageFactory=new ImageFactory(c, all);

	imageFactory.extractImages(0,0,33,33,0,5,IMAGE_TILES,false);
	imageFactory.extractImages(165,0,32,32,0,6,IMAGE_GLENS,true);
	imageFactory.extractImages(0,33,33,33,0,3,IMAGE_BOMB,true);

	imageFactory.extractImages(0,237,33,31,0,9,IMAGE_POWERUP,true);
	imageFactory.extractImages(0,269,33,31,0,3,IMAGE_POWERUP,true,true);	


	// Both branches cover the same sheet areas: the compatibility calls pass the whole width with
	// count 1, and the others pass a narrower width whose count multiplies back to it, for example
	// 27*5=135 and 49*2=98.
	if(Arena.compatibilityMode){
	    imageFactory.extractImages(0,99,135,46,0,1,IMAGE_PLAYER_LEFT,true);
	    imageFactory.extractImages(135,99,135,46,0,1,IMAGE_PLAYER_RIGHT,true);
	    imageFactory.extractImages(0,145,155,46,0,1,IMAGE_PLAYER_DOWN,true);
	    imageFactory.extractImages(155,145,155,46,0,1,IMAGE_PLAYER_UP,true);
	    imageFactory.extractImages(0,191,155,46,0,1,IMAGE_PLAYER_DIE,true);
	    imageFactory.extractImages(0,370,98,46,0,1,IMAGE_PLAYER_FRY,true);
	    imageFactory.extractImages(212,191,93,46,0,1,IMAGE_PLAYER_WIN,true);
	}
	else {
	    imageFactory.extractImages(0,99,27,46,0,5,IMAGE_PLAYER_LEFT,true);
	    imageFactory.extractImages(135,99,27,46,0,5,IMAGE_PLAYER_RIGHT,true);
	    imageFactory.extractImages(0,145,31,46,0,5,IMAGE_PLAYER_DOWN,true);
	    imageFactory.extractImages(155,145,31,46,0,5,IMAGE_PLAYER_UP,true);
	    imageFactory.extractImages(0,191,31,46,0,5,IMAGE_PLAYER_DIE,true);
	    imageFactory.extractImages(0,370,49,46,0,2,IMAGE_PLAYER_FRY,true);
	    imageFactory.extractImages(212,191,31,46,0,3,IMAGE_PLAYER_WIN,true);
	}

	imageFactory.extractImages(0, 66,33,33,0,4,IMAGE_FIRE_CENTER,true);
	imageFactory.extractImages(99, 33,33,33,0,8,IMAGE_FIRE_RIGHT,true);
	// Up, left and down fire images are each rotated from the group made just before, so these
	// three calls must keep this order.
	imageFactory.rotateImages(IMAGE_FIRE_RIGHT,IMAGE_FIRE_UP);
	imageFactory.rotateImages(IMAGE_FIRE_UP,IMAGE_FIRE_LEFT);
	imageFactory.rotateImages(IMAGE_FIRE_LEFT,IMAGE_FIRE_DOWN);

	imageFactory.extractImages(132, 66,33,32,0,3,IMAGE_BRICK_DISSOLVE,true);

	//status bar icons
	imageFactory.extractImages(156, 191,42,15,0,1,IMAGE_STATUS_ICONS,true);
	imageFactory.extractImages(105, 370,29,39,0,1,IMAGE_STATUS_DIMMER,true);
	imageFactory.extractImages(156, 206,20,17,0,3,IMAGE_HEART,true);
	
	drawBgBuf();
    }

    public void setArena(Arena a) {
	arena=a;
	arena.setCurrentRenderer(this);
	drawBgBuf();
    }	

    /**
     * Redraws all 13*11=143 tiles onto the background buffer.
     */
    private void drawBgBuf(){
	for(int x=0;x<FIELD_WIDTH;x++){
	    for(int y=0;y<FIELD_HEIGHT;y++){
		drawTileOnBgBuffer(x,y);
	    }		
	}

    }

    public ImageFactory getImageFactory(){
	return imageFactory;
    }

    public void render() {
	int w=FIELD_WIDTH*FIELD_TILE_SIZE;
	int h=FIELD_HEIGHT*FIELD_TILE_SIZE;

	//////////////////////// redraw changed tiles ////////////////////////
	for(int i=0;i<tilesChangedStack.size();i++){
	    Point p=(Point)tilesChangedStack.elementAt(i);
	    int x=p.x;
	    int y=p.y;
	    drawTileOnBgBuffer(x,y);
	    //redraw the tile below as well
            if(y+1<FIELD_HEIGHT) drawTileOnBgBuffer(x,y+1); 
	}
	// Clearing the queue after drawing means each change is drawn once. copyArea then moves the
	// 429x363 region at (xShift, height+yShift) up by height onto (xShift, yShift).
	tilesChangedStack.removeAllElements();
	//copy the background buffer onto the visible area
	g.copyArea(xShift,height+yShift, w, h,   0,-height);  
		    
	///////////////////////// draw sprites //////////////////////////
	synchronized(this.arena.getArenaLock()){
	    // Non-player sprites are painted in a first pass and players in a second, so players end
	    // up on top; the arena lock is held across both passes.
	    for(Enumeration e = arena.getSprites(); e.hasMoreElements();){
		Sprite s=(Sprite)e.nextElement();
		if(!(s instanceof PlayerSprite)) 
		    s.paint(g,xShift,yShift);
	    }
	    for(Enumeration e = arena.getSprites(); e.hasMoreElements();){
		Sprite s=(Sprite)e.nextElement();
		if(s instanceof PlayerSprite) 
		    s.paint(g,xShift,yShift);
	    }
	}
    }

    public int getHeight(){
	return height;
    }

    /**
     * A background tile lands height pixels below its on-screen spot, so tile (2,1) goes to
     * x=66+xShift, y=33+height+yShift.
     */
    private void drawTileOnBgBuffer(int x, int y){
	g.drawImage(arena.getTile(x,y).getImage(), x*FIELD_TILE_SIZE+xShift,
		    y*FIELD_TILE_SIZE+height+yShift, null);
    }

    public Image getImage(){
	return image;
    }

    /**
     * Bubbles are painted straight onto the visible area with the same shifts, so calling this
     * after render keeps them above the sprites.
     */
    public void renderMessages(){
	Message m;
	for(Enumeration e=arena.getMessages();e.hasMoreElements();){
	    m=(Message)e.nextElement();
	    m.paint(g,xShift,yShift);
	}	
    }

    /**
     * Only queues the position; the buffer changes on the next render, which also redraws the tile
     * below.
     */
    public void tileChanged(int x, int y){
	tilesChangedStack.addElement(new Point(x,y));
    }

    public int getWidth(){
	return width;
    }

}
