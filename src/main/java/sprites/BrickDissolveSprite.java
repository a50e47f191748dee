/*
 * Animates a brick breaking up after a blast. Its timer starts at -1.5 and advances eight units a
 * second; the brick tile becomes ground once the timer passes 0, after about 0.19 s. At 3, about
 * 0.56 s in, the chosen power-up spawns and the sprite ends. Dead-reckoning copies only animate,
 * and the tile change and the spawn each happen once, only outside them.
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

public class BrickDissolveSprite extends Sprite
{
	private Image image[];

	private int bx,by;
	private double timer=-1.5;
	private byte pusType;
	private boolean removedBrick=false;
	private boolean powerupSpawned=false;

	public void setup(String name,Arena arena)
	{
		super.setup(name,arena);
		if(!this.arena.isServerMode())
		{
			image=this.arena.getRenderer()
				.getImageFactory().getImages(Renderer.IMAGE_BRICK_DISSOLVE);
		}
		else
		{
			image=new Image[3];
		}
		stampPriority=90;
	}

	public BrickDissolveSprite()
	{
	}

	public BrickDissolveSprite(Arena arena)
	{
		setup(arena);
	}

	public BrickDissolveSprite(Arena arena,float x,float y,byte pusType)
	{
		this(arena);
		calcB(x,y);
		this.pusType=pusType;
		this.x=bx*Tile.width;
		this.y=by*Tile.height;
	}

	public void paint(Graphics g,int ox,int oy)
	{
		int i=(int)timer;
		if(i>3) i=3;
		// Nothing is drawn until the brick is gone; after that, the frame follows the timer's
		// whole part, capped at 3.
		if(timer>0)
		g.drawImage(image[i],(int)x+ox,(int)y+oy,null);
	}

	private void calcB(float x,float y)
	{
		bx=(int)((x+16)/Tile.width);
		by=(int)((y+16)/Tile.height);
	}

	private void spawnPowerup()
	{
		// A pusType of -1, which BombSprite passes when no power-up was chosen, spawns nothing.
		if(pusType>=0)
		{
			Trace.out(this,"Spawning power up "+pusType+" at: "+bx
				+", "+by);
			arena.addSprite(new PowerUpSprite(arena,pusType,bx,by));
		}
	}

	public void update(double dt)
	{
		timer+=dt*8;
		if(timer>0 && !removedBrick && !arena.isDeadReckoningCopy())
		{
			removedBrick=true;
			arena.setTile(bx,by,new Tile(Tile.TYPE_GROUND));
		}
		if(timer>=3)
		{
			if(!arena.isDeadReckoningCopy() && !powerupSpawned)
			{
				spawnPowerup();
				powerupSpawned=true;
			}
			kill();
		}
	}

	public void load(DataInputStream di) throws IOException
	{
		loadBXBYCompressed(di);
		timer=loadCompressedTimer(di);
		calcB(x,y);
		pusType=di.readByte();
	}

	public void save(DataOutputStream dos) throws IOException
	{
		saveBXBYCompressed(dos);
		saveCompressedTimer((float)timer,dos);
		dos.writeByte(pusType);
	}
}
