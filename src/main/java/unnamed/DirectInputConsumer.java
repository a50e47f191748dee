/*
 * Passes each input straight to the sprite found by ID in the arena; only sprites already spawned
 * there are found.
 */
package unnamed;

public class DirectInputConsumer implements InputConsumer {
  private Arena arena;
  public DirectInputConsumer(Arena arena) {
    this.arena = arena;
  }
  public void consumeInput(String spriteID, int type) {
    arena.getSprite(spriteID).updateInput(type);
  }  
}
