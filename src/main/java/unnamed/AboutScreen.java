package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Help/about screen that shows text from a bundled file in a box, with a percentage scrollbar.
 */
public final class AboutScreen {
   private Image logo;
   private boolean showHelp;
   public boolean finished;
   private int logoHeight;
   public TextBox textBox = new TextBox();
   private String helpText;
   private String aboutText;

   public AboutScreen(boolean help) {
      // true shows the help text, false the about text.
      this.showHelp = help;
      this.finished = false;

      try {
         this.logo = Image.createImage("/c.png");
         this.logoHeight = this.logo.getHeight();
      } catch (Exception e) {
         // With no logo image, 14 px are reserved for it instead.
         this.logoHeight = 14;
      }

      try {
         InputStream resource = this.getClass().getResourceAsStream("/engine/systemdata/helpabout.bin");
         DataInputStream in = new DataInputStream(resource);
         this.helpText = in.readUTF();
         // Keeps the text from the marker string onward. If the marker is absent, substring throws
         // and the silent catch leaves aboutText unread.
         this.helpText = this.helpText.substring(this.helpText.indexOf("菜单"));
         this.aboutText = in.readUTF();
         in.close();
      } catch (Exception e) {
      }

      if (this.showHelp) {
         // The box ends 40 px plus the logo height above the bottom edge.
         this.textBox.setup(this.helpText, 50, 30, Screen.width - 20, Screen.height - 20 - 20 - this.logoHeight, 1, 16763994, 6, true);
      } else {
         this.textBox.setup(this.aboutText, 20, 55, Screen.width - 20, Screen.height - 20 - 20 - this.logoHeight, 1, 16763994, 6, true);
      }

   }

   public final void paint(Graphics g) {
      TextBox box = this.textBox;
      g.setClip(0, 0, Screen.width, Screen.height);
      g.setColor(box.textColor);
      Screen.setColors(-1, box.textColor);
      int lineY = box.top + box.textOffsetY;
      int lineX = 20;
      // Bit 1 centres each line within textWidth. Bit 4 starts lines at box.left. With neither
      // bit set, lines start at x 20.
      if ((box.align & 1) != 0) {
         lineX = box.left + (box.width - box.textWidth) / 2;
      }

      if ((box.align & 4) != 0) {
         lineX = box.left;
      }

      // lineBreaks holds start/end pairs per line. At most visibleLines lines are drawn, each 12
      // px plus lineSpacing apart.
      for (int line = 0; line < box.visibleLines && line < box.lineCount; ++line) {
         String lineText = box.text.substring(box.lineBreaks[line << 1], box.lineBreaks[(line << 1) + 1]);
         int lineWidth = Screen.stringWidth(lineText);
         Screen.drawString(g, lineText, lineX + ((box.align & 1) != 0 ? (box.textWidth - lineWidth) / 2 : 0), lineY, Graphics.LEFT | Graphics.TOP);
         lineY += 12 + box.lineSpacing;
      }

      if (box.showScrollBar && box.lineCount > 0) {
         int barRight = box.left + box.width + box.scrollBarWidth - 1;
         int barY = box.top;
         int barHeight = box.height;
         // With lineCount above 0 this is always 1, so the thumb sits 1% down the track.
         int thumbStart = 0 / box.lineCount + 1;
         // Thumb size as a percentage of lines shown, e.g. 5 of 20 lines gives 25.
         int thumbSize = box.visibleLines * 100 / box.lineCount;
         int trackX = barRight - box.scrollBarWidth;
         box.scrollBarHeight = barHeight;
         g.setClip(0, 0, Screen.width, Screen.height);
         int oldColor = g.getColor();
         g.setColor(box.barColor);
         g.fillRect(trackX, barY, box.scrollBarWidth, barHeight);
         g.setColor(box.arrowColor);
         int centerX = trackX + box.scrollBarWidth / 2;
         Screen.drawArrow(g, centerX, barY + 2, box.arrowWidth, box.arrowHeight, 1);
         Screen.drawArrow(g, centerX, barY + barHeight - 2, box.arrowWidth, box.arrowHeight, 2);

         // thumb, sized and placed as a percentage of the track
         int thumbColor = g.getColor();
         int trackLength = box.scrollBarHeight - (box.arrowAreaSize << 1);
         int thumbY = barY + box.arrowAreaSize + Math.max(1, thumbStart * trackLength / 100);
         int thumbLength;
         // Example: a 100 px track at 25% gives a 25 px thumb. A size of 0 is drawn 2 px, and
         // anything larger than the track is clamped to it.
         if ((thumbLength = thumbSize * trackLength / 100) == 0) {
            thumbLength = 2;
         } else if (thumbLength > trackLength) {
            thumbLength = trackLength;
         }

         g.setColor(0);
         g.fillRect(trackX + 1, thumbY, box.scrollBarWidth - 1, thumbLength);
         g.setColor(thumbColor);

         g.setColor(box.barColor);
         g.drawRect(trackX, barY, box.scrollBarWidth, barHeight);
         int topLineY = barY + box.arrowAreaSize + 1;
         g.drawLine(trackX, topLineY, trackX + box.scrollBarWidth, topLineY);
         int bottomLineY = barY + box.scrollBarHeight - box.arrowAreaSize - 1;
         g.drawLine(trackX, bottomLineY, trackX + box.scrollBarWidth, bottomLineY);
         g.setColor(oldColor);
      }

      g.setClip(0, 0, Screen.width, Screen.height);
   }
}
