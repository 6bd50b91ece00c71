/*
 * Represents one skill or item slot chosen by id. Ids up to 10 read their stats from
 * Registry.entries, while larger ids take duration and value from ItemTable.items and get fixed
 * results from the source-x, width, power, cost and kind getters. execute starts a cooldown by
 * turning playing on and filling timer from duration(). draw is called each frame: while playing
 * it clips the icon and takes 50 off timer per call. Once playing is off and timer has run out, it
 * plays the sprite centred in the w by h box and refills timer when that animation finishes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Command
{
  private AnimSprite sprite;
  public int id;
  public int frame;
  public boolean playing;
  /**
   * Milliseconds left in the current cycle; each draw call made while playing takes 50 off.
   */
  private int timer;
  
  public Command(int id, int extra)
  {
    this.id = id;
    this.frame = 0;
    this.sprite = new AnimSprite(this.sprite, "/A08");
    // Timer starts full with playing off, so draw shows nothing until execute or setId runs.
    this.timer = duration();
  }
  
  public final void setId(int id)
  {
    this.id = id;
    this.playing = false;
    // Playing is cleared first so that execute restarts the cooldown with the new id's duration.
    execute();
  }
  
  public final void draw(Graphics g, Image icon, int x, int y, int w, int h)
  {
    int i;
    if (this.playing)
    {
      // Reveal the icon from the bottom as the timer runs down
      i = this.timer * 21 / duration();
      g.setClip(x, y + (21 - i), 22, i);
      g.drawImage(icon, x, y, 20);
      this.timer -= 50;
      if (this.timer <= 0) {
        this.playing = false;
      }
      // Clip goes back to the whole screen so that later drawing isn't cut to the icon box.
      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }
    else
    {
      if (this.timer <= 0)
      {
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        this.sprite.play(0, 1);
        this.sprite.draw(g, x + w / 2, y + h / 2);
        if (this.sprite.isFinished())
        {
          this.timer = duration();
          this.sprite.reset();
        }
      }
    }
  }
  
  public final void levelUp()
  {
    // frame is the upgrade level; it indexes levelCost, levelNeed and the power switch.
    this.frame += 1;
  }
  
  public final int getSrcX()
  {
    if (this.id > 10) {
      return 0;
    }
    return Registry.entries[this.id].srcX + this.frame * Registry.entries[this.id].srcXStep;
  }
  
  /** The skill's cell in the 7-per-row icon sheet. */
  public final int iconIndex()
  {
    return Registry.entries[this.id].iconIndex;
  }
  
  /** Gold the next upgrade costs. */
  public final int upgradeCost()
  {
    return Registry.entries[this.id].levelCost[this.frame];
  }
  
  /** Hero level the next upgrade needs. */
  public final int requiredLevel()
  {
    return Registry.entries[this.id].levelNeed[this.frame];
  }
  
  public final int getWidth()
  {
    if (this.id > 10) {
      return 0;
    }
    return Registry.entries[this.id].width;
  }
  
  public final int getPower()
  {
    if (this.id > 10) {
      return -1;
    }
    // Level 0 and levels above 5 fall through to -1.
    switch (this.frame)
    {
    case 0: 
      break;
    case 1: 
      return Registry.entries[this.id].frame1Value;
    case 2: 
      return Registry.entries[this.id].frame2Value;
    case 3: 
      return Registry.entries[this.id].frame3Value;
    case 4: 
      return Registry.entries[this.id].frame4Value;
    case 5: 
      return Registry.entries[this.id].frame5Value;
    }
    return -1;
  }
  
  public final int cost()
  {
    if (this.id > 10) {
      return 9999;
    }
    return Registry.entries[this.id].cost;
  }
  
  public final void execute()
  {
    if (!this.playing)
    {
      this.playing = true;
      this.timer = duration();
    }
  }
  
  private int duration()
  {
    if (this.id > 10) {
      return ItemTable.items[this.id].duration;
    }
    // A skill's cycle lasts its active time plus its rest time.
    return Registry.entries[this.id].activeTime + Registry.entries[this.id].restTime;
  }
  
  public final int getKind()
  {
    if (this.id > 10)
    {
      // Ids 11 to 124 are kind 4, and ids from 125 up are kind 5.
      if (this.id < 125) {
        return 4;
      }
      return 5;
    }
    return Registry.entries[this.id].kind;
  }
  
  public final int getValue()
  {
    if (this.id > 10) {
      return ItemTable.items[this.id].value;
    }
    return Registry.entries[this.id].value;
  }
}
