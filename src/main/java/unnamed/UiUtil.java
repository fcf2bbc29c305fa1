package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text layout and the opaque box of the dialog window (DialogManager). Text is wrapped to a
 * width in Screen's glyph advances; a '\n' also breaks a line.
 */
public final class UiUtil {
   /** Colour of dialog text when a page starts. */
   public static int defaultColor = 0xFFFFFF;

   private UiUtil() {
   }

   /** Index after the last character that fits on the line starting at start. */
   private static int lineEnd(char[] text, int start, int maxWidth) {
      int w = 0;
      int i = start;
      while (i < text.length && text[i] != '\n') {
         w += Screen.advance(text[i]);
         if (w > maxWidth && i > start) {
            break;
         }
         i++;
      }
      return i;
   }

   /** Width and height of the text wrapped to maxWidth, as {width, height}. */
   public static int[] layoutLines(char[] text, int maxWidth, int lineHeight) {
      int widest = 0;
      int lines = 0;
      int start = 0;
      while (start < text.length) {
         int end = lineEnd(text, start, maxWidth);
         int w = 0;
         for (int i = start; i < end; i++) {
            w += Screen.advance(text[i]);
         }
         widest = Math.max(widest, w);
         lines++;
         start = end < text.length && text[end] == '\n' ? end + 1 : end;
      }
      return new int[]{widest, lines * lineHeight};
   }

   /** An opaque box with a light edge. */
   public static void drawBox(Graphics g, int x, int y, int w, int h) {
      g.setColor(0x1C140A);
      g.fillRect(x, y, w, h);
      g.setColor(0xC5B9A1);
      g.drawRect(x, y, w - 1, h - 1);
   }

   /**
    * Draws the text from start on, wrapped to w, in the Graphics' colour, as many lines as fit
    * in h. Returns the index of the first character not drawn.
    */
   public static int drawWrapped(Graphics g, char[] text, int x, int y, int w, int h, int start, int lineHeight) {
      int color = g.getColor();
      int lineY = y;
      while (start < text.length && lineY + lineHeight <= y + h) {
         int end = lineEnd(text, start, w);
         int lineX = x;
         for (int i = start; i < end; i++) {
            Screen.drawGlyph(g, text[i], lineX, lineY, color, color);
            lineX += Screen.advance(text[i]);
         }
         start = end < text.length && text[end] == '\n' ? end + 1 : end;
         lineY += lineHeight;
      }
      g.setColor(color);
      return start;
   }
}
