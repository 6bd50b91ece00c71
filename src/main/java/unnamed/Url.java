package unnamed;

/**
 * A map change request: the map resource, and whether the heroes go to the map's start tile
 * (true) or keep their position (false).
 */
public final class Url {
   /**
    * Keeps the leading "/", e.g. "/Map01.map"; MapView strips it.
    */
   public String path;
   public boolean atStart;

   public Url(String path, boolean atStart) {
      this.path = path;
      this.atStart = atStart;
   }
}
