package unnamed;

/**
 * Key and pointer state read by every scene. MainCanvas hands in raw key codes; update() runs
 * first in each frame and latches what was pressed and released since the last frame. Each key
 * is one bit, so a query may OR several keys together.
 */
public final class GameFlags {
   public static final int up = 1;
   public static final int down = 1 << 1;
   public static final int left = 1 << 2;
   public static final int right = 1 << 3;
   public static final int select = 1 << 4;
   public static final int confirm = 1 << 5;
   public static final int cancel = 1 << 6;
   public static final int NUM0 = 1 << 7;
   public static final int NUM1 = 1 << 8;
   public static final int upAlt = 1 << 9;
   public static final int NUM3 = 1 << 10;
   public static final int leftAlt = 1 << 11;
   public static final int ok = 1 << 12;
   public static final int rightAlt = 1 << 13;
   public static final int NUM7 = 1 << 14;
   public static final int downAlt = 1 << 15;
   public static final int NUM9 = 1 << 16;
   public static final int STAR = 1 << 17;
   public static final int POUND = 1 << 18;

   /** Keys held now, as the key callbacks leave them. */
   private static int downKeys;
   /** Keys pressed / released since the last update. */
   private static int pendingPressed;
   private static int pendingReleased;
   /** What update() latched for the current frame. */
   private static int pressedKeys;
   private static int releasedKeys;
   /** Pointer state; this build feeds no pointer events, so it stays unpressed. */
   private static boolean pointerPressed;
   private static int pointerX;
   private static int pointerY;

   private GameFlags() {
   }

   /**
    * The bit for a raw key code: soft keys -6/-7, fire -5, arrows -1..-4, '0'..'9', '*', '#'.
    */
   private static int bitFor(int keyCode) {
      if (keyCode >= 48 && keyCode <= 57) {
         return NUM0 << (keyCode - 48);
      }
      switch(keyCode) {
      case -1:
         return up;
      case -2:
         return down;
      case -3:
         return left;
      case -4:
         return right;
      case -5:
         return select;
      case -6:
         return confirm;
      case -7:
         return cancel;
      case 42:
         return STAR;
      case 35:
         return POUND;
      default:
         return 0;
      }
   }

   public static synchronized void setKeyDown(int keyCode) {
      int bit = bitFor(keyCode);
      downKeys |= bit;
      pendingPressed |= bit;
   }

   public static synchronized void setKeyUp(int keyCode) {
      int bit = bitFor(keyCode);
      downKeys &= ~bit;
      pendingReleased |= bit;
   }

   /**
    * Latches this frame's presses and releases; a key pressed and released between two frames
    * still counts as pressed once.
    */
   public static synchronized void update() {
      pressedKeys = pendingPressed;
      releasedKeys = pendingReleased;
      pendingPressed = 0;
      pendingReleased = 0;
   }

   public static synchronized void clear() {
      downKeys = 0;
      pendingPressed = 0;
      pendingReleased = 0;
      pressedKeys = 0;
      releasedKeys = 0;
      pointerPressed = false;
   }

   /** One of the keys was pressed in this frame (menus move one step per press). */
   public static boolean isPressed(int keys) {
      return (pressedKeys & keys) != 0;
   }

   /** One of the keys is held down now (walking, scrolling). */
   public static boolean isKeyDown(int keys) {
      return (downKeys & keys) != 0;
   }

   /** One of the keys was released in this frame. */
   public static boolean keyReleased(int keys) {
      return (releasedKeys & keys) != 0;
   }

   /** Any key or the pointer was pressed in this frame. */
   public static boolean anyInput() {
      return pressedKeys != 0 || pointerPressed;
   }

   /** The pointer is pressed inside the rectangle x, y, w, h. */
   public static boolean isTouched(int x, int y, int w, int h) {
      return pointerPressed && pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
   }

   /** The same for a rectangle held as {x, y, w, h}. */
   public static boolean isTouched(int[] rect) {
      return isTouched(rect[0], rect[1], rect[2], rect[3]);
   }
}
