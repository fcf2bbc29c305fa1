package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A scripted route: world points the sprite walks to in turn. Opcode 1000 sets loop and running;
 * the walk clears both at the last point (and starts over from the first next time), which ends
 * the wait of opcode 1001.
 */
public final class AnimationFrame {
   public boolean loop;
   public boolean running;
   /**
    * {x, y} per point, in world pixels.
    */
   public short[][] points;
   /**
    * The point walked to next.
    */
   public int index;

   /**
    * Reads count points of two shorts, x then y.
    */
   public final void load(DataInputStream stream, short count) throws IOException {
      this.points = new short[count][2];
      for (int i = 0; i < count; i++) {
         this.points[i][0] = stream.readShort();
         this.points[i][1] = stream.readShort();
      }
      this.index = 0;
   }
}
