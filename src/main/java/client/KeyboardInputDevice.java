/*
 * Turns raw key codes into directional and fire input events for one sprite, using a five-entry
 * key table in the order up, down, left, right, fire.
 */
package client;

import unnamed.Arena;
import unnamed.InputConsumer;
import unnamed.InputDevice;
import unnamed.Sprite;

public class KeyboardInputDevice extends InputDevice
{

    private int keys[];

    public KeyboardInputDevice(Arena arena, Sprite sprite, int keys[])
    {
        super(arena, sprite);
        this.keys = keys;
    }

    public void keyPressed(int key, int playerPosData)
    {
        // Lower-case letters are folded to upper case, so 'w' matches 'W'; the table is compared
        // against upper-case codes.
        if(key >= 'a' && key <= 'z')
            key -= 'a' - 'A';
        if(key == keys[0])
            generateInput(InputConsumer.INPUT_UP_PRESSED);
        else
        if(key == keys[1])
            generateInput(InputConsumer.INPUT_DOWN_PRESSED);
        else
        if(key == keys[2])
            generateInput(InputConsumer.INPUT_LEFT_PRESSED);
        else
        if(key == keys[3])
            generateInput(InputConsumer.INPUT_RIGHT_PRESSED);
        else
        if(key == keys[4])
            generateInput(InputConsumer.INPUT_FIRE_PRESSED|(playerPosData<<8));
    }

    public void keyReleased(int key)
    {
        if(key >= 'a' && key <= 'z')
            key -= 'a' - 'A';
        if(key == keys[0])
            generateInput(InputConsumer.INPUT_UP_RELEASED);
        else
        if(key == keys[1])
            generateInput(InputConsumer.INPUT_DOWN_RELEASED);
        else
        if(key == keys[2])
            generateInput(InputConsumer.INPUT_LEFT_RELEASED);
        else
        if(key == keys[3])
            generateInput(InputConsumer.INPUT_RIGHT_RELEASED);
        else
        if(key == keys[4])
            generateInput(InputConsumer.INPUT_FIRE_RELEASED);
    }
}
