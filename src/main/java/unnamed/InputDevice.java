/*
 * Base for input sources bound to one sprite: generateInput tags each event with that sprite's ID
 * and passes it to every registered consumer in the order they were added.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public abstract class InputDevice {
    private Vector inputConsumers;
    protected Arena arena;
    protected Sprite sprite;
    /**
     * The sprite must be set because its ID is read for each consumer; the no-argument constructor
     * leaves it null.
     */
    public void generateInput(int type) {
	Enumeration e = inputConsumers.elements();
	while (e.hasMoreElements()) {
	    ((InputConsumer)e.nextElement()).consumeInput(sprite.getID(), type);
	}
    }
    protected InputDevice() {
	inputConsumers = new Vector();
    }
    public InputDevice(Arena arena, Sprite sprite) {
	this();
	this.arena = arena;
	this.sprite = sprite;
    }    
    public void addInputConsumer(InputConsumer inputConsumer) {
	this.inputConsumers.addElement(inputConsumer);
    }    
}
