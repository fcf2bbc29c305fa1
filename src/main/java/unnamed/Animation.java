/*
 * Reads one binary animation resource into an Animation whose flat arrays hold per-part rectangle
 * and clip records, per-action part ranges, per-part timing triples, anchors and tag areas. load
 * picks the resource folder and a shared image cache from source. It then reads the image table,
 * then the action groups with their parts, then timings, anchors and tags, strictly in the file's
 * order. Images are shared through the global cache by file name and stored per animation under
 * their slot number as a string.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Animation data read from a binary file into flat arrays with fixed strides: parts (rects) 9
 * shorts, tiles (clips) 4, anchorPoints 4, tagInfo 6, frameTimes 3 and frameInfo 4 per frame (part),
 * actionRanges 2 per action (group).
 */
public final class Animation {
   public short[] actionRanges;
   public short[] frameInfo = null;
   public short[] parts = null;
   public short[] tiles = null;
   public short[] anchorPoints = null;
   public short[] tagInfo = null;
   public short[] frameTimes;
   public String[] imageIds = null;
   private String[] actionNames = null;
   public IntKeyTable imageCache = new IntKeyTable();

   /**
    * Source 1 selects the system sprite folder and Config.systemImageCache; every other value
    * selects the data folder and Config.dataImageCache.
    */
   public static Animation load(String fileName, byte source) {
      String folder;
      IntKeyTable cache;
      switch(source) {
      case 1:
         cache = Config.systemImageCache;
         folder = "/engine/systemSprite/";
         break;
      default:
         folder = "/engine/imData/";
         cache = Config.dataImageCache;
      }

      Animation anim = new Animation();
      DataInputStream in = new DataInputStream(Animation.class.getResourceAsStream(folder + fileName));

      try {
         // The leading short sizes the slot table, while the following byte counts the images
         // actually listed; each image names its own slot, so slots not named stay null.
         anim.imageIds = new String[in.readShort()];
         byte imageCount = in.readByte();

         for(int n = 0; n < imageCount; ++n) {
            String imageFile = in.readUTF();
            byte slot = in.readByte();
            // An image already in the shared cache is reused, so an image file is created once per
            // cache even when several animations list it.
            Image image = (Image)cache.get(imageFile);
            anim.imageIds[slot] = String.valueOf(slot);
            if (image == null) {
               Image loaded = Image.createImage(folder + imageFile);
               anim.imageCache.put(anim.imageIds[slot], loaded);
               cache.put(imageFile, loaded);
            } else {
               anim.imageCache.put(anim.imageIds[slot], image);
            }
         }

         byte groupCount = in.readByte();
         anim.actionNames = new String[groupCount];
         // Two entries per group: its first and its end part, counted in parts. That is partIndex
         // >> 2, since each part takes four frameInfo entries.
         anim.actionRanges = new short[groupCount << 1];
         short partCount = in.readShort();
         // Each part has four frameInfo entries: its first and end rectangle record, then its
         // first and end clip record. A first part with 3 rectangles and 2 clips gives 0, 3, 0, 2,
         // and the next part starts at 3 and 2.
         anim.frameInfo = new short[partCount << 2];
         anim.parts = new short[in.readShort() * 9];
         anim.tiles = new short[in.readShort() << 2];
         int partIndex = 0;
         int groupIndex = 0;
         int rectOffset = 0;
         int clipOffset = 0;

         for(int group = 0; group < groupCount; ++group) {
            anim.actionNames[group] = in.readUTF();
            byte parts = in.readByte();
            anim.actionRanges[groupIndex++] = (short)(partIndex >> 2);

            for(int part = 0; part < parts; ++part) {
               short rectCount = in.readShort();
               anim.frameInfo[partIndex++] = (short)(rectOffset / 9);

               for(int r = 0; r < rectCount; ++r) {
                  int base = r * 9;
                  anim.parts[rectOffset + base] = in.readShort();
                  anim.parts[rectOffset + base + 1] = in.readShort();
                  anim.parts[rectOffset + base + 2] = in.readShort();
                  anim.parts[rectOffset + base + 3] = in.readShort();
                  anim.parts[rectOffset + base + 4] = in.readShort();
                  anim.parts[rectOffset + base + 5] = in.readShort();
                  anim.parts[rectOffset + base + 6] = in.readShort();
                  // The last two rectangle fields are single bytes in the file, widened into the
                  // short array with their sign.
                  anim.parts[rectOffset + base + 7] = in.readByte();
                  anim.parts[rectOffset + base + 8] = in.readByte();
               }

               rectOffset += rectCount * 9;
               anim.frameInfo[partIndex++] = (short)(rectOffset / 9);
               short clipCount = in.readShort();
               anim.frameInfo[partIndex++] = (short)(clipOffset / 4);

               for(int c = 0; c < clipCount; ++c) {
                  int base = c << 2;
                  anim.tiles[clipOffset + base] = in.readShort();
                  anim.tiles[clipOffset + base + 1] = in.readShort();
                  // As with rectangles, the third clip field is one byte in the file.
                  anim.tiles[clipOffset + base + 2] = in.readByte();
                  anim.tiles[clipOffset + base + 3] = in.readShort();
               }

               clipOffset += clipCount << 2;
               anim.frameInfo[partIndex++] = (short)(clipOffset / 4);
            }

            anim.actionRanges[groupIndex++] = (short)(partIndex >> 2);
         }

         int pos = 0;
         // Sized for three shorts per part; the per-group counts read next are expected to add up
         // to the part count read earlier.
         anim.frameTimes = new short[partCount * 3];

         for(int group = 0; group < groupCount; ++group) {
            byte count = in.readByte();

            for(int n = 0; n < count; ++n) {
               anim.frameTimes[pos++] = in.readShort();
               anim.frameTimes[pos++] = in.readShort();
               anim.frameTimes[pos++] = in.readShort();
            }
         }

         short anchorCount = in.readShort();
         anim.anchorPoints = new short[anchorCount << 2];
         pos = 0;

         for(int n = 0; n < anchorCount; ++n) {
            anim.anchorPoints[pos++] = in.readShort();
            anim.anchorPoints[pos++] = in.readShort();
            anim.anchorPoints[pos++] = in.readByte();
            anim.anchorPoints[pos++] = in.readShort();
         }

         short areaCount = in.readShort();
         anim.tagInfo = new short[areaCount * 6];
         pos = 0;

         for(int n = 0; n < areaCount; ++n) {
            anim.tagInfo[pos++] = in.readShort();
            anim.tagInfo[pos++] = in.readShort();
            anim.tagInfo[pos++] = in.readShort();
            anim.tagInfo[pos++] = in.readShort();
            anim.tagInfo[pos++] = in.readByte();
            anim.tagInfo[pos++] = in.readShort();
         }

         in.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return anim;
   }
}
