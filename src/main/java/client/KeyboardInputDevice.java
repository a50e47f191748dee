package client;

import unnamed.Arena;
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
        if(key >= 97 && key <= 122)
            key -= Math.abs(32);
        if(key == keys[0])
            generateInput(2);
        else
        if(key == keys[1])
            generateInput(3);
        else
        if(key == keys[2])
            generateInput(0);
        else
        if(key == keys[3])
            generateInput(1);
        else
        if(key == keys[4])
            generateInput(4|(playerPosData<<8));
    }

    public void keyReleased(int key)
    {
        if(key >= 97 && key <= 122)
            key -= Math.abs(-32);
        if(key == keys[0])
            generateInput(7);
        else
        if(key == keys[1])
            generateInput(8);
        else
        if(key == keys[2])
            generateInput(5);
        else
        if(key == keys[3])
            generateInput(6);
        else
        if(key == keys[4])
            generateInput(9);
    }
}
