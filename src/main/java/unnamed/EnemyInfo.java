package unnamed;

/**
 * One monster type, a row of "/EnemyProperty.bin": its table and sprite (read by Monster.load), its
 * AI ranges, attack, defence and rewards (read by Monster), and its follow-up scene. The same rows
 * serve as Game.monsterTypes.
 */
public final class EnemyInfo
{
  /**
   * The fields hold no defaults; any field not read from the table stays 0 or null.
   */
  public int typeId;
  public int form;
  public String name;
  public String spritePath;
  public int srcX;
  public String nextScene;
  public int maxHp;
  public int mp;
  public int interval;
  public int sightRange;
  public int chaseRange;
  public int attackRange;
  public int minAttack;
  public int maxAttack;
  public int armor;
  public int critChance;
  public int range;
  public int minExp;
  public int maxExp;
  public int gold;
  public int drop;
  public int level;
  public int flags;
  public String dropIds;
  public String dropChances;
}
