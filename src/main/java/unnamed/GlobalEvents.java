package unnamed;

import java.util.Vector;

/**
 * The loaded level's global event areas (SpriteLayer elements, bounds in world pixels). The world
 * fills the list when it loads a level and empties it when it unloads one.
 */
public final class GlobalEvents {
   public static Vector events = new Vector();

   /**
    * Queues the global event with this id to run, as a trigger would (opcode 1014).
    */
   public static void activate(int id) {
      for (int i = 0; i < events.size(); i++) {
         SpriteLayer event = (SpriteLayer) events.elementAt(i);
         if (event.eventId == id && !EventManager.activeEvents.contains(event)) {
            EventManager.activeEvents.addElement(event);
            event.triggered = true;
            event.running = true;
         }
      }
   }
}
