package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level's tile layer (layer type 1): a grid of 16x16 cells cut from one tileset image, read
 * row by row. A cell byte below 0 is a wall; its picture is the low seven bits. Each cell is kept
 * twice, as loaded and as shown, so covered cells can be uncovered. The statics act on the map
 * loaded last. The map is drawn from a picture that refresh builds, so cell changes show only
 * after refresh.
 */
public final class TileMap extends Widget {
   private static final int TILE = 16;
   private static TileMap current;
   private Image tileset;
   private Image picture;
   private int columns;
   private int rows;
   private byte[][] loaded;
   private byte[][] tiles;

   /**
    * Layout: UTF tileset file name (in /engine/imData/), short columns, short rows, then one byte
    * per cell, row by row.
    */
   public final void load(DataInputStream stream) throws IOException {
      String name = stream.readUTF();
      this.tileset = (Image) Config.imageCache.get(name);
      if (this.tileset == null) {
         this.tileset = Image.createImage("/engine/imData/" + name);
         Config.imageCache.put(name, this.tileset);
      }
      this.columns = stream.readShort();
      this.rows = stream.readShort();
      this.loaded = new byte[this.rows][this.columns];
      this.tiles = new byte[this.rows][this.columns];
      for (int row = 0; row < this.rows; row++) {
         stream.readFully(this.loaded[row]);
         System.arraycopy(this.loaded[row], 0, this.tiles[row], 0, this.columns);
      }
      current = this;
      this.refresh();
   }

   /**
    * Draws every shown cell into the map picture.
    */
   public final void refresh() {
      if (this.picture == null) {
         this.picture = Image.createImage(this.columns * TILE, this.rows * TILE);
      }
      Graphics g = this.picture.getGraphics();
      int perRow = this.tileset.getWidth() / TILE;
      for (int row = 0; row < this.rows; row++) {
         for (int col = 0; col < this.columns; col++) {
            int tile = this.tiles[row][col] & 0x7F;
            g.drawRegion(this.tileset, tile % perRow * TILE, tile / perRow * TILE, TILE, TILE, 0, col * TILE, row * TILE, 0);
         }
      }
   }

   public final void render(Graphics g) {
      g.drawImage(this.picture, originX, originY, 0);
   }

   public final void update() {
   }

   public final void reset() {
      this.tiles = null;
      this.loaded = null;
      this.picture = null;
      this.tileset = null;
   }

   public static int getColumns() {
      return current.columns;
   }

   public static int getRows() {
      return current.rows;
   }

   public static int getTileWidth() {
      return TILE;
   }

   public static int getTileHeight() {
      return TILE;
   }

   /**
    * The shown cells, indexed [row][col]; a negative byte is a wall.
    */
   public static byte[][] getTileData() {
      return current.tiles;
   }

   /**
    * True for a wall cell and for any cell outside the map.
    */
   public static boolean isWall(int col, int row) {
      return col < 0 || row < 0 || col >= current.columns || row >= current.rows || current.tiles[row][col] < 0;
   }

   /**
    * Changes a cell for good: as loaded and as shown.
    */
   public static void setTile(int col, int row, byte tile) {
      current.loaded[row][col] = tile;
      current.tiles[row][col] = tile;
   }

   /**
    * Changes only the shown cell; uncovering brings back the loaded one.
    */
   public static void setTileAt(int col, int row, byte tile) {
      current.tiles[row][col] = tile;
   }

   /**
    * Uncovers the cells of columns x0..x1 and rows y0..y1; with on false it covers them with tile.
    */
   public static void show(boolean on, int x0, int x1, int y0, int y1, byte tile) {
      cover(!on, x0, x1, y0, y1, tile);
   }

   /**
    * Covers the cells of columns x0..x1 and rows y0..y1 with tile; with on false it uncovers them.
    */
   public static void hide(boolean on, int x0, int x1, int y0, int y1, byte tile) {
      cover(on, x0, x1, y0, y1, tile);
   }

   private static void cover(boolean covered, int x0, int x1, int y0, int y1, byte tile) {
      for (int row = y0; row <= y1; row++) {
         for (int col = x0; col <= x1; col++) {
            current.tiles[row][col] = covered ? tile : current.loaded[row][col];
         }
      }
   }
}
