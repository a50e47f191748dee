/*
 * Plays a short tile-aligned animation and kills itself after six timer units. The constructor
 * snaps the pixel position to a tile, and save and load keep the position and timer in the same
 * order.
 */
package sprites;

import java.awt.Graphics;
import java.awt.Image;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.Arena;
import unnamed.Renderer;
import unnamed.Sprite;
import unnamed.Tile;

public class GlensSprite extends Sprite {
	private Image[] image;
	private int bx, by;
	private double timer=0;
	@Override
	public void setup(String name, Arena arena) {
		super.setup(name, arena);
		if(!this.arena.isServerMode()){
			image=this.arena.getRenderer().getImageFactory().getImages(Renderer.IMAGE_GLENS);
		}
	}
	public GlensSprite(){
	}
	public GlensSprite(Arena arena){
		setup(arena);
	}
	public GlensSprite(Arena arena,float px, float py){
		this(arena);
		calcB(px, py);
		x=bx*Tile.width; y=by*Tile.height;
	}
	public void paint(Graphics g,int x,int y){
		int t=(int)timer;
		// The clamp keeps the frame index at 6 or below, even if paint runs before the kill in
		// update.
		if(t>6){
			t=6;
		}
		g.drawImage(image[t], (int)this.x + x, (int)this.y + y, null);
	}
	
	private void calcB(float px,float py){
		bx=(int)((px+16)/Tile.width);
		by=(int)((py+16)/Tile.height);
	}
	public void update(double deltaTime){
		// At 8 units per unit of deltaTime, the sprite lives until total deltaTime reaches 0.75.
		timer+=deltaTime*8;
		if(timer>=6){
			kill();
		}
	}
	public void load(DataInputStream in) throws IOException{
		loadBXBYCompressed(in);
		timer=loadCompressedTimer(in);
		calcB(x, y);
	}
	public void save(DataOutputStream out) throws IOException{
		saveBXBYCompressed(out);
		saveCompressedTimer((float)timer,out);
	}
}
