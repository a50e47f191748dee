/*
 * Defines the input event codes and the callback that receives them for a sprite ID. Each release
 * code is its press code plus 5, for example left is 0 and 5.
 */
package unnamed;

public interface InputConsumer {
    public final byte INPUT_LEFT_PRESSED = 0;
    public final byte INPUT_RIGHT_PRESSED = 1;
    public final byte INPUT_UP_PRESSED = 2;
    public final byte INPUT_DOWN_PRESSED = 3;
    public final byte INPUT_FIRE_PRESSED = 4;

    public final byte INPUT_LEFT_RELEASED = 5;
    public final byte INPUT_RIGHT_RELEASED = 6;
    public final byte INPUT_UP_RELEASED = 7;
    public final byte INPUT_DOWN_RELEASED = 8;
    public final byte INPUT_FIRE_RELEASED = 9;

    public void consumeInput(String spriteID, int type);
}
