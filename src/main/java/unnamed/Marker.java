package unnamed;

public final class Marker
{
  public int x;
  public int y;
  public int z;
  public AnimSprite sprite;
  public boolean done;
  
  /**
   * The marker starts as not done and has its own animation.
   */
  public Marker(int x, int y, int z)
  {
    this.x = x;
    this.y = y;
    this.z = z;
    this.sprite = new AnimSprite(this.sprite, "/A05");
    this.done = false;
  }
}
