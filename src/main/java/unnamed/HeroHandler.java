package unnamed;

/**
 * The actor list of a map (MapView.actors): actors linked through BaseActor.prev and next, walked
 * from head. Heroes are added first on each map load.
 */
public final class HeroHandler {
   public BaseActor head;
   private BaseActor tail;

   /** Appends a at the tail. */
   public final void add(BaseActor a) {
      // a must not already be in this list, because its old links are overwritten.
      a.prev = this.tail;
      a.next = null;
      // An empty list gets a as both head and tail.
      if (this.tail == null) {
         this.head = a;
      } else {
         this.tail.next = a;
      }
      this.tail = a;
   }

   /**
    * Unlinks a. Its next link is left as it was, so a walk that is standing on a (an actor that
    * removes itself during its update) can go on to the following actor.
    */
   public final void remove(BaseActor a) {
      if (a.prev != null) {
         a.prev.next = a.next;
      } else {
         this.head = a.next;
      }
      if (a.next != null) {
         a.next.prev = a.prev;
      } else {
         this.tail = a.prev;
      }
      // Only prev is cleared; next stays so a walk can go on.
      a.prev = null;
   }
}
