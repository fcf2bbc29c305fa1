/*
 * Loads a layer of image regions from a binary stream and draws the ones that fall on screen. load
 * first registers the layer's images in Config.spriteImages under the string form of their byte
 * id, reusing Config.imageCache so each file is created only once, then reads one row per region.
 * render looks each region's image up by that same id string, so load must run before render, and
 * reset leaves the layer unusable until load runs again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteLayer2 extends Widget {

  public final void load(DataInputStream stream) {
    try {
      // The image table comes first: a byte count, then for each image its file name and the id
      // that region rows refer to; readByte is signed, so a count above 127 reads as negative and
      // skips the loop.
      byte imageCount = stream.readByte();
      for (int j = 0; j < imageCount; j++) {
        String imageName = stream.readUTF();
        byte imageId = stream.readByte();
        Image image = (Image) Config.imageCache.get(imageName);
        if (image == null) {
          image = Image.createImage("/engine/imData/" + imageName);
          Config.imageCache.put(imageName, image);
          Config.spriteImages.put(String.valueOf(imageId), image);
        } else {
          Config.spriteImages.put(String.valueOf(imageId), image);
        }
      }
      count = stream.readShort();
      entries = new int[count][9];
      imageKeys = new String[count];
      // Each row holds image id, source x, source y, width, height, layer x, layer y and a flip
      // code; column 8 is allocated but never read or written.
      for (int i = 0; i < count; i++) {
        entries[i][0] = stream.readByte();
        imageKeys[i] = String.valueOf(entries[i][0]);
        entries[i][1] = stream.readShort();
        entries[i][2] = stream.readShort();
        entries[i][3] = stream.readShort();
        entries[i][4] = stream.readShort();
        entries[i][5] = stream.readShort();
        entries[i][6] = stream.readShort();
        entries[i][7] = stream.readByte();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public final void render(Graphics g) {
    // Rows are drawn from last to first, so earlier rows are painted over later ones.
    for (int i = count - 1; i >= 0; i--) {
      int transform = Sprite.TRANS_NONE;
      // Flip code 1 mirrors the region left to right, code 2 turns it upside down, and any other
      // code draws it untransformed.
      if (entries[i][7] == 1) {
        transform = Sprite.TRANS_MIRROR;
      } else if (entries[i][7] == 2) {
        transform = Sprite.TRANS_MIRROR_ROT180;
      }
      if (Screen.overlaps(0, 0, Screen.width, Screen.height, entries[i][5] + originX, entries[i][6] + originY, entries[i][3], entries[i][4])) {
        g.drawRegion((Image) Config.spriteImages.get(imageKeys[i]), entries[i][1], entries[i][2], entries[i][3], entries[i][4], transform, entries[i][5] + originX, entries[i][6] + originY, 0);
      }
    }
  }

  public final void update() {
  }

  public final void reset() {
    for (int i = 0; i < count; i++) {
      entries[i] = null;
      imageKeys[i] = null;
    }
    entries = null;
    imageKeys = null;
  }
  private int[][] entries;
  private int count;
  private String[] imageKeys;
}
