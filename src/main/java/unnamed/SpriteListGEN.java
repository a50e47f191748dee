/*
 * Maps a short sprite name to its byte position in a fixed list of file names, and maps a position
 * back to a class name in the "sprites" package.
 */
package unnamed;

public class SpriteListGEN
{
	public final static String[] spriteList = new String[] { "AIPlayerSprite.java", "BombSprite.java", "BrickDissolveSprite.java",
			"ExplosionSprite.java", "GlensSprite.java", "PlayerSprite.java", "PowerUpSprite.java" };

	public static byte getIndex(String spriteName)
	{
		spriteName += "Sprite.java"; //When looking for player, I'll look for PlayerSprite.java
		for (int i = 0; i < spriteList.length; i++)
			if (spriteList[i].equals(spriteName))
				return (byte) i;
		// Since the suffix was appended first, the message shows the full file name: a name of
		// "Foo" reports "FooSprite.java".
		throw new RuntimeException("Tried to get SpriteList index of an non-existent sprite with name: " + spriteName);
	}

	public static String getClassName(int index)
	{
		String file = spriteList[index];
		// Cuts at the first dot, so "PlayerSprite.java" gives "sprites.PlayerSprite"; an index
		// outside 0..6 throws ArrayIndexOutOfBoundsException.
		String className = file.substring(0, file.indexOf('.')); //lop off the file extension
		return "sprites." + className;
	}
}
