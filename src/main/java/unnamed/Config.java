package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The game's shared state: the resource caches (keyed by file name) and the current world.
 */
public final class Config {
   public static IntKeyTable imageCache = new IntKeyTable();
   public static IntKeyTable systemImageCache = new IntKeyTable();
   public static IntKeyTable dataImageCache = new IntKeyTable();
   public static IntKeyTable spriteImages = new IntKeyTable();
   public static IntKeyTable fontCache = new IntKeyTable();
   /** Animations by .ani name: spriteCache for /engine/systemSprite/, animationCache for /engine/imData/. */
   public static IntKeyTable spriteCache = new IntKeyTable();
   public static IntKeyTable animationCache = new IntKeyTable();

   /**
    * The world: the loaded level and its layers. One object, made by GameManager.
    */
   public static Config world;
   /**
    * Id of the current level: a number 1..100, also its "maprecord" record id and the name of its
    * file /engine/mapGameData/<levelId>.map.
    */
   public static String levelId;
   /**
    * Where the hero enters the next level, in pixels, and the direction it faces (3 is left).
    */
   public static int startX;
   public static int startY;
   public static byte startDirection;
   /**
    * The start given by the hero record of the loaded level; a hero made by that load starts there.
    */
   public static int heroX;
   public static int heroY;
   public static byte heroDir;
   public static boolean levelChanged;
   /**
    * Set by the world's update once loadPending was raised, so events paused by opcode 705 go on.
    */
   public static boolean worldUpdated;
   public static boolean blockingEnabled;
   /**
    * The level's image layer drawn over the sprites; SpiritManager.reset resets it.
    */
   public static Widget effectLayer;
   public String titleText;
   /**
    * Number of the map: world-map area, area banner and task map.
    */
   public int mapIndex;
   public boolean loadPending;
   private final SpiritManager spirits = new SpiritManager();
   private Widget[] layers = new Widget[0];
   /**
    * One per layer; a layer whose state is 0 is not drawn.
    */
   private byte[] layerStates = new byte[0];

   /**
    * Reads the level file: title, map number, the layers in drawing order (each a type byte, an id
    * byte and the layer's own data) and the global event areas.
    */
   public final void loadMap(String id) {
      boolean newHero = SpiritManager.hero == null;
      GlobalEvents.events.removeAllElements();
      try {
         DataInputStream in = new DataInputStream(Config.class.getResourceAsStream("/engine/mapGameData/" + id + ".map"));
         this.titleText = in.readUTF();
         this.mapIndex = in.readShort();
         int count = in.readByte();
         this.layers = new Widget[count];
         this.layerStates = new byte[count];
         boolean spritesRead = false;
         for (int i = 0; i < count; i++) {
            byte type = in.readByte();
            byte index = in.readByte();
            Widget layer;
            if (type == 1) {
               TileMap map = new TileMap();
               map.load(in);
               layer = map;
            } else if (type == 2) {
               SpriteLayer2 images = new SpriteLayer2();
               images.load(in);
               // An image layer after the sprite layer is drawn over the sprites.
               if (spritesRead) {
                  effectLayer = images;
               }
               layer = images;
            } else {
               SpiritManager.loadSprites(in);
               spritesRead = true;
               layer = this.spirits;
            }
            layer.type = type;
            layer.index = index;
            this.layers[i] = layer;
            this.layerStates[i] = 1;
         }
         for (int i = in.readShort(); i > 0; i--) {
            SpriteLayer area = new SpriteLayer();
            area.load(in, null);
            GlobalEvents.events.addElement(area);
         }
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
      if (newHero) {
         startX = heroX;
         startY = heroY;
         startDirection = heroDir;
      }
   }

   /**
    * Resets every layer; the sprite layer keeps the hero and resets the effect layer itself.
    */
   public final void unload() {
      for (int i = 0; i < this.layers.length; i++) {
         if (this.layers[i] != effectLayer) {
            this.layers[i].reset();
         }
      }
      this.layers = new Widget[0];
      this.layerStates = new byte[0];
      GlobalEvents.events.removeAllElements();
   }

   /**
    * Updates every layer, eases the camera toward the hero and scrolls the layers after it.
    */
   public final void update(long time) {
      for (int i = 0; i < this.layers.length; i++) {
         this.layers[i].update();
      }
      SpiritManager.followHero();
      scroll();
      if (this.loadPending) {
         worldUpdated = true;
      }
   }

   public final void paint(Graphics g) {
      for (int i = 0; i < this.layers.length; i++) {
         if (this.layerStates[i] != 0) {
            this.layers[i].render(g);
         }
      }
   }

   /**
    * Returns the first layer of this type (type 1 is the tile layer), or null.
    */
   public final Widget getLayer(byte type) {
      for (int i = 0; i < this.layers.length; i++) {
         if (this.layers[i].type == type) {
            return this.layers[i];
         }
      }
      return null;
   }

   /**
    * Returns the layer with this id, or null.
    */
   public final Widget findLayer(int id) {
      for (int i = 0; i < this.layers.length; i++) {
         if (this.layers[i].index == id) {
            return this.layers[i];
         }
      }
      return null;
   }

   public final void setLayerState(int id, int state) {
      for (int i = 0; i < this.layers.length; i++) {
         if (this.layers[i].index == id) {
            this.layerStates[i] = (byte) state;
         }
      }
   }

   public final void hideLayer(int id) {
      this.setLayerState(id, 0);
   }

   /**
    * Redraws the tile layers, so tile changes made by events show.
    */
   public final void refreshLayers() {
      for (int i = 0; i < this.layers.length; i++) {
         if (this.layers[i].type == 1) {
            ((TileMap) this.layers[i]).refresh();
         }
      }
   }

   /**
    * Puts the camera on this world point at once.
    */
   public static void focusCamera(int x, int y) {
      SpiritManager.cameraX = x;
      SpiritManager.cameraY = y;
      scroll();
   }

   /**
    * Sets the scroll offset so the camera point is at the screen centre, held inside the map; a map
    * smaller than the screen is centred.
    */
   private static void scroll() {
      Widget.originX = clamp(Screen.width / 2 - SpiritManager.cameraX, Screen.width - TileMap.getColumns() * TileMap.getTileWidth());
      Widget.originY = clamp(Screen.height / 2 - SpiritManager.cameraY, Screen.height - TileMap.getRows() * TileMap.getTileHeight());
   }

   private static int clamp(int offset, int min) {
      if (min > 0) {
         return min / 2;
      }
      return offset < min ? min : (offset > 0 ? 0 : offset);
   }
}
