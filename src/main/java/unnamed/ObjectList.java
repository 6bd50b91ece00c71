package unnamed;

import java.util.Vector;

/**
 * Map changes: builds requests, enters a map at once, or queues a change made during the actor
 * update so that MapView.snapCamera enters it at the start of the next frame.
 */
public final class ObjectList {
   /** Queued map changes, oldest first. */
   public static Vector registry = new Vector(1, 1);

   public static void reset() {
      // Drops every change queued but not yet entered.
      registry.removeAllElements();
   }

   /** A request for a map ("/Map01.map") or scene resource; hero is always the main hero, not kept. */
   public static Url load(String path, BaseActor hero, boolean atStart) {
      // hero is not used; the request holds only the path and atStart.
      return new Url(path, atStart);
   }

   /** Loads the map now. */
   public static void enter(Url url) {
      // A monster's follow-up scene is a script, anything else a map.
      if (!url.path.endsWith(".map")) {
         GameUtil.runScript(url.path);
         return;
      }
      // The load runs at once, even in the middle of a frame; push is the deferred way.
      GameWorld.instance.camera.load(url);
   }

   /** Queues the change for the next frame. */
   public static void push(Url url) {
      registry.addElement(url);
   }
}
