/*
 * Shows a message window in one of several layouts chosen by a window type: a full-width
 * three-line box with optional avatar and slide-in, a box sized to its text, text that scrolls
 * upward, a small box above a sprite, an emoticon animation at a sprite, and a menu of
 * comma-separated options. setup must run before draw and advance. draw is called every frame and
 * also polls the menu keys, while advance reacts to the confirm keys and returns true once the
 * window closes. The frame images, emoticon player and menu selection are static, so all instances
 * share them.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DialogManager extends LayoutRect {
   private byte lineCount = 3;
   private int lineHeight = 0;
   private byte paddingX = 5;
   private byte paddingY = 5;
   private char[] text;
   public boolean windowShown = true;
   private int charIndex;
   private int visibleChars;
   private byte slideMode = 0;
   private byte windowType;
   private int textColor = UiUtil.defaultColor;
   private int textLength;
   private int slideSteps;
   private int tick = 0;
   private Image avatar = null;
   private byte avatarAlign = 0;
   private byte bgStyle;
   public static Image windowFrame;
   public static SpritePlayer emoticonAnim;
   private boolean finished;
   public static Image transparentImage;
   public static Image transparentBackground;
   public static boolean clearBackground = false;
   /** Fill colour of the plain panels other screens draw (the world map). */
   public static int panelColor = 0x3F2B10;
   private static byte optionCount;
   private static byte selectedOption;
   private String[] options;
   private int[] optionValues = new int[5];
   public int targetIndex;
   private short scrollSpeed = 2;
   private short scrollTop = 50;

   /**
    * Each construction reloads the two static background images and the emoticon player, replacing
    * the ones other instances share.
    */
   public DialogManager() {
      try {
         transparentImage = Image.createImage("/engine/systemimg/touming.png");
         transparentBackground = Image.createImage("/engine/systemimg/toumingbj.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      loadWindowImage("/engine/systemimg/", "item_icon.png");
      emoticonAnim = SpritePlayer.loadPlayer("biaoqing.ani", (byte)1);
      if (windowFrame != null) {
         this.lineHeight = windowFrame.getHeight() > 12 ? windowFrame.getHeight() : 12;
      } else {
         this.lineHeight = 12;
      }

      this.lineHeight = 18;
      this.paddingX = 5;
      this.paddingY = 5;
      this.width = Screen.width - 6;
      // Three lines of 18 px with 5 px padding each give a height of 3*5 + 3*18 = 69.
      this.height = this.paddingY * this.lineCount + this.lineHeight * this.lineCount;
   }

   /**
    * The cache is keyed by name alone, so the same name under another path returns the image
    * loaded first. A failed load leaves windowFrame as it was.
    */
   public static void loadWindowImage(String path, String name) {
      try {
         if (Config.systemImageCache.get(name) == null) {
            windowFrame = Image.createImage(path + name);
            Config.systemImageCache.put(name, windowFrame);
         } else {
            windowFrame = (Image)Config.systemImageCache.get(name);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void setAnchor(byte anchor) {
      LayoutRect.alignTo(this, anchor);
   }

   public final void setSlideParams(byte mode, byte bg) {
      this.slideMode = mode;
      this.bgStyle = bg;
   }

   /**
    * An avatarIndex of -1 means no avatar; a failed image load is printed and also leaves none.
    * The paging state is reset, so the text starts again from its first character.
    */
   public final void setup(String text, byte windowType, byte avatarIndex, byte avatarAlign, int spiritId, byte actionIndex, String optionTexts, String valueTexts) {
      try {
         this.avatar = null;
         if (avatarIndex != -1) {
            this.avatar = Image.createImage("/engine/touxiang/" + avatarIndex + ".png");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.text = text.toCharArray();
      this.textLength = this.text.length;
      this.slideSteps = 0;
      this.charIndex = 0;
      this.visibleChars = 0;
      this.textColor = UiUtil.defaultColor;
      this.avatarAlign = avatarAlign;
      this.windowType = windowType;
      Mover spirit;
      int[] bounds;
      switch(this.windowType) {
      case 0:
      case 3:
      case 7:
         this.width = Screen.width - 6;
         this.height = this.paddingY * this.lineCount + this.lineHeight * this.lineCount;
         LayoutRect.alignTo(this, 7);
         break;
      case 1:
      case 2:
         // Types 1 and 2 are sized to the text wrapped at Screen.width - 60, plus padding on both
         // sides.
         bounds = UiUtil.layoutLines(this.text, Screen.width - 60, this.lineHeight);
         this.width = bounds[0] + (this.paddingX << 1);
         this.height = bounds[1] + (this.paddingY << 1);
         LayoutRect.alignTo(this, 4);
         break;
      case 4:
         // If no sprite has spiritId, the window keeps its previous size and position. Otherwise
         // it is 72 wide and 69 - 18 = 51 high, with its bottom edge at the sprite's y.
         if ((spirit = SpiritManager.findSprite(spiritId)) != null) {
            this.width = 72;
            this.height = this.paddingY * this.lineCount + this.lineHeight * this.lineCount - 18;
            this.x = spirit.getX();
            this.y = spirit.getY() - this.height;
         }
         break;
      case 5:
         // The emoticon window has no area. It sits the sprite's pivot height above the sprite's
         // position and starts the emoticon action given by actionIndex.
         if ((spirit = SpiritManager.findSprite(spiritId)) != null) {
            this.width = 0;
            this.height = 0;
            this.x = spirit.getX();
            this.y = spirit.getY() - spirit.player.getPivotY();
            emoticonAnim.setAction(actionIndex, 0);
         }
      case 6:
      default:
         break;
      case 9:
         this.width = 0;
         this.height = 0;
         optionCount = 0;
         selectedOption = 0;
         char[] chars = optionTexts.toCharArray();
         int count = chars.length;
         int start = 0;

         // There is one more option than there are commas, so "Yes,No" gives 2 and a string
         // without commas gives 1.
         for(int n = 0; n < count; ++n) {
            if (chars[n] == ',') {
               ++optionCount;
            }
         }

         ++optionCount;
         this.options = new String[optionCount];
         this.optionValues = new int[optionCount];
         int index = 0;

         // comma-separated option labels
         for(int n = 0; n < count; ++n) {
            if (chars[n] == ',') {
               // start is 0 only before the first comma; after that it holds a comma's position,
               // so start + 1 skips that comma. For "Yes,No" this yields "Yes", and the tail
               // substring(4, 6) then gives "No".
               if (start == 0) {
                  this.options[index] = optionTexts.substring(start, n);
               } else {
                  this.options[index] = optionTexts.substring(start + 1, n);
               }

               start = n;
               ++index;
            }
         }

         this.options[index] = optionTexts.substring(index == 0 ? 0 : start + 1, count);
         index = 0;
         // Values are split the same way into an array sized by the option count. A value list
         // with more fields than labels runs past that array, and a non-numeric field makes
         // Integer.parseInt throw out of setup.
         chars = valueTexts.toCharArray();
         count = chars.length;
         start = 0;

         // comma-separated values stored for each option
         for(int n = 0; n < count; ++n) {
            if (chars[n] == ',') {
               if (start == 0) {
                  this.optionValues[index] = Integer.parseInt(valueTexts.substring(start, n));
               } else {
                  this.optionValues[index] = Integer.parseInt(valueTexts.substring(start + 1, n));
               }

               start = n;
               ++index;
            }
         }

         this.optionValues[index] = Integer.parseInt(valueTexts.substring(index == 0 ? 0 : start + 1, count));
      }

   }

   public final void setBounds(int x, int y, int width, int height) {
      super.x = x;
      super.y = y;
      super.width = width;
      super.height = height;
   }

   /**
    * Acts when a confirm key is pressed or when finished was set by an ended emoticon or scroll.
    * If every character has been shown, the window hides and, for the menu type, writes the
    * selected option's value into EventManager.systemIntValues at targetIndex. Otherwise charIndex
    * jumps to visibleChars, so the next draw shows the next page.
    */
   public final boolean advance() {
      if (GameFlags.isPressed(GameFlags.select | GameFlags.ok) || this.finished) {
         if (this.visibleChars >= this.textLength) {
            this.visible = false;
            this.avatar = null;
            this.finished = false;
            if (this.windowType == 9) {
               EventManager.systemIntValues[this.targetIndex] = this.optionValues[selectedOption];
               System.out.println("WindowMessage.handlerInput()========" + this.targetIndex);
               System.out.println("WindowMessage.handlerInput(cccccc)========" + EventManager.systemIntValues[this.targetIndex]);
            }

            return true;
         }

         this.charIndex = this.visibleChars;
         this.textColor = UiUtil.defaultColor;
      }

      return false;
   }

   public final void draw(Graphics g) {
      // Whatever EventManager.INSTANCE draws comes first, so the window lies over it; with
      // clearBackground set, that is then covered in black.
      EventManager.INSTANCE.draw(g);
      if (clearBackground) {
         g.setColor(0);
         g.setClip(0, 0, Screen.width, Screen.height);
         g.fillRect(0, 0, Screen.width, Screen.height);
      }

      if (this.visible) {
         switch(this.windowType) {
         case 2:
            this.drawText(g);
            return;
         case 3:
         case 4:
         case 6:
         case 7:
         case 8:
         default:
            boolean sliding = false;
            if (this.windowShown) {
               switch(this.slideMode) {
               case 0:
                  if (this.slideSteps < 5) {
                     ++this.slideSteps;
                     // The slide-in grows a clip band centred at y + 34 by 14 px per frame. The
                     // first frame shows y + 27 to y + 41 and the fifth shows y - 1 to y + 69,
                     // which covers the 69 px window.
                     g.setClip(0, this.y + 34 - this.slideSteps * 7, Screen.width, this.slideSteps * 14);
                  } else {
                     g.setClip(this.x, this.y, this.width, this.height);
                     if (this.avatar != null) {
                        g.setClip(0, 0, Screen.width, Screen.height);
                        if (this.avatarAlign == 0) {
                           // The avatar's bottom edge sits at Screen.height - height; the
                           // right-aligned avatar is mirrored.
                           g.drawImage(this.avatar, 0, Screen.height - this.height, Graphics.BOTTOM | Graphics.LEFT);
                        } else {
                           g.drawRegion(this.avatar, 0, 0, this.avatar.getWidth(), this.avatar.getHeight(), Sprite.TRANS_MIRROR, Screen.width - this.avatar.getWidth(), Screen.height - this.height, Graphics.BOTTOM | Graphics.LEFT);
                        }
                     }
                  }

                  switch(this.bgStyle) {
                  case 0:
                     Screen.drawPanel(g, transparentImage.getWidth(), transparentImage.getHeight(), this.x, this.y, this.width, this.height);
                     break;
                  case 1:
                     UiUtil.drawBox(g, this.x, this.y, this.width, this.height);
                     break;
                  default:
                     break;
                  }

                  g.setClip(0, 0, Screen.width, Screen.height);
                  // The text waits for the slide: on the fifth frame slideSteps reaches 5, sliding
                  // stays false, and drawText runs in that same frame.
                  sliding = this.slideSteps < 5;
                  break;
               default:
                  // Any other slide mode draws the window at once, with no animation.
                  g.setClip(this.x, this.y, this.width, this.height);
                  switch(this.bgStyle) {
                  case 0:
                     Screen.drawPanel(g, transparentImage.getWidth(), transparentImage.getHeight(), this.x, this.y, this.width, this.height);
                     break;
                  case 1:
                     UiUtil.drawBox(g, this.x, this.y, this.width, this.height);
                     break;
                  default:
                     break;
                  }
               }
            }

            if (!sliding) {
               this.drawText(g);
            }
            break;
         case 5:
            if (emoticonAnim == null) {
               return;
            }

            emoticonAnim.advance();
            g.setClip(0, 0, Screen.width, Screen.height);
            emoticonAnim.draw(g, this.x, this.y);
            // The emoticon sets finished when its animation ends, which lets advance close the
            // window without a key press.
            if (emoticonAnim.isFinished()) {
               this.finished = true;
            }
            break;
         case 9: {
            // Menu keys are polled here, once per drawn frame, and the selection is clamped to 0
            // .. optionCount - 1.
            if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
               --selectedOption;
               if (selectedOption <= 0) {
                  selectedOption = 0;
               }
            } else if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt) && ++selectedOption >= optionCount - 1) {
               selectedOption = (byte)(optionCount - 1);
            }

            g.setClip(0, 0, Screen.width, Screen.height);
            // The menu box is centred vertically, with 20 px per option and 60 px margins left and
            // right; three options on a 320 px screen put its top at (320 - 60) / 2 = 130.
            int y = (Screen.height - this.options.length * 20) / 2;
            int boxWidth = Screen.width - 120;
            int x = 60;
            int boxHeight = this.options.length * 20;
            UiUtil.drawBox(g, x, y, boxWidth, boxHeight);
            int highlightOffset = 0;
            // The highlight bar moves 2 px down on the first row and 1 px up on the last, and the
            // labels shift by 1 and -1, keeping them inside the four 1 px outlines drawn
            // afterwards.
            if (selectedOption == 0) {
               highlightOffset = 2;
            } else if (selectedOption == this.options.length - 1) {
               highlightOffset = -1;
            }

            g.setColor(14796684);
            g.fillRect(x + 2, y + selectedOption * 20 + 2 + highlightOffset, boxWidth - 4, 16);

            for(int l = 0; l < this.options.length; ++l) {
               int lineOffset = 0;
               if (l == 0) {
                  lineOffset = 1;
               } else if (l == this.options.length - 1) {
                  lineOffset = -1;
               }

               g.setColor(11899985);
               Screen.drawStringColored(g, this.options[l], x + 5, y + l * 20 + 2 + lineOffset, 0, 16711680, 14329120);
            }

            // Four nested outlines, each 1 px inside the last, are drawn after the rows, so the
            // frame lies over the box edge.
            g.setColor(15, 5, 0);
            g.drawRect(x, y, boxWidth - 1, boxHeight - 1);
            g.setColor(197, 185, 161);
            g.drawRect(x + 1, y + 1, boxWidth - 3, boxHeight - 3);
            g.setColor(9007722);
            g.drawRect(x + 2, y + 2, boxWidth - 5, boxHeight - 5);
            g.setColor(63, 43, 16);
            g.drawRect(x + 3, y + 3, boxWidth - 7, boxHeight - 7);
            break;
         }
         }
      }

   }

   private void drawText(Graphics g) {
      g.setClip(0, 0, Screen.width, Screen.height);
      // Type 2 starts scrolling once its top reaches scrollTop (50). It then moves up scrollSpeed
      // px per frame, clipped to the band from scrollTop down to scrollTop px above the bottom
      // edge.
      if (this.windowType == 2) {
         if (this.y <= this.scrollTop) {
            this.y -= this.scrollSpeed;
            g.setClip(this.x, this.scrollTop, this.width, Screen.height - (this.scrollTop << 1));
         }

         // When the bottom edge rises 10 px above scrollTop, the window is finished. Setting
         // textLength to -1 makes advance treat all text as shown and close it.
         if (this.y + this.height - this.scrollTop - 10 <= 0) {
            this.finished = true;
            this.textLength = -1;
         }
      }

      if (this.charIndex < this.textLength) {
         g.setColor(this.textColor);
         // The return value becomes visibleChars, which advance compares with textLength and
         // copies into charIndex to page onward.
         this.visibleChars = UiUtil.drawWrapped(g, this.text, this.x + this.paddingX, this.y + this.paddingY, this.width - (this.paddingX << 1), this.height - (this.paddingY << 1), this.charIndex, this.lineHeight);
      }

   }
}
