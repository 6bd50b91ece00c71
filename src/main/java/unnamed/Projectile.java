package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A shot piece that plays an opening animation once, then either flies on a fixed velocity until
 * it leaves the view or follows its homing target for a limited time.
 */
public final class Projectile
  extends BasePiece
{
  private byte state;
  private int velX;
  private int velY;
  private BasePiece homingTarget;
  private int lifetime;
  public Monster shooter;
  
  public Projectile(int x, int y, BasePiece homingTarget, Monster shooter)
  {
    super(-998, homingTarget, GameWorld.instance.spriteFactory, GameWorld.instance.camera);
    this.sprite = new AnimSprite(this.sprite, "/M_00");
    // State 0 plays the opening animation, 1 is the flying or following phase, and 2 means
    // removed.
    this.state = 0;
    this.kind = 5;
    this.posX = x;
    this.posY = y;
    this.visible = true;
    this.homingTarget = homingTarget;
    // Lifetime in milliseconds, counted down by 50 per tick while following the target, so 3000
    // lasts 60 ticks.
    this.lifetime = 3000;
    this.setWidth(4);
    this.setHeight(20);
    this.shooter = shooter;
  }
  
  /**
   * A free-flying shot with no homing target; its velocity is added to the position each tick and it is
   * removed once it leaves the view.
   */
  public Projectile(int x, int y, int velX, int velY, Monster shooter)
  {
    super(-998, null, null, GameWorld.instance.camera);
    this.sprite = new AnimSprite(this.sprite, "/M_00");
    this.state = 0;
    this.kind = 5;
    this.posX = x;
    this.posY = y;
    this.velX = velX;
    this.velY = velY;
    this.visible = true;
    this.homingTarget = null;
    this.shooter = shooter;
  }
  
  public final void draw(Graphics g, int offsetX, int offsetY)
  {
    if (this.visible) {
      this.sprite.draw(g, this.posX - offsetX, this.posY - offsetY);
    }
  }
  
  public final void update(MapView world)
  {
    switch (this.state)
    {
    case 0: 
      this.sprite.play(1, 1);
      if (this.sprite.isFinished())
      {
        this.sprite.reset();
        this.state = 1;
      }
      break;
    case 1: 
      this.sprite.play(1, -1);
      // Shots with no homing target move by their own velocity, while homing shots are moved by the base
      // update.
      if (this.homingTarget == null)
      {
        this.posX += this.velX;
        this.posY += this.velY;
        super.afterMove(world);
        // Removal happens the tick the shot leaves the camera rectangle, so it is never drawn off
        // screen.
        if (!isInView(world.camX, world.camY, Game.screenWidth, Game.screenHeight))
        {
          this.state = 2;
          this.visible = false;
          world.actors.remove(this);
        }
      }
      else
      {
        super.update(world);
        super.afterMove(world);
        // The lifetime only counts down on ticks where the sprite's frame delay is exactly 50.
        if (this.sprite.frameTime == 50)
        {
          this.lifetime -= 50;
          if (this.lifetime <= 0)
          {
            this.state = 2;
            this.visible = false;
            world.actors.remove(this);
          }
        }
      }
      break;
    }
  }
  
  /**
   * The frame step of the base update: a shot keeps its own animation, so the step only scans for
   * hits on the tick its frame starts.
   */
  public final void updateFrame(MapView world)
  {
    if ((this.sprite.frameTime == 50) && (this.active)) {
      updateAnim(world);
    }
  }
  
  public final void onContact(MapView world) {}
  
  public final void setLayer(int layer)
  {
    this.layer = layer;
  }
  
  public final boolean isTargetable()
  {
    return false;
  }
}
