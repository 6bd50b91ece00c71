package unnamed;

/**
 * A hit spark at a world point (x, y), shown by GameWorld until its animation ends.
 */
public final class FloatingText
{
  public int x;
  public int y;
  public int action;
  public AnimSprite anim;
  public boolean done;
  
  /**
   * The hit spark starts as not done and has its own animation; action picks the animation that
   * GameWorld plays once.
   */
  public FloatingText(int x, int y, int action)
  {
    this.x = x;
    this.y = y;
    this.action = action;
    // Each spark adds a user to the shared "/A05" sheet; the sheet stays loaded until every spark
    // has released it.
    this.anim = new AnimSprite(this.anim, "/A05");
    this.done = false;
  }
}
