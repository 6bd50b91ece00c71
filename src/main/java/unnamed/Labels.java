/*
 * Builds the three English label names once, when NAMES is first initialized.
 */
package unnamed;

public abstract interface Labels
{
  public static final String[] NAMES = initNames();
  
  public static String[] initNames()
  {
    String[] chinese = { "输入", "战斗结果", "选项" };
    return new String[] { "input", "fightResult", "choice" };
  }
}
