package unnamed;

import java.util.Vector;

/**
 * A block of text wrapped into lines inside a box, with a scroll position and the sizes of the
 * scroll bar drawn beside it. Its owner draws it (AboutScreen.paint, TitleMenu.render).
 */
public final class TextBox {
   public String text;
   public int left;
   public int top;
   /** Box size; the scroll bar sits just right of the box and is as tall as it. */
   public int width;
   public int height;
   /** Bit 1 centres the lines, bit 4 puts them at the box's left edge. */
   public int align;
   public int textColor;
   /** Extra pixels between 12 pixel lines. */
   public int lineSpacing;
   public int textOffsetY = 0;
   /** Start and end offsets in text of each line: line n is lineBreaks[2n] to lineBreaks[2n+1]. */
   public int[] lineBreaks;
   public int lineCount;
   public int visibleLines;
   /** Width of the widest line. */
   public int textWidth;
   public int firstLine;
   public boolean showScrollBar;
   public int scrollBarWidth = 8;
   /** Written by the owner when it draws the bar. */
   public int scrollBarHeight;
   public int barColor;
   public int arrowColor;
   public int arrowWidth = 6;
   public int arrowHeight = 4;
   /** Height of the arrow area at each end of the bar. */
   public int arrowAreaSize = 8;

   /**
    * Wraps text into lines that fit the box running from (left, top) to (right, bottom); a '\n'
    * also ends a line. The first line shown goes back to the top.
    */
   public final void setup(String text, int left, int top, int right, int bottom, int align, int color, int spacing, boolean scrollbar) {
      this.text = text;
      this.left = left;
      this.top = top;
      this.width = right - left;
      this.height = bottom - top;
      this.align = align;
      this.textColor = this.barColor = this.arrowColor = color;
      this.lineSpacing = spacing;
      this.showScrollBar = scrollbar;
      this.visibleLines = this.height / (12 + spacing);
      this.firstLine = 0;
      this.textWidth = 0;
      Vector breaks = new Vector();
      int start = 0;
      int lineWidth = 0;

      for (int i = 0; i <= text.length(); ++i) {
         char c = i < text.length() ? text.charAt(i) : '\n';
         int charWidth = c == '\n' ? 0 : Screen.stringWidth(String.valueOf(c));
         if (c == '\n' || lineWidth + charWidth > this.width && i > start) {
            breaks.addElement(new int[]{start, i});
            this.textWidth = Math.max(this.textWidth, lineWidth);
            lineWidth = 0;
            start = c == '\n' ? i + 1 : i;
         }

         lineWidth += charWidth;
      }

      this.lineCount = breaks.size();
      this.lineBreaks = new int[this.lineCount << 1];
      for (int line = 0; line < this.lineCount; ++line) {
         int[] pair = (int[]) breaks.elementAt(line);
         this.lineBreaks[line << 1] = pair[0];
         this.lineBreaks[(line << 1) + 1] = pair[1];
      }
   }

   /**
    * Moves the first shown line one up or down, keeping a full page in view where the text has
    * one.
    */
   public final void scroll(boolean up) {
      if (up) {
         if (this.firstLine > 0) {
            --this.firstLine;
         }
      } else if (this.firstLine < this.lineCount - this.visibleLines) {
         ++this.firstLine;
      }
   }
}
