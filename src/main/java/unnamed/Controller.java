package unnamed;

import java.util.Vector;

/**
 * The hero's data, kept by PlayerPiece: hp, mp, exp, level and gold; attack, defence and critical
 * from the level and the equipped items; the kill reward and level-up; the hotkeys, the skills and
 * the two potion slots; the owned items per category, the quests and the unlocked maps.
 */
public final class Controller
{
  /** The level at which getExpToLevel() reports 0 and the hero stops levelling. */
  private static final int MAX_LEVEL = 50;

  public int hp;
  public int mp;
  public int exp;
  public int level;
  public int gold;
  /** Keys 1, 3, 7, 9 hold a skill index, keys * and # an item id; -1 is an empty key. */
  public int[] hotkeys = { -1, -1, -1, -1, -1, -1 };
  /** The hero's eight skills; 0..3 are the ones tryAction casts. */
  public Command[] commands;
  /** Cooldown of the * potion (hotkey 4). */
  public Command hpPotion;
  /** Cooldown of the # potion (hotkey 5). */
  public Command mpPotion;
  /** The item worn in each category (0 weapon, 1 head, 2 body, 3 shoes); -1 is none. */
  public int[] equipped = { -1, -1, -1, -1 };
  public Vector quests = new Vector();
  public boolean[] unlockedMaps = new boolean[11];
  public int mapIndex;
  public String[] mapDisplayNames = { "集镇", "地图2", "地图3", "地图4", "雪原", "地图6", "地图7", "地图8", "地图9", "地图10", "地图11" };
  /** The owned items of categories 0..4, rebuilt by refreshItems. */
  private Vector[] categories = { new Vector(), new Vector(), new Vector(), new Vector(), new Vector() };
  /** The monster type of the last kill, paid out by rewardKill. */
  private int killType;

  public Controller()
  {
    this.level = 1;
    this.commands = new Command[8];
    for (int i = 0; i < this.commands.length; i++) {
      this.commands[i] = new Command(i, 0);
    }
    // Item ids below 125 are hp potions, the others mp potions.
    this.hpPotion = new Command(120, 0);
    this.mpPotion = new Command(125, 0);
    // Set after the level: at level 1 with nothing worn, hp is 120 and mp is 50.
    this.hp = maxHp();
    this.mp = maxMp();
  }

  public final void setHp(int value)
  {
    // Kept within 0..maxHp(): 150 at max 120 becomes 120, -5 becomes 0.
    this.hp = Math.max(0, Math.min(value, maxHp()));
  }

  public final void setMp(int value)
  {
    this.mp = Math.max(0, Math.min(value, maxMp()));
  }

  public final int maxHp()
  {
    return 100 + this.level * 20 + equipSum(4);
  }

  public final int maxMp()
  {
    return 40 + this.level * 10 + equipSum(5);
  }

  /** EXP needed for the next level; 0 once the hero is at the top level. */
  public final int getExpToLevel()
  {
    if (this.level >= MAX_LEVEL) {
      return 0;
    }
    // Level 3 needs 150 EXP; from level 50 on it is 0.
    return this.level * 50;
  }

  public final void addGold(int n)
  {
    this.gold += n;
  }

  public final int getLowAttack()
  {
    // Level 2 with nothing worn: low 11, high 16.
    return 5 + this.level * 3 + equipSum(0);
  }

  public final int getHighAttack()
  {
    return 8 + this.level * 4 + equipSum(1);
  }

  public final int getDefense()
  {
    return this.level + equipSum(2);
  }

  /** Percent; a hit is critical when random(100) is at most this. */
  public final int critChance()
  {
    return 5 + equipSum(3);
  }

  /** Sum of one stat over the equipped items: 0 low attack, 1 high attack, 2 defence, 3 critical, 4 hp, 5 mp. */
  private int equipSum(int stat)
  {
    int sum = 0;
    for (int i = 0; i < this.equipped.length; i++)
    {
      // An empty slot adds nothing.
      if (this.equipped[i] == -1) {
        continue;
      }
      int id = this.equipped[i];
      switch (stat)
      {
      case 0:
        sum += ItemTable.items[id].lowAttack;
        break;
      case 1:
        sum += ItemTable.items[id].highAttack;
        break;
      case 2:
        sum += ItemTable.items[id].defense;
        break;
      case 3:
        sum += ItemTable.items[id].critical;
        break;
      case 4:
        sum += ItemTable.items[id].hpBonus;
        break;
      case 5:
        sum += ItemTable.items[id].mpBonus;
        break;
      }
    }
    return sum;
  }

  /** Records the type of the monster just killed. */
  public final void setKillType(int typeId)
  {
    this.killType = typeId;
  }

  /**
   * The kill reward: the killed type's gold and n EXP. Each time the EXP reaches the threshold the
   * hero gains a level, keeps the rest, and is healed to the new maximum.
   */
  public final void rewardKill(int n)
  {
    addGold(EnemyTable.enemies[this.killType].gold);
    this.exp += n;
    // One kill can raise several levels. Level 1 with 0 EXP gaining 130: 50 raise it to level 2,
    // and the 80 left stay short of the 100 needed. At the top level the check is 0 and EXP keeps
    // adding up.
    while (getExpToLevel() > 0 && this.exp >= getExpToLevel())
    {
      this.exp -= getExpToLevel();
      this.level++;
      // Healed fully at each level gained.
      this.hp = maxHp();
      this.mp = maxMp();
      // The level-up effect over the hero plays once for each level gained.
      GameWorld.instance.menu.countTick();
    }
  }

  /** Wears itemId in the category; the item worn before goes back to the bag. */
  public final void equip(int category, int itemId)
  {
    if (this.equipped[category] != -1) {
      // The old item goes back to the bag; this method does not take itemId out of the bag.
      Game.items[this.equipped[category]].add(1);
    }
    this.equipped[category] = itemId;
    // Clamp again, since the new maximums may be lower.
    setHp(this.hp);
    setMp(this.mp);
  }

  public final int countItems(int category)
  {
    return this.categories[category].size();
  }

  /** The index-th owned item of the category, or null past the end. */
  public final ItemSlot getSlot(int category, int index)
  {
    // Only indexes past the end give null; a negative index throws.
    if (index >= this.categories[category].size()) {
      return null;
    }
    return (ItemSlot) this.categories[category].elementAt(index);
  }

  /** Sorts every owned item (count above 0) into its category list, in id order. */
  public final void refreshItems()
  {
    for (int c = 0; c < this.categories.length; c++) {
      this.categories[c].removeAllElements();
    }
    for (int i = 0; i < Game.items.length; i++)
    {
      if (Game.items[i].count > 0) {
        // Game.items and ItemTable.items share indexes; an item's tier picks its category 0..4.
        this.categories[ItemTable.items[i].tier].addElement(Game.items[i]);
      }
    }
  }

  /** Lists the quests that have been taken (claimed 1) or finished (claimed 2). */
  public final void refreshQuests()
  {
    this.quests.removeAllElements();
    for (int i = 0; i < MissionData.missions.length; i++)
    {
      Quest quest = GameUtil.getQuest(i);
      if (quest.claimed != 0) {
        this.quests.addElement(quest);
      }
    }
  }
}
