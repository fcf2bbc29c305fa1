/*
 * Prepares the help or about screen: a text panel filled with one of two strings read from a
 * bundled file.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class AboutScreen2 {

  public AboutScreen2(boolean showIntro) {
    textPanel = new TextPanel(this);
    this.showIntro = showIntro;
    loaded = false;
    try {
      logo = Image.createImage("/c.png");
      logoHeight = logo.getHeight();
      logo.getWidth();
    } catch (Exception e) {
      // Without the logo image, 14 stands in for its height in the panel layout.
      logoHeight = 14;
    }
    try {
      InputStream it = getClass().getResourceAsStream("/engine/systemdata/helpabout.bin");
      DataInputStream di = new DataInputStream(it);
      introText = di.readUTF();
      creditsText = di.readUTF();
      di.close();
    } catch (Exception e) {
    }
    // The panel height leaves room for the logo, so a taller logo shortens the text area.
    if (this.showIntro) {
      textPanel.setContent(introText, 20, 55, Screen.width - 20, Screen.height - 40 - logoHeight, 1, 0xffcc5a, 6, true);
    } else {
      textPanel.setContent(creditsText, 20, 55, Screen.width - 20, Screen.height - 40 - logoHeight, 1, 0xffcc5a, 6, true);
    }
  }
  public TextPanel textPanel;
  private Image logo;
  private int logoHeight;
  private String introText;
  private String creditsText;
  private boolean showIntro;
  public boolean loaded;
}
