/*
 * Runs the game's single frame loop: run advances a state machine once per frame and then forces a
 * synchronous repaint, and paint draws whatever the current state shows. The states go from a
 * sound prompt (5) to a logo sequence (0), then to a tip screen while scenes load (1 and 2), and
 * finally to the running scene (3). Loading is a handshake: run reports its work done through
 * finishLoading, while only paint advances the percentage bar and marks the load complete. Nothing
 * past the sound prompt happens until startThread launches run.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends FullCanvas implements Runnable {
   public GameManager game;
   private TitleMenu titleScene;
   /**
    * Reads the property, item and magic tables during the one-time setup in run.
    */
   private ConfigLoader dataLoader = new ConfigLoader();
   public final MidiPlayer soundPlayer = new MidiPlayer();
   /**
    * Set by startLoading and cleared by finishLoading once the bar is complete; while set, paint
    * draws the loading screen and advances loadProgress.
    */
   private boolean loading = false;
   /**
    * Set by run through finishLoading when its loading work is done; until then paint holds the
    * bar at 96.
    */
   private boolean loadFinished = false;
   /**
    * Set only by paint, when the bar reaches 100; finishLoading can't end a load before this.
    */
   private boolean loadComplete = false;
   /**
    * Percent shown on the loading bar, 0 to 100, so it fits in a byte; paint adds 2 per call.
    */
   private byte loadProgress = 0;
   /**
    * Frames spent on the current logo; run moves to the next logo after 20.
    */
   private byte logoTicks = 0;
   private byte logoIndex = 0;
   private Image[] logoImages = new Image[3];
   /**
    * Holds a logo stream only while the constructor reads it, and is reset to null after each one.
    */
   private InputStream resourceStream = null;
   private Image loadingImageFirst = null;
   private Image loadingImageSecond = null;
   /**
    * Scene that state 3 updates and renders; run calls exit on it before setScene replaces it and
    * enter once the load is complete.
    */
   private static Scene currentScene;
   /**
    * Scene requested by showTipScreen; setScene maps 1 to the title scene and 2 to the game scene.
    */
   private static int currentMode;
   /**
    * Frame-loop state: 5 sound prompt, 0 logos, 1 choose a tip, 2 loading, 3 running scene.
    */
   private static int state = 0;
   /**
    * Equipment-set table filled once from taozhuang.bin: one row per CRLF-ended line, up to 20
    * space-ended fields per row.
    */
   public static String[][] equipmentTable = null;
   private Thread gameThread = null;
   /**
    * Makes the record-store, table and scene setup in run happen on the first load only.
    */
   private boolean setupDone = false;
   /**
    * Tip texts; showTipScreen picks one at random each time a load begins.
    */
   private static String[] tips = new String[]{
    "\u97e9\u968f\u8eab\u5c31\u6709\u4e00\u5957\u521d\u59cb\u88c5\u5907\uff0c\u8bb0\u5f97\u7ed9\u97e9\u88c5\u5907\u54e6\u3002",

    "\u5f53\u67d0\u4eba\u5934\u4e0a\u51fa\u73b0\u6a59\u8272\u95ee\u53f7\u7684\u65f6\u5019\uff0c\u4e0e\u4e4b\u5bf9\u8bdd\u53ef\u4ee5\u63a5\u5230\u4efb\u52a1\u3002",

    "\u798f\u97f3\u53ef\u4ee5\u5f00\u542f\u53ca\u5347\u7ea7\u81ea\u8eab\u6280\u80fd\uff0c\u7cbe\u7075\u8349\u53ef\u4ee5\u5f00\u542f\u53ca\u5347\u7ea7\u7cbe\u7075\u6811\u3002",

    "10\u4e2a\u5b54\u96c0\u77f3\u53ef\u4ee5\u63621\u68f5\u7cbe\u7075\u8349\uff0c10\u4e2a\u6697\u8000\u77f3\u53ef\u4ee5\u63621\u4e2a\u798f\u97f3\u3002",

    "\u6ce8\u610f\u5b54\u96c0\u77f3\u53ca\u6697\u8000\u77f3\u7684\u7b49\u7ea7\uff0c\u4e0d\u540c\u7b49\u7ea7\u7684\u77f3\u5934\u9700\u8981\u627e\u4e0d\u540c\u7684\u5151\u6362\u8005\u3002",

    "\u5750\u9a91\u53ef\u4ee5\u65e0\u89c6\u5730\u5f62\uff0c\u60f3\u53bb\u54ea\u91cc\u53bb\u54ea\u91cc\uff0c\u7545\u901a\u65e0\u963b\u3002",

    "\u4f7f\u7528\u7cbe\u7075\u8349\u5347\u7ea7\u7cbe\u7075\u6811\u53ef\u4ee5\u5927\u5e45\u63d0\u5347\u4e3b\u89d2\u5b9e\u529b\uff0c\u8ba9\u4e3b\u89d2\u8f7b\u677e\u79d2\u6740\u4efb\u4f55\u602a\u7269\u3002",

    "\u5728\u7cbe\u70bc\u7cfb\u7edf\u4e2d\u4f7f\u7528\u8be5\u6b66\u5668\u5bf9\u5e94\u989c\u8272\u7684\u70bc\u5316\u77f3\uff0c\u53ef\u4ee5\u70bc\u5316\u5347\u7ea7\u6b66\u5668\u3002\u70bc\u5316\u6709\u5931\u8d25\u7684\u53ef\u80fd\u6027\uff0c\u5931\u8d25\u540e\u6b66\u5668\u7834\u635f\u6d88\u5931\u3002",

    "\u6b66\u5668\u7cbe\u70bc\u7cfb\u7edf\u53ef\u4ee5\u4f7f\u6b66\u5668\u5347\u7ea7\u3002\u88c5\u5907\u5206\u4e3a\u767d\uff0c\u7eff\uff0c\u84dd\uff0c\u6a59\u56db\u4e2a\u7b49\u7ea7\uff0c\u7b49\u7ea7\u8d8a\u9ad8\u80fd\u529b\u8d8a\u5f3a\u3002",

    "\u4f7f\u7528\u953b\u9020\u77f3\u953b\u9020\u7cbe\u70bc\u6b66\u5668\u53ef\u4ee5\u767e\u5206\u767e\u83b7\u5f97\u6210\u529f\u3002",

    "\u6a59\u8272\u88c5\u5907\u90fd\u662f\u6781\u54c1\u4e2d\u7684\u6781\u54c1\uff0c\u6781\u5176\u73cd\u8d35\u3002",

    "\u767d\u8272\u88c5\u5907\u7cbe\u70bc\u6210\u7eff\u8272\u88c5\u5907\u98ce\u9669\u5c0f\uff0c\u4f46\u662f\u5c5e\u6027\u63d0\u5347\u5c0f\u3002\u8d8a\u5411\u4e0a\u5347\u7ea7\u5c5e\u6027\u8d8a\u4f1a\u5f97\u5230\u8f83\u5927\u5e45\u5ea6\u7684\u63d0\u5347\uff0c\u76f8\u5bf9\u7cbe\u70bc\u7684\u98ce\u9669\u4e5f\u4f1a\u589e\u5927\u3002",

    "\u654c\u4eba\u6389\u843d\u7684\u6b66\u5668\u867d\u7136\u4e5f\u80fd\u7cbe\u70bc\u5347\u7ea7\uff0c\u4f46\u548c\u6c34\u6676\u4e2d\u7684\u795e\u5668\u5b8c\u5168\u4e0d\u662f\u4e00\u4e2a\u6863\u6b21\u3002",

    "\u5347\u7ea7\u6280\u80fd\u4e4b\u540e\uff0c\u4e0d\u8981\u5fd8\u8bb0\u7ed1\u5b9a\u5feb\u6377\u952e\u54e6\u3002",

    "\u6709\u4e00\u4e9b\u5730\u56fe\u662f\u4e0d\u53ef\u4ee5\u5b58\u6863\u7684\uff0c\u6240\u4ee5\u8981\u5c0f\u5fc3\u8c28\u614e\u3002",

    "\u652f\u7ebf\u4efb\u52a1\u53ef\u4ee5\u5f71\u54cd\u6e38\u620f\u7684\u6700\u7ec8\u7ed3\u5c40\u3002",

    "\u5bbd\u5bb9\u7684\u5fc3\u662f\u7f8e\u597d\u5f52\u5bbf\u7684\u524d\u63d0\u6761\u4ef6\u3002",

    "\u5584\u7528\u81ea\u8eab\u6280\u80fd\u53ef\u4ee5\u8fbe\u5230\u4e8b\u534a\u529f\u500d\u7684\u6548\u679c\u3002",

    "\u6280\u80fd\u5bf9\u654c\u4eba\u90fd\u6709\u9644\u52a0\u4f24\u5bb3\u3002",

    "\u6697\u8000\u77f3\u53ea\u4f1a\u5728\u67d0\u4e9b\u573a\u666f\u56fa\u5b9a\u7684\u602a\u7269\u8eab\u4e0a\u6389\u843d\u3002",

    "\u88c5\u5907\u80fd\u5927\u5e45\u63d0\u5347\u97e9\u7684\u9632\u5fa1\u529b\u3002\u88c5\u5907\u5f3a\u529b\u88c5\u5907\u540e\u518d\u4e5f\u4e0d\u7528\u62c5\u5fc3\u4f1a\u88ab\u654c\u4eba\u7a81\u7136\u6253\u6b7b\u4e86\u3002",

    "\u53ea\u6709\u540d\u5b57\u548c\u989c\u8272\u5168\u90e8\u76f8\u540c\uff0c\u624d\u4f1a\u6709\u4e00\u5957\u5b8c\u6574\u88c5\u5907\u7684\u5c5e\u6027\u52a0\u6210\u3002",

    "\u8d2d\u4e70\u77ed\u4ee3\u540e\u8bf7\u53ca\u65f6\u4fdd\u5b58\uff0c\u4ee5\u514d\u9020\u6210\u4e0d\u5fc5\u8981\u7684\u635f\u5931",

    "\u6280\u80fd\u5e76\u975e\u8d8a\u591a\u8d8a\u597d\uff0c\u5b66\u4f1a\u9009\u62e9\u9002\u5408\u81ea\u5df1\u7684\u6280\u80fd\uff0c\u4e5f\u662f\u53d6\u80dc\u4e4b\u9053\u3002",

    "\u654c\u4eba\u5e76\u975e\u90fd\u662f\u64c5\u957f\u8fd1\u8eab\u653b\u51fb\uff0c\u6709\u7684\u654c\u4eba\u4e5f\u4f1a\u4f7f\u7528\u9b54\u6cd5\u3002",

    "\u6740\u6b7b\u654c\u4eba\u9664\u4e86\u53ef\u4ee5\u83b7\u5f97\u7ecf\u9a8c\u503c\u5916\uff0c\u8fd8\u53ef\u83b7\u5f97\u91d1\u94b1\u548c\u5176\u4ed6\u5956\u52b1\u3002",

    "\u5bf9\u4ed8Boss\u603b\u662f\u9700\u8981\u7b56\u7565\u7684\uff0c\u786c\u78b0\u786c\u4e00\u5b9a\u4e0d\u662f\u4ec0\u4e48\u660e\u667a\u4e4b\u4e3e\u3002"
   };
   /**
    * Lines of the chosen tip, wrapped by showTipScreen and drawn by drawTipScreen; null until
    * showTipScreen has run.
    */
   private static String[] tipLines = null;

   /**
    * Starts run on a new thread; later calls do nothing while gameThread is set, so only one loop
    * runs.
    */
   public final void startThread() {
      if (this.gameThread == null) {
         this.gameThread = new Thread(this);
         this.gameThread.start();
      }
   }

   /**
    * Loads the font, the two loading-bar images and up to three logos, then leaves the canvas at
    * the sound prompt.
    */
   public MainCanvas() {
      this.setFullScreenMode(true);

      try {
         // The font is shared, so a second canvas skips the load.
         if (!FontLoader.loaded) {
            FontLoader.loadFont("/engine/systemdata/Font12.dat");
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      if (this.loadingImageFirst == null) {
         try {
            this.loadingImageFirst = Image.createImage("/engine/systemimg/loading1.png");
            this.loadingImageSecond = Image.createImage("/engine/systemimg/loading2.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      // Start at the sound prompt; run moves on to the logos once it is answered.
      state = 5;
      int i = 0;

      while (true) {
         if (i >= this.logoImages.length) {
            return;
         }

         // Reads logo_0 to logo_2; a missing resource gives a null stream and leaves that slot
         // null.
         this.resourceStream = this.getClass().getResourceAsStream("/engine/systemimg/logo_" + i + ".png");

         try {
            // Streams reporting four bytes or fewer are skipped; a null slot ends the logo
            // sequence early in run.
            if (this.resourceStream != null && this.resourceStream.available() > 4) {
               this.logoImages[i] = Image.createImage(this.resourceStream);
               this.resourceStream.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.resourceStream = null;
         ++i;
      }
   }

   /**
    * Keys are only recorded here; run reads them after GameFlags.update at the start of each
    * frame.
    */
   protected final void keyPressed(int keyCode) {
      GameFlags.setKeyDown(keyCode);
   }

   protected final void keyReleased(int keyCode) {
      GameFlags.setKeyUp(keyCode);
   }

   /**
    * Touch input is ignored; the game is driven by keys only.
    */
   protected final void pointerPressed(int x, int y) {
   }

   protected final void pointerReleased(int x, int y) {
   }

   public final void paint(Graphics g) {
      // The curtain is drawn first so the loading screen and the tip text land on top of it.
      if (state == 2) {
         MenuScene.draw(g);
      }

      int barTop = Screen.height - 50;
      if (this.loading) {
         // Bar step per percent, e.g. a 240-pixel-wide screen gives 2 pixels, so a full bar is 200
         // pixels wide.
         int unit = Screen.width / 100;
         if (!this.loadComplete) {
            // Worked case from 0: 48 paints reach 96, where the bar waits until loadFinished; if
            // loadFinished is already set, that same paint jumps to 100 and completes, so a load
            // always shows at least 48 paints.
            this.loadProgress += 2;
            if (this.loadProgress >= 96 && !this.loadFinished) {
               this.loadProgress = 96;
            } else if (this.loadFinished && this.loadProgress >= 96) {
               this.loadProgress = 100;
               this.loadComplete = true;
            }
         }

         g.setClip(0, 0, Screen.width, Screen.height);
         g.setColor(0);
         g.fillRect(0, 0, Screen.width, Screen.height);
         // Left edge centers the full bar: width 176 gives unit 1 and left 38; the filled part is
         // loadProgress times unit wide.
         g.fillRect((Screen.width - unit * 100) / 2, barTop, this.loadProgress * unit, 16);
         g.drawImage(this.loadingImageFirst, Screen.width >> 1, Screen.height - 50, Graphics.HCENTER | Graphics.VCENTER);
         // Crops the second image to the progress share of its width, e.g. 120 pixels at 50% draws
         // the left 60.
         g.drawRegion(this.loadingImageSecond, 0, 0, this.loadingImageSecond.getWidth() * this.loadProgress / 100, this.loadingImageSecond.getHeight(), 0, Screen.width >> 1, Screen.height - 42, Graphics.HCENTER | Graphics.VCENTER);
         int textY = barTop - 22;
         // Outline drawn by offsetting the text one pixel in each direction
         Screen.setColors(65535, 0);
         Screen.drawString(g, "\u8f7d\u5165\u4e2d\uff1a" + this.loadProgress + "%", Screen.width / 2, textY - 1, Graphics.TOP | Graphics.HCENTER);
         Screen.drawString(g, "\u8f7d\u5165\u4e2d\uff1a" + this.loadProgress + "%", Screen.width / 2 + 1, textY, Graphics.TOP | Graphics.HCENTER);
         Screen.drawString(g, "\u8f7d\u5165\u4e2d\uff1a" + this.loadProgress + "%", Screen.width / 2, textY + 1, Graphics.TOP | Graphics.HCENTER);
         Screen.drawString(g, "\u8f7d\u5165\u4e2d\uff1a" + this.loadProgress + "%", Screen.width / 2 - 1, textY, Graphics.TOP | Graphics.HCENTER);
         Screen.setColors(16773515, -1);
         Screen.drawString(g, "\u8f7d\u5165\u4e2d\uff1a" + this.loadProgress + "%", Screen.width / 2, textY, Graphics.TOP | Graphics.HCENTER);
      }

      switch(state) {
      case 0:
         g.setClip(0, 0, Screen.width, Screen.height);
         g.setColor(16777215);
         g.fillRect(0, 0, Screen.width, Screen.height);
         // run may have stepped logoIndex past the last logo before it leaves state 0
         if (this.logoIndex < this.logoImages.length) {
            // A slot that failed to load leaves only the white background.
            if (this.logoImages[this.logoIndex] != null) {
               g.drawImage(this.logoImages[this.logoIndex], Screen.width >> 1, Screen.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
            }
         }
         break;
      // Shown for one frame only, since run's state 1 calls showTipScreen at once.
      case 1:
         g.setClip(0, 0, Screen.width, Screen.height);
         break;
      case 2:
         // The title and tip lines are only drawn while loading behind the closed curtain (phase 1).
         if (MenuScene.phase == 1 && this.loading) {
            drawTipScreen(g, Screen.width >> 1, 60);
         }
         break;
      // The message box is painted after the scene so it sits on top.
      case 3:
         g.setColor(255, 255, 255);
         g.fillRect(0, 0, Screen.width, Screen.height);
         g.setFont(Screen.font);
         currentScene.render(g);
         MessageBox.paint(g);
         break;
      case 5:
         g.setColor(0);
         g.fillRect(0, 0, Screen.width, Screen.height);
         Screen.setColors(16776960, -1);
         Screen.drawString(g, "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", Screen.width >> 1, (Screen.height >> 1) - 20, Graphics.TOP | Graphics.HCENTER);
         // Labels sit in the bottom corners over the soft keys that run checks in state 5.
         Screen.drawString(g, "\u662f", 0, Screen.height - 12 - 2, 0);
         Screen.drawString(g, "\u5426", Screen.width - 12, Screen.height - 12 - 2, 0);
      }
   }

   /**
    * Returns true only when a load begins, so run exits and swaps scenes once per load even though
    * it calls this every frame; resets the bar to 0.
    */
   private boolean startLoading() {
      if (loading) {
         return false;
      } else {
         this.loadProgress = 0;
         loading = true;
         this.loadFinished = false;
         this.loadComplete = false;
         return true;
      }
   }

   /**
    * Records that run's work is done; returns true only after paint has taken the bar to 100, and
    * then clears loading so the next load can start.
    */
   private boolean finishLoading() {
      this.loadFinished = true;
      if (!this.loadComplete) {
         return false;
      } else {
         loading = false;
         return true;
      }
   }

   /**
    * Any mode other than 1 or 2 leaves currentScene unchanged.
    */
   private void setScene(int mode) {
      switch(mode) {
      case 1:
         currentScene = this.titleScene;
         break;
      case 2:
         currentScene = this.game;
         break;
      default:
         break;
      }

   }

   /**
    * Queues a scene change: records the target mode, puts the loop into the loading state and
    * picks a tip for the loading screen.
    */
   public static void showTipScreen(int mode) {
      // The value is cut to a byte first, so e.g. 300 becomes 44, which setScene ignores.
      currentMode = (byte)mode;
      state = 2;
      int tipIndex = Screen.randomInt(0, tips.length - 1);
      // Wraps to the screen width less 24 pixels, leaving a margin on each side.
      tipLines = Screen.wrapText(tips[tipIndex], Screen.width - 24, 0);
   }

   /**
    * On hiding, music stops and the key state is cleared so no key stays held down.
    */
   public final void hideNotify() {
      try {
         this.soundPlayer.stop();
      } catch (MediaException e) {
         e.printStackTrace();
      }

      GameFlags.clear();
   }

   public final void showNotify() {
      // Applies only while a scene runs with no unfinished event, no visible dialog, game mode
      // other than 30 and message-box type other than 11; it then sets the game and background
      // modes shown here.
      if (state == 3 && !EventManager.hasUnfinishedEvent() && !EventManager.INSTANCE.dialogManager.visible && GameManager.getMode() != 30 && MessageBox.getType() != 11) {
         GameManager.setMode((byte)7);
         this.game.currentMode = 4;
         GameManager.background.setAction(6, 0);
      }

      // Music resumes with the last track and loop count unless sound was turned off at the
      // prompt.
      if (!this.soundPlayer.muted) {
         this.soundPlayer.play(this.soundPlayer.track, this.soundPlayer.loops);
      }

      GameFlags.clear();
   }

   /**
    * Frame loop: updates keys, advances the state machine, paints and paces frames; an exception
    * ends the loop and the thread.
    */
   public final void run() {
      try {
         while(this.gameThread == Thread.currentThread()) {
            long frameStart = System.currentTimeMillis();
            // Refreshes key state once per frame before any state reads it.
            GameFlags.update();
            switch(state) {
            case 0:
               // 20 frames are at least 1.34 s at the 67 ms minimum frame.
               if (++this.logoTicks >= 20) {
                  ++this.logoIndex;
                  this.logoTicks = 0;
                  // E.g. with logos 0 and 1 loaded and 2 missing, the sequence ends after 40
                  // frames; the images are dropped before moving on.
                  if (this.logoIndex >= this.logoImages.length || this.logoImages[this.logoIndex] == null) {
                     int i = 0;

                     while(true) {
                        if (i >= this.logoImages.length) {
                           state = 1;
                           break;
                        }

                        this.logoImages[i] = null;
                        ++i;
                     }
                  }
               }
               break;
            case 1:
               // Requests the title scene, which moves the loop to state 2.
               showTipScreen(1);
               break;
            case 2:
               // A map change inside the game: the curtain closes first, and the scene is swapped
               // once it no longer moves.
               if (currentMode == 2 && currentScene != this.titleScene) {
                  switch(MenuScene.phase) {
                  case 0:
                     MenuScene.open(0, true);
                     MenuScene.phase = 1;
                     break;
                  case 1:
                     if (!MenuScene.isRunning()) {
                        // True only on the first frame of this load, so the old scene exits and
                        // the new one is set once.
                        if (this.startLoading()) {
                           if (currentScene != null) {
                              currentScene.exit();
                           }

                           this.setScene(currentMode);
                        }

                        // Once loaded, the new scene is entered and the curtain opens again in the
                        // style it closed with.
                        if (this.finishLoading()) {
                           currentScene.enter();
                           // Reopens the curtain with the style mapped from the one it closed
                           // with.
                           MenuScene.open(MenuScene.openingStyle(MenuScene.closedStyle), false);
                           state = 3;
                           break;
                        }
                     }
                  }
               } else {
                  // Handles the first load and any change that doesn't go through the curtain,
                  // such as to the title scene.
                  if (this.startLoading()) {
                     if (!this.setupDone) {
                        this.setupDone = true;

                        try {
                           RecordStore saveStore;
                           // Makes sure the save store has records: if it has fewer than 3, three
                           // empty ones are added, so a store with 1 ends with 4.
                           if ((saveStore = RecordStore.openRecordStore("record", true)).getNumRecords() < 3) {
                              saveStore.addRecord(null, 0, 0);
                              saveStore.addRecord(null, 0, 0);
                              saveStore.addRecord(null, 0, 0);
                           }

                           saveStore.closeRecordStore();
                           RecordStore mapStore;
                           // With fewer than 100 records, 100 empty ones are added; a new store
                           // gets ids 1 to 100.
                           if ((mapStore = RecordStore.openRecordStore("maprecord", true)).getNumRecords() < 100) {
                              for(int i = 1; i <= 100; ++i) {
                                 mapStore.addRecord(null, 0, 0);
                              }
                           }

                           mapStore.closeRecordStore();
                        } catch (Exception e) {
                           e.printStackTrace();
                        }

                        String path = "/engine/systemdata/taozhuang.bin";

                        try {
                           InputStream in;
                           if ((in = this.getClass().getResourceAsStream(path)) == null) {
                              System.out.println(path + "\u6587\u4ef6\u7f3a\u5931");
                           }

                           // The table is taken from a single read into 2048 bytes; bytes not
                           // filled stay zero, and a zero byte ends both passes.
                           byte[] data = new byte[2048];

                           // Equipment-set table: rows end with CRLF, fields end with a space; a UTF-8 BOM is skipped
                           try {
                              in.read(data);
                              in.close();
                              StringBuffer field = new StringBuffer();
                              int rowCount = 1;

                              // First pass sizes the table: rows are one more than the CRLF pairs
                              // before the first zero byte.
                              for(int i = 0; i < data.length && data[i] != 0; ++i) {
                                 if (data[i] == 13 && data[i + 1] == 10) {
                                    ++rowCount;
                                    ++i;
                                 }
                              }

                              equipmentTable = new String[rowCount][20];
                              int row = 0;
                              int column = 0;

                              for(int i = 0; i < data.length; ++i) {
                                 // The bytes -17, -69, -65 form the UTF-8 byte-order mark and are
                                 // skipped as a group.
                                 if (data[i] != -17 || data[i + 1] != -69 || data[i + 2] != -65) {
                                    if (data[i] == 0) {
                                       break;
                                    }

                                    // Worked case: "A B \r\nC D " gives two rows, {"A","B"} and
                                    // {"C","D"}.
                                    if (data[i] == 13 && data[i + 1] == 10) {
                                       ++row;
                                       column = 0;
                                       ++i;
                                    } else if (data[i] == 32) {
                                       equipmentTable[row][column] = field.toString();
                                       field.delete(0, field.length());
                                       ++column;
                                    } else {
                                       // Each byte becomes one char on its own; a negative byte
                                       // such as -17 becomes char 0xFFEF.
                                       field.append((char)data[i]);
                                    }
                                 } else {
                                    i += 2;
                                 }
                              }
                           } catch (Exception e) {
                              System.err.println("readUTF Error:" + e);
                           } finally {
                              in.close();
                           }
                        } catch (Exception e) {
                           System.err.println("help:" + e);
                        }

                        // Events, tasks and the engine back-reference are set before the scenes
                        // are built; both scenes must exist before setScene runs below on this
                        // same frame.
                        EventManager.loadEvents();
                        EventManager.loadTasks();
                        EventManager.gameEngine = this;
                        this.game = new GameManager();
                        this.titleScene = new TitleMenu();
                        this.dataLoader.loadProperties("/engine/systemdata/property.bin");
                        this.dataLoader.loadItems("/engine/systemdata/item.bin");
                        this.dataLoader.loadMagic("/engine/systemdata/magic.bin");
                        Screen.init();
                     }

                     if (currentScene != null) {
                        currentScene.exit();
                     }

                     this.setScene(currentMode);
                  }

                  // Repeated each frame until paint has completed the bar; then the scene is
                  // entered and play starts.
                  if (this.finishLoading()) {
                     currentScene.enter();
                     state = 3;
                  }
               }
               break;
            case 3:
               // A purchase prompt takes the keys and holds the scene until it closes.
               if (MessageBox.update()) {
                  break;
               }

               // Scene logic is held while an event runs or a dialog is shown, but tick still runs
               // every frame.
               if (!EventManager.hasUnfinishedEvent() && !EventManager.INSTANCE.dialogManager.visible) {
                  currentScene.update();
               }

               currentScene.tick(0L);
               break;
            case 5:
               // Sound prompt: left soft key turns sound on, right soft key mutes
               if (GameFlags.isPressed(GameFlags.confirm)) {
                  this.soundPlayer.muted = false;
                  state = 0;
               } else if (GameFlags.isPressed(GameFlags.cancel)) {
                  this.soundPlayer.muted = true;
                  state = 0;
               }
            }

            // serviceRepaints waits for paint, so the bar moves once per frame and run sees its
            // progress on the next frame.
            this.repaint();
            this.serviceRepaints();
            // Keep each frame at least 67 ms long
            long elapsed = System.currentTimeMillis() - frameStart;
            if (67L > elapsed) {
               Thread.sleep(67L - elapsed);
            }
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Draws a fixed heading at y 60 and the wrapped tip lines below it, 12 pixels apart from y 80,
    * so the third line sits at y 104.
    */
   private static void drawTipScreen(Graphics g, int x, int y) {
      Screen.setColors(16761805, -1);
      Screen.drawString(g, "nova217 BT", x, 60, Graphics.TOP | Graphics.HCENTER);
      Screen.setColors(6144973, -1);

      for(int i = 0; i < tipLines.length; ++i) {
         Screen.drawString(g, tipLines[i], x, 80 + i * 12, Graphics.TOP | Graphics.HCENTER);
      }

   }
}
