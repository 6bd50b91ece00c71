package unnamed;

/**
 * A map change request: the map resource, the hero it is for, and whether the heroes go to the
 * map's start tile (true) or keep their position (false).
 */
public final class Url {
   public String path;
   public BaseActor hero;
   public boolean atStart;

   public Url(String path, BaseActor hero, boolean atStart) {
      this.path = path;
      this.hero = hero;
      this.atStart = atStart;
   }
}
