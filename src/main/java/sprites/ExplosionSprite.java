/*
 * Draws one tile of a bomb's fire and removes itself when its timer runs out. The constructor
 * places it on a tile through calcB. init loads the shared flicker table and, outside server mode,
 * the fire images. paint looks at the four neighbouring tiles to choose a piece, and update drives
 * both the flicker and the lifetime.
 */
package sprites;

import java.awt.Graphics;
import java.awt.Image;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import quabenex.ImageFactory;

import unnamed.Arena;
import unnamed.Renderer;
import unnamed.Sprite;
import unnamed.Tile;

public class ExplosionSprite extends Sprite {
	private Image[] center,left,right,up,down;
	private int bx, by;
	/**
	 * Shared by every explosion and filled once in init with values 0 to 4, so all fire tiles
	 * flicker in the same pattern.
	 */
	private static int[] random;
	private BombSprite owner;
	private double timer=0;
	private int frameCounter=0;

	public BombSprite getOwner() {
		return owner;
	}
	@Override
	public void setup(Arena arena) {
		super.setup(arena);
		init();
	}
	@Override
	public void setup(String name, Arena arena) {
		super.setup(name, arena);
		init();
	}
	public ExplosionSprite(){
	}
	public ExplosionSprite(Arena arena){
		setup(arena);
	}
	public ExplosionSprite(Arena arena,float px, float py, BombSprite owner){
		this(arena);
		calcB(px, py);
		x=bx*Tile.width; y=by*Tile.height;
		this.owner=owner;
	}
	public void paint(Graphics g,int x,int y){
		int t=(int)timer;
		// A value of 4 is rare and is clamped to 3, so the frame pair index stays between 0 and 3.
		int i=random[frameCounter%random.length];
		if(i>3){
			i=3;
		}
		// Fire on both horizontal sides uses the even straight frames. A single neighbour uses the
		// odd end frames of the matching direction. Any other mix of neighbours uses center, and a
		// tile with no fire next to it draws nothing.
		if(isExp(1, 0)&&isExp(-1, 0)&&!isExp(0,1)&&!isExp(0,-1)){
			g.drawImage(right[i * 2], (int)this.x + x, (int)this.y + y, null);
		}else if(!isExp(1, 0)&&!isExp(-1, 0)&&isExp(0,1)&&isExp(0,-1)){
			g.drawImage(up[i * 2], (int)this.x + x, (int)this.y + y, null);
		}else if(!isExp(1, 0)&&isExp(-1, 0)&&!isExp(0,1)&&!isExp(0,-1)){
			g.drawImage(right[i * 2+1], (int)this.x + x, (int)this.y + y, null);
		}else if(isExp(1, 0)&&!isExp(-1, 0)&&!isExp(0,1)&&!isExp(0,-1)){
			g.drawImage(left[i * 2+1], (int)this.x + x, (int)this.y + y, null);
		}else if(!isExp(1, 0)&&!isExp(-1, 0)&&!isExp(0,1)&&isExp(0,-1)){
			g.drawImage(down[i * 2+1], (int)this.x + x, (int)this.y + y, null);
		}else if(!isExp(1, 0)&&!isExp(-1, 0)&&isExp(0,1)&&!isExp(0,-1)){
			g.drawImage(up[i * 2+1], (int)this.x + x, (int)this.y + y, null);
		}else if(isExp(1, 0)||isExp(-1, 0)||isExp(0,1)||isExp(0,-1)){
			g.drawImage(center[i ], (int)this.x + x, (int)this.y + y, null);
		}
	}
	private boolean isExp(int dx,int dy){
		Sprite s=arena.getTile(bx + dx, by + dy).getStampedSprite();
		return s instanceof ExplosionSprite || s instanceof BrickDissolveSprite;
	}
	private void calcB(float px,float py){
		// Adding 16 before the integer division moves the point to the tile that contains px+16,
		// not px.
		bx=(int)((px+16)/Tile.width);
		by=(int)((py+16)/Tile.height);
	}
	public void update(double deltaTime){
		timer+=deltaTime*13;
		// The timer grows at 13 units per unit of deltaTime, so the sprite dies once total
		// deltaTime reaches 7/13.
		frameCounter=(int)(timer*90);
		if(timer>=7){
			kill();
		}
	}
	public void load(DataInputStream in) throws IOException{
		loadBXBYCompressed(in);
		double t=timer;
		timer=loadCompressedTimer(in);
		// The local timer is kept when it is within one unit of the loaded value, which avoids
		// small jumps in the animation.
		if(Math.abs(timer-t)<1){
			timer=t;
		}
		calcB(x, y);
		// Reads the fields in the same order that save writes them: position, then timer, then the
		// owner's ID.
		owner=(BombSprite)arena.getSprite(in.readUTF());
	}
	public void save(DataOutputStream out) throws IOException{
		saveBXBYCompressed(out);
		saveCompressedTimer((float)timer,out);
		out.writeUTF(owner.getID());
	}
	private void init(){
		if(random==null){
			random=new int[100];
			for(int i=0;i<random.length;i++){
				random[i]=(int)(Math.random()*4.1);
			}
		}
		if(!arena.isServerMode()){
			ImageFactory imf=arena.getRenderer().getImageFactory();
			center=imf.getImages(Renderer.IMAGE_FIRE_CENTER);
			left=imf.getImages(Renderer.IMAGE_FIRE_LEFT);
			right=imf.getImages(Renderer.IMAGE_FIRE_RIGHT);
			up=imf.getImages(Renderer.IMAGE_FIRE_UP);
			down=imf.getImages(Renderer.IMAGE_FIRE_DOWN);
		}
		// Stamp priority of 100.
		this.stampPriority=100;
	}
}
