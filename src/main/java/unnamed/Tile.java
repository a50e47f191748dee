package unnamed;

import java.awt.Image;

/**
 * Represents everything for one type of tile. This is used directly in the
 * Arena's implementation.
 */
public class Tile
{
	/* Public and Static*/
	public static final int width = 33; //Simply to get our cell-based game up and running.
	public static final int height = 33; //This hardcoded to 33, but if sprites/models/etc are not all
	//that size and proper, things win start on neighboring bricks or do a stutter-stop

	//Types
	public final static byte TYPE_GROUND = 0;
	/**
	 * Type values double as indices into tileImages, so the order of these constants matters.
	 */
	public final static byte TYPE_SOLID_SHADE = 1;
	public final static byte TYPE_BRICK_SHADE = 2;
	public final static byte TYPE_SOLID = 3;
	public final static byte TYPE_BRICK = 4;

	private byte type;
	private Arena parentArena; //The arena I belong to
	private int arenaPosX, arenaPosY; //My position in the arena, just for memory so that if my type changes, I can verify it with the arena
	private Image[] tileImages;
	private Sprite stampedSprite; //We can only have one sprite on a tile; if two or more get on, this value is either priority base, or null on all but one

	/**
	 * A new tile here is initialized
	 *
	 * @param type What type of tile I am.
	 */
	public Tile(byte type)
	{
		this.type = type;
	}

	/**
	 * Set my parent arena, if I belong to one, and set my position so it can be tested
	 *
	 * @param theArena Arena I belong to
	 * @param posX X Position of myself in the arena if I need to verify my position
	 * @param posY Y Position of myself in the arena if I need to verify my position
	 */
	public void setParent(Arena theArena, int posX, int posY)
	{
		parentArena = theArena;
		arenaPosX = posX;
		arenaPosY = posY;
		// Reports the tile to the arena at once. setType and getImage need this to have run, since
		// both use parentArena.
		parentArena.tileChangedEvent(arenaPosX, arenaPosY);
	}

	/**
	 * Get the byte specifying what type I am
	 *
	 * @return my type, one of the TYPE_ constants
	 */
	public byte getType()
	{
		return type;
	}

	/**
	 * Set the byte specifying what type I am
	 *
	 * @param theType
	 */
	public void setType(byte theType)
	{
		byte oldType = type;
		type = theType;
		// Only a real change is reported; setting the same type again fires nothing.
		if (type != oldType)
		{
			parentArena.tileChangedEvent(arenaPosX, arenaPosY);
		}
	}

	/**
	 * Get the image pointer of a graphical representation of this tile
	 */
	public Image getImage()
	{
		if (tileImages == null)
		{
			// Images are fetched once, on the first draw.
			tileImages = parentArena.getRenderer().getImageFactory().getImages(Renderer.IMAGE_TILES); //Keep this in ranges, will ya.
		}

		// Ground directly below a solid or brick tile gets that tile's shade image; the stored
		// type stays TYPE_GROUND.
		if (type == TYPE_GROUND) //See if I'm shaded because I maybe stand under something
		{
			if (parentArena.getTile(arenaPosX, arenaPosY - 1).getType() == Tile.TYPE_SOLID && arenaPosY != 0)
			{
				return tileImages[TYPE_SOLID_SHADE];
			} else if (parentArena.getTile(arenaPosX, arenaPosY - 1).getType() == Tile.TYPE_BRICK)
			{
				return tileImages[TYPE_BRICK_SHADE];
			}
		}
		return tileImages[type];
	}

	public void stamp(Sprite theSprite)
	{
		// Ties keep the sprite already there. With priority 2 stamped, another 2 is refused and a
		// 3 replaces it. A replaced sprite is not told.
		if (stampedSprite != null && stampedSprite.getStampPriority() >= theSprite.getStampPriority()) //If the sprite already on it is at least as strong, don't stamp it.
		{
			return;
		}
		stampedSprite = theSprite;
	}

	public boolean isSolid()
	{
		// Only TYPE_SOLID and TYPE_BRICK block movement, which relies on their values being above
		// both shade types.
		return type > TYPE_BRICK_SHADE;
	}

	/**
	 * Looks to see if the given parameter was the sprite my tile *thinks* I'm on. Saves real-time. If it matches, it goes ahead and unstamps the sprite from the tile and says I'm not stamped on anything anymore. Otherwise, it does nothing. Technically, I could be stamped on other sprites of
	 * lower priority, but that's not what I should report to the sprite unless that one was specifically asked.
	 *
	 * @param theSprite The sprite to unstamp
	 */
	public void unstamp(Sprite theSprite)
	{
		// The identity check means a sprite displaced by a stronger one cannot clear the stronger
		// one.
		if (stampedSprite != theSprite) //To clear the stampee if that's whom we're unstamping
		{
			return;
		}
		stampedSprite = null;
	}

	/**
	 * Returns the sprite that I believe is stamped on me in my world
	 *
	 * @return The stamped sprite
	 */
	public Sprite getStampedSprite()
	{
		return stampedSprite;
	}

}
