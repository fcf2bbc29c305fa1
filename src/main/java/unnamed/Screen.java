package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Screen size, text drawn with FontLoader's bitmap glyphs, digit strips, panels and the small
 * shared helpers (random numbers, rectangle tests, damage, experience table, save-slot labels).
 * The layout of the game is fixed to a 240x320 screen.
 */
public final class Screen {
   public static final int width = 240;
   public static final int height = 320;
   /** Line height and advance of a CJK glyph; other characters below 128 take half of it. */
   private static final int LINE = 12;
   /** Advance of one digit or other ASCII glyph. */
   public static int fontSpacing = 6;
   public static Font font;
   /** Experience needed to leave level i; the last entry is never reached. */
   public static int[] expTable = new int[100];
   /** Captions of the three save slots (title load picker, save menu). */
   public static String[] slotLabels = {"\u7a7a", "\u7a7a", "\u7a7a"};
   private static final String[] SLOT_NAMES = {"\u5b58\u6863\u4e00", "\u5b58\u6863\u4e8c", "\u5b58\u6863\u4e09"};
   /** Texts of the option menu ids (drawOptionMenu): actions and the label of its number. */
   private static final String[] OPTION_TEXTS = new String[23];
   private static final Random random = new Random();
   /** Upper and lower half colours of the glyphs; -1 upper = the Graphics' colour, -1 lower = upper. */
   private static int upperColor = 0;
   private static int lowerColor = 0;

   static {
      for (int i = 0; i < expTable.length - 1; i++) {
         expTable[i] = 50 * i * i + 50 * i + 100;
      }
      expTable[expTable.length - 1] = Integer.MAX_VALUE;
      OPTION_TEXTS[4] = "\u51fa\u552e";
      OPTION_TEXTS[5] = "\u8fd4\u56de";
      OPTION_TEXTS[10] = "\u9700\u8981\u798f\u97f3:";
      OPTION_TEXTS[11] = "\u4ef7\u683c:";
      OPTION_TEXTS[12] = "\u8d2d\u4e70";
      OPTION_TEXTS[13] = "\u5347\u7ea7";
      OPTION_TEXTS[14] = "\u5feb\u6377\u952e";
      for (int i = 0; i < 5; i++) {
         OPTION_TEXTS[15 + i] = "\u5feb\u6377\u952e" + (i + 1);
      }
      OPTION_TEXTS[21] = "\u8bf4\u660e";
      OPTION_TEXTS[22] = "\u9700\u8981\u7cbe\u7075\u8349:";
   }

   private Screen() {
   }

   /**
    * Runs once after the data tables are loaded: picks the system font and reads which save
    * slots hold a game.
    */
   public static void init() {
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      try {
         RecordStore store = RecordStore.openRecordStore("record", true);
         for (int i = 0; i < slotLabels.length && i < store.getNumRecords(); i++) {
            if (store.getRecordSize(i + 1) > 0) {
               slotLabels[i] = SLOT_NAMES[i];
            }
         }
         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /** The slot about to be written gets its caption. */
   public static void selectSlot(int slot) {
      slotLabels[slot] = SLOT_NAMES[slot];
   }

   // ---------------------------------------------------------------------------------- text

   /**
    * Colours for later text: the upper half of each glyph in the first, the lower half in the
    * second. A first colour of -1 takes the Graphics' current colour, a second of -1 the first.
    */
   public static void setColors(int upper, int lower) {
      upperColor = upper;
      lowerColor = lower;
   }

   static int advance(char c) {
      return c < 128 ? fontSpacing : LINE;
   }

   public static int stringWidth(String s) {
      int w = 0;
      for (int i = 0; i < s.length(); i++) {
         w += advance(s.charAt(i));
      }
      return w;
   }

   private static int alignX(int x, int w, int anchor) {
      if ((anchor & Graphics.HCENTER) != 0) {
         return x - w / 2;
      }
      return (anchor & Graphics.RIGHT) != 0 ? x - w : x;
   }

   private static int alignY(int y, int h, int anchor) {
      if ((anchor & Graphics.VCENTER) != 0) {
         return y - h / 2;
      }
      return (anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0 ? y - h : y;
   }

   /** Text at x, y with a MIDP anchor (0 = TOP|LEFT), in the colours set last. */
   public static void drawString(Graphics g, String s, int x, int y, int anchor) {
      x = alignX(x, stringWidth(s), anchor);
      y = alignY(y, LINE, anchor);
      int saved = g.getColor();
      int upper = upperColor == -1 ? saved : upperColor;
      int lower = lowerColor == -1 ? upper : lowerColor;
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         drawGlyph(g, c, x, y, upper, lower);
         x += advance(c);
      }
      g.setColor(saved);
   }

   public static void drawChar(Graphics g, char c, int x, int y, int anchor) {
      drawString(g, String.valueOf(c), x, y, anchor);
   }

   public static void drawStringColored(Graphics g, String s, int x, int y, int anchor, int upper, int lower) {
      setColors(upper, lower);
      drawString(g, s, x, y, anchor);
   }

   /** One 16x16 glyph, two bytes a row with the leftmost pixel in the high bit; runs of set bits are one fillRect. */
   static void drawGlyph(Graphics g, char c, int x, int y, int upper, int lower) {
      if (c == ' ') {
         return;
      }
      byte[] bits = FontLoader.glyphFor(c);
      g.setColor(upper);
      for (int row = 0; row < 16; row++) {
         if (row == LINE / 2) {
            g.setColor(lower);
         }
         int line = (bits[row << 1] & 0xFF) << 8 | bits[(row << 1) + 1] & 0xFF;
         int col = 0;
         while (line != 0) {
            if ((line & 0x8000) != 0) {
               int start = col;
               while ((line & 0x8000) != 0) {
                  line = line << 1 & 0xFFFF;
                  col++;
               }
               g.fillRect(x + start, y + row, col - start, 1);
            } else {
               line = line << 1 & 0xFFFF;
               col++;
            }
         }
      }
   }

   /** Splits text into lines no wider than maxWidth, from index start on; a '\n' also ends a line. */
   public static String[] wrapText(String text, int maxWidth, int start) {
      Vector lines = new Vector();
      StringBuffer line = new StringBuffer();
      int w = 0;
      for (int i = start; i < text.length(); i++) {
         char c = text.charAt(i);
         if (c == '\n' || w + advance(c) > maxWidth && line.length() > 0) {
            lines.addElement(line.toString());
            line.setLength(0);
            w = 0;
            if (c == '\n') {
               continue;
            }
         }
         line.append(c);
         w += advance(c);
      }
      if (line.length() > 0) {
         lines.addElement(line.toString());
      }
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   public static String[] split(String s, int separator) {
      Vector parts = new Vector();
      int from = 0;
      int at;
      while ((at = s.indexOf(separator, from)) >= 0) {
         parts.addElement(s.substring(from, at));
         from = at + 1;
      }
      parts.addElement(s.substring(from));
      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }

   // ------------------------------------------------------------------------- numbers, images

   private static String digitsOf(int value) {
      return String.valueOf(value < 0 ? -value : value);
   }

   /** A number from a strip whose cell d holds digit d (cell 10, where present, holds '/'). */
   public static void drawNumber(Graphics g, Image strip, int value, int x, int y, int cellW, int cellH, int anchor) {
      String digits = digitsOf(value);
      x = alignX(x, digits.length() * cellW, anchor);
      y = alignY(y, cellH, anchor);
      for (int i = 0; i < digits.length(); i++) {
         drawCell(g, strip, digits.charAt(i) - '0', x + i * cellW, y, cellW, cellH);
      }
   }

   /** The same with a ten-cell strip, for the event number display. */
   public static void drawNumber(Graphics g, int x, int y, int value, Image strip, int anchor) {
      drawNumber(g, strip, value, x, y, strip.getWidth() / 10, strip.getHeight(), anchor);
   }

   /** A number with one image per digit. */
   public static void drawNumberFrames(Graphics g, Image[] digitImages, int value, int x, int y, int cellW, int cellH, int anchor) {
      String digits = digitsOf(value);
      x = alignX(x, digits.length() * cellW, anchor);
      y = alignY(y, cellH, anchor);
      for (int i = 0; i < digits.length(); i++) {
         g.drawImage(digitImages[digits.charAt(i) - '0'], x + i * cellW, y, Graphics.TOP | Graphics.LEFT);
      }
   }

   /** "num/den" from an eleven-cell strip, top left at x, y. */
   public static void drawFraction(Graphics g, Image strip, int num, int den, int x, int y, int cellW, int cellH) {
      drawNumber(g, strip, num, x, y, cellW, cellH, Graphics.TOP | Graphics.LEFT);
      x += digitsOf(num).length() * cellW;
      drawCell(g, strip, 10, x, y, cellW, cellH);
      drawNumber(g, strip, den, x + cellW, y, cellW, cellH, Graphics.TOP | Graphics.LEFT);
   }

   /** One cell, drawn whatever clip the caller left; that clip is put back afterwards. */
   private static void drawCell(Graphics g, Image strip, int cell, int x, int y, int cellW, int cellH) {
      int cx = g.getClipX();
      int cy = g.getClipY();
      int cw = g.getClipWidth();
      int ch = g.getClipHeight();
      g.setClip(x, y, cellW, cellH);
      g.drawRegion(strip, cell * cellW, 0, cellW, cellH, 0, x, y, Graphics.TOP | Graphics.LEFT);
      g.setClip(cx, cy, cw, ch);
   }

   /** Graphics.drawRegion that draws nothing for an empty region (a bar at 0 %). */
   public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int dx, int dy, int anchor) {
      if (w > 0 && h > 0) {
         g.drawRegion(image, sx, sy, w, h, 0, dx, dy, anchor);
      }
   }

   /** Tiles DialogManager's translucent image over the rectangle. */
   public static void drawPanel(Graphics g, int tileW, int tileH, int x, int y, int w, int h) {
      int cx = g.getClipX();
      int cy = g.getClipY();
      int cw = g.getClipWidth();
      int ch = g.getClipHeight();
      g.clipRect(x, y, w, h);
      for (int ty = y; ty < y + h; ty += tileH) {
         for (int tx = x; tx < x + w; tx += tileW) {
            g.drawImage(DialogManager.transparentImage, tx, ty, Graphics.TOP | Graphics.LEFT);
         }
      }
      g.setClip(cx, cy, cw, ch);
   }

   /** A plain panel filled with one colour and edged in light grey. */
   public static void drawPanel(Graphics g, int x, int y, int w, int h, int color) {
      g.setColor(color);
      g.fillRect(x, y, w, h);
      g.setColor(0xC8C8C8);
      g.drawRect(x, y, w - 1, h - 1);
   }

   /** A scroll arrow in the current colour with its tip at cx, y: dir 1 points up, 2 down. */
   public static void drawArrow(Graphics g, int cx, int y, int w, int h, int dir) {
      int base = dir == 1 ? y + h : y - h;
      g.fillTriangle(cx, y, cx - w / 2, base, cx + w / 2, base);
   }

   /**
    * The popup list of a menu entry, centred on the screen: a first row with the label labelId
    * and value (left out when value is -1), then one row per option id, the selected one
    * marked. frame is drawn on the four corners, marker left of the selected row, digits is an
    * eleven-cell digit strip. It is drawn over the whole screen, whatever clip the caller left;
    * that clip is put back afterwards.
    */
   public static void drawOptionMenu(Graphics g, int value, int labelId, int[] optionIds, int selected, Image frame, Image marker, Image digits) {
      int cx = g.getClipX();
      int cy = g.getClipY();
      int cw = g.getClipWidth();
      int ch = g.getClipHeight();
      g.setClip(0, 0, width, height);
      int rows = optionIds.length + (value == -1 ? 0 : 1);
      int w = 120;
      int h = rows * 18 + 8;
      int x = (width - w) / 2;
      int y = (height - h) / 2;
      g.setColor(0x202030);
      g.fillRect(x, y, w, h);
      g.setColor(0xC8A060);
      g.drawRect(x, y, w - 1, h - 1);
      int rowY = y + 4;
      if (value != -1) {
         setColors(0xFFFF00, -1);
         drawString(g, OPTION_TEXTS[labelId], x + 10, rowY + 3, 0);
         drawNumber(g, digits, value, x + w - 10, rowY + 3, digits.getWidth() / 11, digits.getHeight(), Graphics.TOP | Graphics.RIGHT);
         rowY += 18;
      }
      for (int i = 0; i < optionIds.length; i++) {
         if (i == selected) {
            g.setColor(0x5A4A20);
            g.fillRect(x + 4, rowY, w - 8, 18);
            g.drawImage(marker, x + 14, rowY + 9, Graphics.VCENTER | Graphics.RIGHT);
         }
         setColors(i == selected ? 0xFFFF00 : 0xFFFFFF, -1);
         drawString(g, OPTION_TEXTS[optionIds[i]], x + w / 2, rowY + 3, Graphics.TOP | Graphics.HCENTER);
         rowY += 18;
      }
      g.drawImage(frame, x, y, Graphics.TOP | Graphics.LEFT);
      g.drawRegion(frame, 0, 0, frame.getWidth(), frame.getHeight(), 2, x + w, y, Graphics.TOP | Graphics.RIGHT);
      g.drawRegion(frame, 0, 0, frame.getWidth(), frame.getHeight(), 1, x, y + h, Graphics.BOTTOM | Graphics.LEFT);
      g.drawRegion(frame, 0, 0, frame.getWidth(), frame.getHeight(), 3, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT);
      setColors(0, 0);
      g.setClip(cx, cy, cw, ch);
   }

   // ---------------------------------------------------------------------------- game rules

   /** A uniform random int from lo to hi, both included. */
   public static int randomInt(int lo, int hi) {
      return lo + (random.nextInt() >>> 1) % (hi - lo + 1);
   }

   /** Rectangle 1 and rectangle 2 share a point; a 0x0 rectangle 2 is a point tested against rectangle 1. */
   public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      return x2 <= x1 + w1 && x1 <= x2 + w2 && y2 <= y1 + h1 && y1 <= y2 + h2;
   }

   /**
    * The tag area of kind kindA in a touches that of kind kindB in b. Areas are relative to each
    * sprite's anchor; with mirrorA / mirrorB set they are mirrored when that sprite is flipped.
    */
   public static boolean collides(SpritePlayer a, int kindA, boolean mirrorA, SpritePlayer b, int kindB, boolean mirrorB) {
      int[] ra = areaOf(a, kindA, mirrorA);
      int[] rb = areaOf(b, kindB, mirrorB);
      return ra != null && rb != null && overlaps(ra[0], ra[1], ra[2], ra[3], rb[0], rb[1], rb[2], rb[3]);
   }

   private static int[] areaOf(SpritePlayer p, int kind, boolean mirror) {
      short[] r = p.findArea(kind);
      if (r == null) {
         return null;
      }
      int x = r[0];
      if (mirror && p.getFlip() != 0) {
         x = -x - r[2];
      }
      return new int[]{p.anchorX + x, p.anchorY + r[1], r[2], r[3]};
   }

   /**
    * Damage of a hit: stats[1] attack, stats[2] defence, stats[3] flat bonus, stats[4]
    * multiplier, as HitCalculator fills them; power is the effect's base value in percent.
    */
   public static int computeDamage(int power, int[] stats) {
      return ((stats[1] - stats[2]) * stats[4] + stats[3]) * power / 100;
   }
}
