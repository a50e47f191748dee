package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Streamable saves itself and loads itself into an object, or vice-versa.
 */
public interface Streamable
{
	/**
	 * Load this object's information from this DataInputStream such as ID, X,
	 * Y, Status, Type, etc.
	 *
	 * @param in The DataInputStream to load the sprite's information from.
	 */
	public void load(DataInputStream in) throws IOException;

	/**
	 * Save this object's information (ie. has an inverse to it load method) to
	 * out, such as ID, X, Y, Status, Type, etc.
	 *
	 * @param out The DataOutputStream to save the sprite's information to.
	 */
	public void save(DataOutputStream out) throws IOException;
}
