package unnamed;

/**
 * One monster type, a row of "/EnemyProperty.bin": its table and sprite (read by Monster.load), its
 * AI ranges, attack, defence and rewards (read by Monster), and its follow-up scene. The same rows
 * serve as Game.monsterTypes.
 */
public final class EnemyInfo
{
  public int typeId;
  public int kind;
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
  public int speed;
  public int defense;
  public int range;
  public int minDamage;
  public int maxDamage;
  public int gold;
  public int drop;
  public int level;
  public int flags;
  public String dropIds;
  public String dropChances;
}
