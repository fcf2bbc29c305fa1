package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * What has been bought by SMS, one entry per charge point (see MessageBox), and whether the
 * purchase checks are in force. It is saved with the game.
 */
public final class PlayerData {
   /**
    * The purchase checks are in force: the story gate on map 61, the revive offer on death, the
    * mount outside its free stretch, the double experience and the offers screen.
    */
   public static boolean enabled;
   /**
    * 1 once the charge point of that index has been bought: 0 double experience, 2 the mount, 6
    * the story after map 61 (the one-time offers 0, 2 and 4 are not sold twice).
    */
   public static int[] values;

   private PlayerData() {
   }

   /**
    * Every check in force and nothing bought.
    */
   public static void initialize() {
      enabled = true;
      values = new int[MessageBox.charges.length];
   }

   public static void save(DataOutputStream out) throws IOException {
      for (int i = 0; i < values.length; ++i) {
         out.writeByte(values[i]);
      }
   }

   public static void load(DataInputStream in) throws IOException {
      for (int i = 0; i < values.length; ++i) {
         values[i] = in.readByte();
      }
   }
}
