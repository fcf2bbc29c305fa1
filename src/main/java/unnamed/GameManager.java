/*
 * Runs the in-game screens as a Scene: tick steps events and animations, update turns key and
 * touch input into screen changes, and render paints whatever the current mode shows, then the
 * notices and dialog layer. The static mode byte picks the screen, while currentMode, animFrame,
 * hitCounter, bonusCounter and the per-screen state bytes hold cursors whose meaning changes from
 * mode to mode, so update and render must read them the same way. Layout comes from the background
 * SpritePlayer: findFrameByTag looks up tagged rectangles relative to offsetX and offsetY, and
 * most setMode calls are paired with a background action so the tags the new screen needs exist.
 * enter loads a level and applies stored switch states, exit writes them back to the level's
 * record, and saveGame and loadGame copy the whole game into and out of a save slot, with loadGame
 * setting loadedFromSave so the next enter uses the saved position.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

/**
 * 场景管理器
 * <p>
 * Runs the in-game screen: the per-frame update by mode, the minimap, the gauges, inventory
 * filtering, and storage in the RMS stores "record" (save slots) and "maprecord" (one record per
 * level). mode is static, so getMode and setMode affect every instance.
 * <p>
 * Menu scene: update reads input and moves between modes 0..21 through setMode, usually paired
 * with a background.setAction for the new screen.
 */
public final class GameManager implements Scene {
    // Active magic ids shown in the magic menu.
    /**
     * Entries are ids for ConfigLoader.getSkillStats. A null lookup leaves that slot blank on
     * screen.
     */
    private short[] activeSlots;
    // Passive magic ids shown in the passive magic menu.
    /**
     * Entries are ids for ConfigLoader.getPassiveStats, indexed by animFrame - 1 when one is selected.
     */
    private short[] passiveSlots;

    // --- State machine and global flags ---
    // Package-visible: event 711 in EventManager writes it directly.
    static byte mode = 0;
    // Item ids listed by filterByCategory for the current menu.
    private Vector items = new Vector();
    /**
     * Both arrays hold 40 entries, and resetGame fills them with -1 for empty.
     */
    public static short[] itemSlots = new short[40];
    public static short[] equipSlots = new short[40];
    public static SpritePlayer background = null;
    private AboutScreen activeDialog = null;

    // --- Runtime state fields ---
    private Mover player;
    // Screen regions for the five main buttons.
    // Rectangles are {x, y, width, height}. Entries 0 and 2 are 15x15 squares in the bottom
    // corners; entries 3 and 4 serve as confirm and cancel in most modes.
    private static final int[][] buttonRects = {{0, Screen.height - 15, 15, 15}, {163, 300, 18, 18},
            {Screen.width - 15, Screen.height - 15, 15, 15}, {28, 244, 38, 19}, {174, 244, 38, 19}};
    /**
     * Item id that was in the chosen equipment slot when confirm was pressed in mode 2; mode 3
     * compares it with the newly equipped id and runs the set check only when they differ.
     */
    private int previousEquipId= 0;
    /**
     * Screen shown in mode 18; update forwards input to its updateScroll, and enter points its map
     * action and currentArea at the loaded level's map index.
     */
    private GameScreen worldMap= new GameScreen();
    /**
     * One gauge height in pixels per hero shortcut; resetGauge sets an entry to 17 and drawGauge
     * shrinks it on every paint while that shortcut's cooldown is positive.
     */
    private static short[] gaugeHeights = {0, 0, 0, 0, 0, 0};
    /**
     * Counter that cycles 0..18 for the blinking minimap marker of type 100 sprites; every such
     * sprite on the map advances the same counter.
     */
    private int blinkFrame;
    /**
     * Digit strip used for most numbers on the menu screens; callers take its width over 11 as the
     * width of one cell.
     */
    private Image frameImage;
    /**
     * Digits used in the comparison screen when equipping the selected item would raise a stat
     * above its current value, and passed to every option menu.
     */
    private Image redNumberImage;
    /**
     * Digits used in the comparison screen when the selected item changes a stat but the new total
     * is not above the current value.
     */
    private Image bonusNumberImage;
    /**
     * Digit strip for the main screen gauges, item counts and shortcut labels; one cell is its
     * width over 11.
     */
    private Image buttonImage;
    /**
     * Tab bar strip of seven frames side by side; each screen clips to one frame width and shifts
     * the image left to show its own frame.
     */
    private Image altImage;
    /**
     * Selection marker drawn centred on the chosen tag or grid cell.
     */
    private Image flagImage;
    private Image glowImage;
    /**
     * Marker for the chosen category or forge cell, drawn from its top-left corner.
     */
    private Image cornerImage;
    private Image slotCursorImage;
    private Image taskCursorImage;
    private Image taskListMarkerImage;
    private Image optionCursorImage;
    /**
     * The three bar images are drawn whole and clipped to the filled width, so the clip alone sets
     * how much of each bar shows.
     */
    private Image hpBarImage;
    private Image mpBarImage;
    private Image expBarImage;
    /**
     * Strip of shortcut icons; render picks frame t by shifting it left, using cursorImage height
     * as the cell size.
     */
    private Image skillIconImage;
    private Image popupFrameImage;
    private Image optionMarkerImage;
    private Image shortcutImage;
    private Image shortcutImage2;
    private Image arrowImage;
    /**
     * Item frame strip: cell size is its height, the frame index is field 0 of the item's stats,
     * and frame 30 is the icon shown for a completed set.
     */
    private Image cursorImage;
    /**
     * Status icons stacked in 11 equal rows; the main screen shows one row per active effect.
     */
    private Image statusIconImage;
    /**
     * Sub-state of the shop grid in mode 9: 0 tab bar, 1 stock grid, 2 buy prompt.
     */
    private byte itemShopState = 0;
    /**
     * Sub-state of mode 14: 0 the grid, 1 the buy prompt.
     */
    private byte equipShopState = 0;
    /**
     * Sub-state of the sell grid in mode 11: 0 browsing, 1 the sell prompt.
     */
    private byte sellState = 0;
    private byte magicState = 0;
    private byte passiveState = 0;
    private byte taskDepth = 0;
    private byte forgeState = 0;
    /**
     * General cursor whose meaning depends on the mode: a character cell, a list kind, a forge
     * cell, a menu entry, a save slot, a shop cell or an item category; screens reset it to 0 on
     * most exits.
     */
    public byte currentMode = 0;
    /**
     * Cursor inside a grid or list, and in modes 12 and 13 the background tag of the chosen cell,
     * so slot indexes are derived from it by subtracting 12 or 1.
     */
    private byte animFrame = 0;
    /**
     * Count of hidden rows in the 7-column equipment list and first visible entry in the task
     * list; in the sell, magic and passive menus it is the highlighted option.
     */
    private byte hitCounter = 0;
    /**
     * Count of hidden rows in the 5-column grids of modes 5, 10 and 11, and the highlighted
     * shortcut in the magic shortcut picker.
     */
    private byte bonusCounter = 0;
    /**
     * Main screen input and the whole HUD need this to be 1; resetGame sets it back to 1.
     */
    public static int uiSwitch = 1;
    public static int combatSwitch = 1;
    /**
     * Row of MainCanvas.equipmentTable whose length bounds the name list of mode 15; resetGame
     * sets it to 0.
     */
    public static int currentCategory = 0;
    /**
     * True while the cursor is inside a screen's cells rather than on its tab bar; cancel clears
     * it before it leaves the screen.
     */
    private boolean focusInside = false;
    /**
     * Set by the quit entry of mode 7 and by any input on the game over screen; exit then runs
     * resetGame and clears it.
     */
    public static boolean exitRequested = false;
    /**
     * Set by loadGame; the next enter uses savedHeroX and savedHeroY, skips reading the level
     * record and clears the flag.
     */
    private boolean loadedFromSave = false;
    private int levelUpSeconds = 2;       // how long the level-up screen stays, in units of 15 paints (about a second)

    // Paints of the level-up screen, compared with 15 * levelUpSeconds to return to the main screen.
    private int levelUpFrames = 0;
    /**
     * Screen centre; every rectangle found by findFrameByTag is an offset from offsetX and
     * offsetY.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * Vertical scroll of the description text in pixels; arrow keys set it to -20 so the new text
     * starts 20 pixels low and pauses before scrolling.
     */
    private int frameCounter = 0;
    /**
     * Level id read from open.op at construction; resetGame copies it back into Config.levelId.
     */
    private String defaultLevelId = null;
    /**
     * Level entered last; exit writes that level's switch states to the maprecord entry with this
     * number.
     */
    private String currentLevelId = null;
    /**
     * Three item ids chosen in the forge, -1 when empty: 0 the item to forge, 1 the matching
     * stone, 2 the optional pick that guarantees success.
     */
    private int[] forgePicks = null;
    /**
     * Hero preview shown on the character and equipment screens; enter loads it the first time and
     * tick advances it in modes 1 and 2.
     */
    private SpritePlayer heroAnimation;
    /**
     * Mode 8 refuses to save while this is false; enter sets it to true for every level.
     */
    public static boolean saveAllowed = true;
    /**
     * The three buffer animations are advanced by tick only in mode 0.
     */
    public static SpritePlayer buffer3Animation;
    public static SpritePlayer buffer2Animation;
    public static SpritePlayer buffer1Animation;
    /**
     * Drawn beside the counts of items 153 and 154 on the main screen, and advanced there once per
     * paint.
     */
    private SpritePlayer fuyinAnimation;
    private SpritePlayer jinglingAnimation;
    /**
     * Hero position applied by enter right after a save has been loaded.
     */
    public static int savedHeroX = 0;
    public static int savedHeroY = 0;

   static {
      // Repeats the field initializers for these statics; the constructor then fills both slot
      // tables with -1.
      itemSlots = new short[40];
      equipSlots = new short[40];
      background = null;
      uiSwitch = 1;
      exitRequested = false;
      saveAllowed = true;
   }

    /**
     * Builds the shared animations, reads the starting level id, loads the UI images and sets
     * default slot tables. itemSlots, equipSlots, background and the buffer animations are static,
     * so constructing another instance clears the slot tables and replaces the animations for
     * every holder.
     */
    public GameManager() {
        // buffer3Animation, buffer2Animation, buffer1Animation and background are static. Each new
        // instance replaces the ones loaded by any earlier instance.
        buffer3Animation = SpritePlayer.loadPlayer("buffer3.ani", (byte) 0);
        buffer3Animation.setAction(0, 0);

        buffer2Animation = SpritePlayer.loadPlayer("buffer2.ani", (byte) 0);
        buffer2Animation.setAction(0, 0);

        buffer1Animation = SpritePlayer.loadPlayer("buffer1.ani", (byte) 0);
        buffer1Animation.setAction(0, 0);

        this.fuyinAnimation = SpritePlayer.loadPlayer("fuyin.ani", (byte) 1);
        this.fuyinAnimation.setAction(0, 0);

        this.jinglingAnimation = SpritePlayer.loadPlayer("jinglingcao.ani", (byte) 1);
        this.jinglingAnimation.setAction(0, 0);
        // A fresh world is created before the level id is read; enter later loads the map into it
        // by Config.levelId.
        Config.world = new Config();
        // the starting level id is stored in open.op
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/engine/mapGameData/open.op"));
        try {
            // The chained assignment sets both defaultLevelId and Config.levelId from one
            // readUTF. If the read throws, both stay null and the stream is left open.
            this.defaultLevelId =Config.levelId = in.readUTF();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        PlayerData.initialize();
        // Action 11 is the main screen layout; every return to mode 0 sets it again, because
        // findFrameByTag only sees the tags of the current action.
        background = SpritePlayer.loadPlayer("caidan.ani", (byte) 1);
        background.setAction(11, 0);
        // shared images are taken from the cache when present, otherwise loaded and cached
        try {
            if (Config.imageCache.get("number_yellow" + ".png") == null) {
                this.frameImage = Image.createImage("/engine/systemimg/number_yellow.png");
                Config.imageCache.put(("number_yellow" + ".png"), this.frameImage);
            } else {
                this.frameImage = (Image) Config.imageCache.get(("number_yellow" + ".png"));
            }
            if (Config.imageCache.get("number_red" + ".png") == null) {
                this.redNumberImage = Image.createImage("/engine/systemimg/number_red.png");
                Config.imageCache.put(("number_red" + ".png"), this.redNumberImage);
            } else {
                this.redNumberImage = (Image) Config.imageCache.get(("number_red" + ".png"));
            }
            if (Config.imageCache.get("number_blue" + ".png") == null) {
                this.bonusNumberImage = Image.createImage("/engine/systemimg/number_blue.png");
                Config.imageCache.put(("number_blue" + ".png"), this.bonusNumberImage);
            } else {
                this.bonusNumberImage = (Image) Config.imageCache.get(("number_blue" + ".png"));
            }
            if (Config.imageCache.get("item_icon" + ".png") == null) {
                this.cursorImage = Image.createImage("/engine/systemimg/item_icon.png");
                Config.imageCache.put(("item_icon" + ".png"), this.cursorImage);
            } else {
                this.cursorImage = (Image) Config.imageCache.get(("item_icon" + ".png"));
            }

            // These ui images are loaded from resources on every construction and are not put into
            // Config.imageCache.
            this.buttonImage = Image.createImage("/engine/systemimg/ui/09.png");
            this.altImage = Image.createImage("/engine/systemimg/ui/01.png");
            this.flagImage = Image.createImage("/engine/systemimg/ui/02.png");
            this.cornerImage = Image.createImage("/engine/systemimg/ui/15.png");
            this.slotCursorImage = Image.createImage("/engine/systemimg/ui/18.png");
            this.taskListMarkerImage = Image.createImage("/engine/systemimg/ui/05.png");
            this.taskCursorImage = Image.createImage("/engine/systemimg/ui/14.png");
            this.optionCursorImage = Image.createImage("/engine/systemimg/ui/19.png");
            this.hpBarImage = Image.createImage("/engine/systemimg/ui/06.png");
            this.mpBarImage = Image.createImage("/engine/systemimg/ui/07.png");
            this.expBarImage = Image.createImage("/engine/systemimg/ui/08.png");
            // Taken from the cache when present, otherwise loaded like the shared images above.
            this.skillIconImage = (Image) Config.imageCache.get(("jineng" + ".png"));
            if (this.skillIconImage == null) {
                // A freshly loaded jineng image is kept only in this field; nothing is stored in
                // Config.imageCache here.
                this.skillIconImage = Image.createImage("/engine/systemimg/jineng.png");
            }
            this.popupFrameImage = Image.createImage("/engine/systemimg/bianjiao.png");
            this.optionMarkerImage = Image.createImage("/engine/systemimg/wenzi.png");
            this.glowImage = Image.createImage("/engine/systemimg/ui/17.png");
            this.shortcutImage = Image.createImage("/engine/systemimg/ui/11.png");
            this.shortcutImage2 = Image.createImage("/engine/systemimg/ui/12.png");

            this.arrowImage = Image.createImage("/engine/systemimg/ui/jiantou.png");
            this.statusIconImage = Image.createImage("/engine/systemimg/fashuxiaoguotubiao.png");


        }catch (Exception e) {
            e.printStackTrace();
        }
        // Both shop tables start with -1 in every one of their 40 entries, which render and update
        // treat as an empty slot.
        for (int i = 0; i < GameManager.itemSlots.length; ++i) {
            GameManager.itemSlots[i] = -1;
        }
        for (int i = 0; i < GameManager.equipSlots.length; ++i) {
            GameManager.equipSlots[i] = -1;
        }
        // Default slot ids are 1..11 for active magic and 1..7 for passive magic; the fields have
        // no initializer, so both branches run in the constructor, and resetGame restores the same
        // values.
        if (this.activeSlots == null) {
            this.activeSlots = new short[11];
            for (int j = 0; j < this.activeSlots.length; ++j) {
                this.activeSlots[j] = (short)(j + 1);
            }
        }
        if (this.passiveSlots == null) {
            this.passiveSlots = new short[7];
            for (int j = 0; j < this.passiveSlots.length; ++j) {
                this.passiveSlots[j] = (short)(j + 1);
            }
        }
        if (this.forgePicks == null) {
            // All three picks start at -1.
            this.forgePicks = new int[3];
            for (int j = 0; j < this.forgePicks.length; ++j) {
                this.forgePicks[j] = -1;
            }
        }
        // Centre of the screen; all layout tags are offsets from this point.
        GameManager.offsetX = Screen.width / 2;
        GameManager.offsetY = Screen.height / 2;
    }

   // Handles key and touch input for the current menu mode.
   public final void update() {
      // break dispatch leaves the whole mode switch from inside a nested switch; nothing follows
      // the outer switch in this method, so it acts like return.
      dispatch:
      switch(getMode()) {
      case 0:
         // Every action on the main screen needs uiSwitch to be 1.
         if (GameFlags.isPressed(GameFlags.cancel) || GameFlags.isTouched(buttonRects[2])) {
            if (uiSwitch == 1) {
               // Cancel or the bottom-right square opens the character screen in mode 1, whose
               // layout is background action 0.
               setMode((byte) 1);
               background.setAction(0, 0);
               return;
            }
         }

         // Confirm or the bottom-left square opens the system menu in mode 7 with its cursor
         // preset on entry 4.
         if (GameFlags.isPressed(GameFlags.confirm) || GameFlags.isTouched(buttonRects[0])) {
            if (uiSwitch == 1) {
               setMode((byte) 7);
               currentMode = 4;
               background.setAction(6, 0);
               return;
            }
         }

         // Goes on only when fire is not pressed and # or buttonRects[1] is.
         if (GameFlags.isPressed(GameFlags.select) || !GameFlags.isPressed(GameFlags.POUND) && !GameFlags.isTouched(buttonRects[1])) {
            return;
         }

         // # or buttonRects[1] opens the world map in mode 18, where worldMap.updateScroll handles
         // input.
         if (uiSwitch == 1) {
            setMode((byte) 18);
            return;
         }
         break;
      // Character screen. currentMode names a cell in a 2 by 2 block, 0 top left, 1 top right, 2
      // bottom left, 3 bottom right, as the arrow handling below shows; render marks the cell at
      // tag 14 + currentMode.
      case 1:
         // Cancel first brings focus back to the tab bar and resets the cell cursor; only a cancel
         // without focus leaves for the main screen.
         if (GameFlags.isPressed(GameFlags.cancel) || GameFlags.isTouched(buttonRects[4])) {
            if (focusInside) {
               currentMode = 0;
               animFrame = 0;
               focusInside = false;
               return;
            }

            background.setAction(11, 0);
            setMode((byte) 0);
         } else if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3]) || currentMode == 3) {
            // This branch runs when no confirm came, or when the cursor is on cell 3. Cell 3 never
            // opens an equipment list; confirm there opens the set bonus screen of mode 16, and
            // only while equipped[3] holds a set id.
            if ((GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(buttonRects[3])) && currentMode == 3 && player.equipped[3] != -1) {
               setMode((byte) 16);
               background.setAction(16, 0);
            }
         } else {
            // The first confirm moves focus into the cells. A second one opens the equipment list
            // in mode 2 for the focused cell, filtered to category currentMode, so cells 0 to 2
            // show categories 0 to 2.
            if (!focusInside) {
               focusInside = true;
               return;
            }

            setMode((byte) 2);
            background.setAction(1, 0);
            filterByCategory(currentMode);
         }

         // With focus inside, arrows move around the 2 by 2 block; without focus, left and right
         // switch to the neighbouring tabs.
         if (focusInside) {
            switch(currentMode) {
            case 0:
               if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
                  currentMode = 1;
               } else if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt)) {
                  currentMode = 2;
               }
               break;
            case 1:
               if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
                  currentMode = 0;
               } else if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt)) {
                  currentMode = 3;
               }
               break;
            case 2:
               if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                  currentMode = 0;
               } else if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
                  currentMode = 3;
               }
               break;
            case 3:
               if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                  currentMode = 1;
               } else if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
                  currentMode = 2;
               }
            }
         } else {
            // Left opens the item shop in mode 9 and right the category screen in mode 10; each
            // resets its own sub-state first.
            if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
               itemShopState = 0;
               setMode((byte) 9);
               background.setAction(8, 0);
               return;
            }

            if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
               sellState = 0;
               setMode((byte) 10);
               filterByCategory(0);
               background.setAction(9, 0);
               return;
            }
         }
         break;
      // Equipment list. Seven columns and two visible rows: animFrame is 0..13 in the view and
      // hitCounter counts rows scrolled past, so the entry is items[animFrame + hitCounter * 7];
      // animFrame 9 with hitCounter 2 is entry 23.
      case 2:
         // Cancel returns to the character screen and clears both list cursors.
         if (GameFlags.isPressed(GameFlags.cancel) || GameFlags.isTouched(buttonRects[4])) {
            background.setAction(0, 0);
            setMode((byte) 1);
            animFrame = 0;
            hitCounter = 0;
            return;
         }

         if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(buttonRects[3])) {
            // The piece worn now is recorded before anything changes, so mode 3 can tell whether
            // equipping replaced it with a different id.
            previousEquipId = player.equipped[currentMode];
            // A position that holds an item opens the comparison screen in mode 3; a position past
            // the end of items is treated as the empty slot below.
            if (animFrame + hitCounter * 7 < items.size()) {
               background.setAction(2, 0);
               setMode((byte) 3);
               return;
            }

            // Empty slot chosen: take off the current item and drop any set bonus.
            if (player.equipped[currentMode] != -1) {
               // The worn piece goes back into the inventory, items is refilled, and
               // applyEquipment gets the negated id to take its stats off before the slot becomes
               // -1.
               player.changeItemCount(player.equipped[currentMode], 1, true);
               filterByCategory(currentMode);
               player.applyEquipment(-player.equipped[currentMode]);
               player.equipped[currentMode] = -1;
               // equipped[3] holds a set id, not an item id. It indexes MainCanvas.equipmentTable,
               // whose ten string columns are parsed and subtracted from stats 0..9, so removing
               // any piece removes the whole set bonus.
               if (player.equipped[3] != -1) {
                  player.changeStat(false, true, 0, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][0]));
                  player.changeStat(false, true, 1, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][1]));
                  player.changeStat(false, true, 2, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][2]));
                  player.changeStat(false, true, 3, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][3]));
                  player.changeStat(false, true, 4, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][4]));
                  player.changeStat(false, true, 5, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][5]));
                  player.changeStat(false, true, 6, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][6]));
                  player.changeStat(false, true, 7, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][7]));
                  player.changeStat(false, true, 8, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][8]));
                  player.changeStat(false, true, 9, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][9]));
                  player.equipped[3] = -1;
                  return;
               }
            }
         } else {
            // Up moves within the two visible rows and scrolls only from the top row. Every arrow
            // sets frameCounter to -20 so the description of the new selection restarts its scroll
            // after a short pause.
            if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
               if (animFrame > 6) {
                  animFrame = (byte)(animFrame - 7);
               } else if (hitCounter > 0) {
                  --hitCounter;
               }

               frameCounter = -20;
               return;
            }

            // Down moves to the second row, then scrolls one row at a time up to hitCounter 10;
            // positions past the list stay reachable and act as the empty slot on confirm.
            if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt)) {
               if (animFrame < 7) {
                  animFrame = (byte)(animFrame + 7);
               } else if (hitCounter < 10) {
                  ++hitCounter;
               }

               frameCounter = -20;
               return;
            }

            // Left and right move within the 14 visible cells, clamped at 0 and 13, and step
            // across the row break.
            if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
               if (animFrame > 0) {
                  --animFrame;
               }

               frameCounter = -20;
               return;
            }

            if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
               if (animFrame < 13) {
                  ++animFrame;
               }

               frameCounter = -20;
               return;
            }
         }
         break;
      // Comparison screen for the entry at animFrame + hitCounter * 7: confirm equips it, cancel
      // goes back to the list.
      case 3:
         if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
            if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
               break;
            }

            // Field 17 of the item's stats is compared with stat 12, the value the HUD shows as
            // the level; when stat 12 is lower the item is refused with message -26 and nothing
            // changes.
            if (player.getStat(12, false) < ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[17]) {
               Game.messages.insertElementAt(Messages.get(-26), 0);
               return;
            }

            // Any piece already in the slot returns to the inventory before the new one is
            // applied.
            if (player.equipped[currentMode] != -1) {
               player.changeItemCount(player.equipped[currentMode], 1, true);
            }

            // The new piece's stats are applied, then its count drops by one and the list for this
            // slot is rebuilt before returning to the character screen.
            player.applyEquipment(((Integer) items.elementAt(animFrame + hitCounter * 7)).intValue());
            // selectedItem is the id just equipped; it stays 0 only when items is empty.
            int selectedItem = 0;
            if (items.size() > 0) {
               selectedItem = (Integer) items.elementAt(animFrame + hitCounter * 7);
            }

            player.changeItemCount(((Integer) items.elementAt(animFrame + hitCounter * 7)).intValue(), -1, true);
            filterByCategory(currentMode);
            setMode((byte) 1);
            background.setAction(0, 0);
            animFrame = 0;
            // Field 19 is the set id. The fallbacks -1, -2 and -3 differ from each other, so any
            // empty slot keeps the three from matching.
            short set0 = -1;
            short set1 = -2;
            short set2 = -3;
            if (player.equipped[0] != -1) {
               set0 = ConfigLoader.getStats(player.equipped[0], 1)[19];
            }

            if (player.equipped[1] != -1) {
               set1 = ConfigLoader.getStats(player.equipped[1], 1)[19];
            }

            if (player.equipped[2] != -1) {
               set2 = ConfigLoader.getStats(player.equipped[2], 1)[19];
            }

            // The set check runs only when the piece changed. A full match stores the set id in
            // equipped[3] and adds its table row to stats 0..9; otherwise any set bonus held is
            // removed.
            if (previousEquipId != selectedItem) {
               // All three pieces of one set worn: apply the set bonus.
               if (set0 == set1 && set1 == set2 && set0 == set2) {
                  player.equipped[3] = ConfigLoader.getStats(player.equipped[0], 1)[19];
                  player.changeStat(false, true, 0, Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][0]));
                  player.changeStat(false, true, 1, Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][1]));
                  player.changeStat(false, true, 2, Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][2]));
                  player.changeStat(false, true, 3, Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][3]));
                  player.changeStat(false, true, 4, Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][4]));
                  player.changeStat(false, true, 5, Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][5]));
                  player.changeStat(false, true, 6, Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][6]));
                  player.changeStat(false, true, 7, Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][7]));
                  player.changeStat(false, true, 8, Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][8]));
                  player.changeStat(false, true, 9, Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][9]));
                  break;
               }

               if (player.equipped[3] != -1) {
                  player.changeStat(false, true, 0, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][0]));
                  player.changeStat(false, true, 1, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][1]));
                  player.changeStat(false, true, 2, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][2]));
                  player.changeStat(false, true, 3, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][3]));
                  player.changeStat(false, true, 4, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][4]));
                  player.changeStat(false, true, 5, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][5]));
                  player.changeStat(false, true, 6, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][6]));
                  player.changeStat(false, true, 7, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][7]));
                  player.changeStat(false, true, 8, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][8]));
                  player.changeStat(false, true, 9, -Integer.parseInt(MainCanvas.equipmentTable[player.equipped[3]][9]));
                  player.equipped[3] = -1;
               }
            }
            return;
         }

         // Cancel returns to the list with its cursors kept.
         background.setAction(1, 0);
         setMode((byte) 2);
         return;
      case 4:
         // taskDepth is the depth: 0 the tab bar, 1 choosing one of two lists, 2 scrolling
         // entries of that list.
         if (taskDepth == 0) {
            // At depth 0 cancel returns to the main screen, confirm moves to depth 1, and left and
            // right switch to the forge in mode 5 and the shop in mode 9.
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(buttonRects[3])) {
                  taskDepth = 1;
                  return;
               }

               if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
                  setMode((byte) 5);
                  background.setAction(4, 0);
               } else if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
                  setMode((byte) 9);
                  background.setAction(8, 0);
               }
            } else {
               background.setAction(11, 0);
               setMode((byte) 0);
            }
         }

         // Depth 1: currentMode picks list 0 or list 1, which render reads from
         // TaskManager.kindZeroEntries or kindOneEntries, wrapping with up and down.
         if (taskDepth == 1) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(buttonRects[3])) {
                  taskDepth = 2;
                  return;
               }

               if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                  if (--currentMode < 0) {
                     currentMode = 1;
                  }
               } else if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt) && ++currentMode > 1) {
                  currentMode = 0;
               }
            } else {
               taskDepth = 0;
               currentMode = 0;
               animFrame = 0;
               hitCounter = 0;
               bonusCounter = 0;
            }
         }

         // Depth 2: animFrame is the visible row 0..4 and hitCounter the first entry shown, so the
         // selected entry is animFrame + hitCounter of the chosen list.
         if (taskDepth == 2) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
                  if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                     // Up past the top row holds the cursor on row 0 and scrolls back one entry
                     // while hitCounter is positive.
                     if (--animFrame < 0) {
                        animFrame = 0;
                        if (hitCounter > 0) {
                           --hitCounter;
                        }
                     }

                     frameCounter = -20;
                     return;
                  }

                  if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt)) {
                     // Five visible rows. Scrolling stops once hitCounter + 4 reaches
                     // TaskManager.countOf(currentMode) - 1; with 12 entries hitCounter stops at 7,
                     // showing entries 7 to 11.
                     if (++animFrame > 4) {
                        animFrame = 4;
                        if (hitCounter + animFrame < TaskManager.countOf(currentMode) - 1) {
                           ++hitCounter;
                        }
                     }
                     // A list of fewer than five holds the cursor on its last entry.
                     if (hitCounter + animFrame > TaskManager.countOf(currentMode) - 1) {
                        --animFrame;
                     }

                     frameCounter = -20;
                     return;
                  }
               }
               break;
            }

            // Cancel at depth 2 returns to depth 1 with row and scroll cleared; currentMode is
            // kept so the same list stays marked.
            taskDepth = 1;
            animFrame = 0;
            hitCounter = 0;
            return;
         }
         break;
      case 5:
         // forgeState: 0 the tab bar, 1 the five-button panel, 2 to 4 picking an item for one of
         // the three slots kept in forgePicks.
         if (forgeState == 0) {
            // At forgeState 0, confirm opens the panel, cancel returns to the main screen, and
            // left and right switch to modes 13 and 4.
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
                  if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
                     setMode((byte) 13);
                     background.setAction(12, 0);
                     return;
                  }

                  if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
                     setMode((byte) 4);
                     background.setAction(3, 0);
                     return;
                  }
                  break;
               }

               forgeState = 1;
               return;
            }

            background.setAction(11, 0);
            setMode((byte) 0);
            return;
         }

         // The panel places cell 0 on top, cells 1 and 2 in the middle row and cells 3 and 4 at
         // the bottom, as the moves below show: up from 1 or 2 goes to 0, down from 1 goes to 3,
         // right from 3 goes to 4.
         if (forgeState == 1) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
                  if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                     if (currentMode != 1 && currentMode != 2) {
                        if (currentMode == 3) {
                           currentMode = 1;
                           return;
                        }

                        if (currentMode == 4) {
                           currentMode = 2;
                           return;
                        }
                        break;
                     }

                     currentMode = 0;
                     return;
                  }

                  if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt)) {
                     if (currentMode == 0) {
                        currentMode = 1;
                        return;
                     }

                     if (currentMode == 1) {
                        currentMode = 3;
                        return;
                     }

                     if (currentMode == 2) {
                        currentMode = 4;
                        return;
                     }
                     break;
                  }

                  if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
                     if (currentMode == 2) {
                        currentMode = 1;
                        return;
                     }

                     if (currentMode == 4) {
                        currentMode = 3;
                        return;
                     }
                     break;
                  }

                  if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
                     if (currentMode == 1) {
                        currentMode = 2;
                        return;
                     }

                     if (currentMode == 3) {
                        currentMode = 4;
                        return;
                     }
                  }
                  break;
               }

               // Cells 0 and 2 open a picker over category 3 items and cell 1 over category 0
               // items. forgeState 2, 3 and 4 mark which picker is open, and currentMode still
               // names the cell whose pick is being filled.
               switch(currentMode) {
               case 0:
                  background.setAction(9, 0);
                  forgeState = 2;
                  filterByCategory(3);
                  break dispatch;
               case 1:
                  background.setAction(9, 0);
                  forgeState = 3;
                  filterByCategory(0);
                  break dispatch;
               case 2:
                  background.setAction(9, 0);
                  forgeState = 4;
                  filterByCategory(3);
                  break dispatch;
               case 3:
                  // Cell 3 forges the item held in forgePicks[0]; without one it shows message
                  // -19.
                  if (forgePicks[0] == -1) {
                     Game.messages.insertElementAt(Messages.get(-19), 0);
                     return;
                  }

                  // forgePicks[1] must be exactly 180 plus field 16 of the forged item, so an item
                  // with field 16 equal to 2 needs item 182. Any other second pick, or none, gives
                  // message -20.
                  if (forgePicks[1] == ConfigLoader.getStats(forgePicks[0], 1)[16] + 180 && forgePicks[1] != -1) {
                     // Stat 11 must be at least 300, the figure render shows at tag 6 of this
                     // screen; below that, message -21.
                     if (player.getStat(11, false) < 300) {
                        Game.messages.insertElementAt(Messages.get(-21), 0);
                        return;
                     }

                     // Equal fields 13 and 14 refuse the forge with message -13, the same message
                     // the magic upgrade gives when its fields 8 and 9 are equal.
                     if (ConfigLoader.getStats(forgePicks[0], 1)[13] == ConfigLoader.getStats(forgePicks[0], 1)[14]) {
                        Game.messages.insertElementAt(Messages.get(-13), 0);
                        return;
                     }

                     // Field 18 is the chance out of 1000 and field 15 the product. A roll from
                     // Screen.randomInt(0, 999) below the chance succeeds: 350 succeeds on rolls 0
                     // to 349. A third pick raises the chance to 1000, so every roll in that range
                     // succeeds.
                     short chance = ConfigLoader.getStats(forgePicks[0], 1)[18];
                     short product = ConfigLoader.getStats(forgePicks[0], 1)[15];
                     if (forgePicks[2] != -1) {
                        chance = 1000;
                     }

                     if (Screen.randomInt(0, 999) < chance) {
                        // On success the product is added and the second and third picks are used
                        // up; on failure they stay in the inventory.
                        player.changeItemCount(product, 1, true);
                        player.changeItemCount(forgePicks[1], -1, true);
                        if (forgePicks[2] != -1) {
                           player.changeItemCount(forgePicks[2], -1, true);
                        }

                        Game.messages.insertElementAt(Messages.get(-9), 0);
                     } else {
                        Game.messages.insertElementAt(Messages.get(-10), 0);
                     }

                     // Success or not, the forged item is used up and all three picks are cleared.
                     player.changeItemCount(forgePicks[0], -1, true);
                     forgePicks[0] = -1;
                     forgePicks[1] = -1;
                     forgePicks[2] = -1;
                     break dispatch;
                  }

                  Game.messages.insertElementAt(Messages.get(-20), 0);
                  return;
               // Cell 4 clears the picks and every cursor and returns to the tab bar.
               case 4:
                  forgeState = 0;
                  currentMode = 0;
                  animFrame = 0;
                  hitCounter = 0;
                  bonusCounter = 0;
                  forgePicks[0] = -1;
                  forgePicks[1] = -1;
                  forgePicks[2] = -1;
                  break;
               default:
                  break;
               }
               return;
            }

            // Cancel on the panel does the same reset as cell 4.
            forgeState = 0;
            forgePicks[0] = -1;
            forgePicks[1] = -1;
            forgePicks[2] = -1;
            currentMode = 0;
            animFrame = 0;
            hitCounter = 0;
            bonusCounter = 0;
            return;
         }

         if (forgeState != 2 && forgeState != 3 && forgeState != 4) {
            break;
         }

         // Picker grid: five columns and four visible rows, animFrame 0..19 and bonusCounter
         // scrolling up to 7 rows, so the entry is items[animFrame + bonusCounter * 5]; animFrame
         // 13 with bonusCounter 2 is entry 23.
         if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
            if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
               if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                  if (animFrame > 4) {
                     animFrame = (byte)(animFrame - 5);
                  } else if (bonusCounter > 0) {
                     --bonusCounter;
                  }

                  frameCounter = -20;
                  return;
               }

               if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt)) {
                  if (animFrame < 15) {
                     animFrame = (byte)(animFrame + 5);
                  } else if (bonusCounter < 7) {
                     ++bonusCounter;
                  }

                  frameCounter = -20;
                  return;
               }

               if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
                  if (animFrame > 0) {
                     --animFrame;
                  }

                  frameCounter = -20;
                  return;
               }

               if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
                  if (animFrame < 19) {
                     ++animFrame;
                  }

                  frameCounter = -20;
                  return;
               }
               break;
            }

            // Confirm on an existing entry stores it as the pick of the cell that opened the
            // picker. The cell 0 pick accepts only item id 0 and the cell 2 pick only ids 180 to
            // 183; other ids give message -22 and leave that pick at -1. Confirm past the end of
            // items does nothing.
            if (items.size() > animFrame + bonusCounter * 5) {
               switch(currentMode) {
               case 0:
                  forgePicks[2] = (Integer) items.elementAt(animFrame + bonusCounter * 5);
                  if (forgePicks[2] != 0) {
                     Game.messages.insertElementAt(Messages.get(-22), 0);
                     forgePicks[2] = -1;
                     return;
                  }
                  break;
               case 1:
                  forgePicks[0] = (Integer) items.elementAt(animFrame + bonusCounter * 5);
                  break;
               case 2:
                  forgePicks[1] = (Integer) items.elementAt(animFrame + bonusCounter * 5);
                  if (forgePicks[1] != 180 && forgePicks[1] != 181 && forgePicks[1] != 182 && forgePicks[1] != 183) {
                     Game.messages.insertElementAt(Messages.get(-22), 0);
                     forgePicks[1] = -1;
                     return;
                  }
                  break;
               default:
                  break;
               }

               background.setAction(4, 0);
               forgeState = 1;
               return;
            }
            break;
         }

         // Cancel leaves the picker for the panel and puts the cursor back on its first position.
         background.setAction(4, 0);
         forgeState = 1;
         animFrame = 0;
         return;
      // Sound setting: confirm turns music on and cancel turns it off, and both return to the
      // system menu in mode 7.
      case 6:
         if (!GameFlags.isPressed(GameFlags.confirm) && !GameFlags.isTouched(buttonRects[3])) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               break;
            }

            // The player is muted first, then stopped; a MediaException from stop is only printed
            // and the mode still changes.
            EventManager.gameEngine.soundPlayer.setMuted(true);
            try {
               EventManager.gameEngine.soundPlayer.stop();
            } catch (MediaException e) {
               e.printStackTrace();
            }

            setMode((byte) 7);
            background.setAction(6, 0);
            return;
         }

         // Playback restarts only if it was muted, using the saved track and loops.
         if (EventManager.gameEngine.soundPlayer.isMuted()) {
            try {
               EventManager.gameEngine.soundPlayer.setMuted(false);
               EventManager.gameEngine.soundPlayer.play(EventManager.gameEngine.soundPlayer.track, EventManager.gameEngine.soundPlayer.loops);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         setMode((byte) 7);
         background.setAction(6, 0);
         return;
      // System menu of five entries, currentMode 0..4, wrapping at both ends.
      case 7:
         if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
            if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.ok | GameFlags.select) && !GameFlags.isTouched(buttonRects[3])) {
               if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                  if (currentMode > 0) {
                     --currentMode;
                     return;
                  }

                  currentMode = 4;
                  return;
               }

               if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt)) {
                  if (currentMode < 4) {
                     ++currentMode;
                     return;
                  }

                  currentMode = 0;
                  return;
               }
               break;
            }

            // Confirm opens entry currentMode: 0 the save slots in mode 8, 1 sound in mode 6, 2
            // the about dialog in mode 19, 3 the title screen, 4 the offers in mode 21.
            switch(currentMode) {
            case 0:
               setMode((byte) 8);
               background.setAction(7, 0);
               break dispatch;
            case 1:
               setMode((byte) 6);
               background.setAction(5, 0);
               break dispatch;
            case 2:
               setMode((byte) 19);
               // The dialog is held until it sets finished; while it is held tick runs nothing
               // else, and once finished tick drops it.
               activeDialog = new AboutScreen(true);
               background.setAction(18, 0);
               break dispatch;
            case 3:
               // Back to the title: the music stops and the running flags are cleared.
               MainCanvas.showTipScreen(1);
               try {
                  EventManager.gameEngine.soundPlayer.stop();
               } catch (MediaException e) {
                  e.printStackTrace();
               }
               // exitRequested makes the next exit() call resetGame, so leaving to the title
               // starts the next game from defaults.
               Game.running = false;
               exitRequested = true;
               break dispatch;
            case 4:
               // The offers screen needs progress[0] of at least 4 and the purchase checks in force;
               // otherwise message -29.
               if (EventManager.systemIntValues[0] >= 4 && PlayerData.enabled) {
                  // The offers screen opens with its cursor on entry 0 and background action 19.
                  setMode((byte) 21);
                  currentMode = 0;
                  background.setAction(19, 0);
                  break dispatch;
               }

               Game.messages.insertElementAt(Messages.get(-29), 0);
               break;
            default:
               break;
            }
            return;
         }

         // Cancel first clears focusInside and stays in this mode; a second cancel goes back to mode
         // 0 with all cursors reset.
         if (focusInside) {
            focusInside = false;
            return;
         }

         currentMode = 0;
         animFrame = 0;
         hitCounter = 0;
         bonusCounter = 0;
         background.setAction(11, 0);
         setMode((byte) 0);
         return;
      // Save slot picker: currentMode 0..2 wraps at both ends.
      case 8:
         if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
            if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.ok | GameFlags.select) && !GameFlags.isTouched(buttonRects[3])) {
               if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                  if (--currentMode < 0) {
                     currentMode = 2;
                     return;
                  }
                  break;
               }

               if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt) && ++currentMode > 2) {
                  currentMode = 0;
                  return;
               }
               break;
            }

            // Save slots 0..2; while saveAllowed is false, saving is refused with message -24.
            if (saveAllowed && saveGame(currentMode)) {
               // Message -25 appears only when saveAllowed is true and saveGame reported the slot
               // written.
               Game.messages.insertElementAt(Messages.get(-25), 0);
               return;
            }

            Game.messages.insertElementAt(Messages.get(-24), 0);
            return;
         }

         // Cancel returns to the system menu with its cursor on entry 0.
         currentMode = 0;
         setMode((byte) 7);
         background.setAction(6, 0);
         return;
      case 9:
         // itemShopState: 0 the tab bar, 1 the stock grid, 2 the buy yes/no prompt.
         if (itemShopState == 0) {
            if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
               setMode((byte) 4);
               background.setAction(3, 0);
               return;
            }

            if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
               setMode((byte) 1);
               background.setAction(0, 0);
               return;
            }

            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
                  break;
               }

               itemShopState = 1;
               return;
            }

            background.setAction(11, 0);
            setMode((byte) 0);
            return;
         }

         // Stock grid over itemSlots seen seven per row; currentMode runs 0..27, so only the first
         // four rows can be chosen. Up and down step by 7, so 10 moves up to 3.
         if (itemShopState == 1) {
            if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
               if (currentMode > 6) {
                  currentMode = (byte)(currentMode - 7);
               }

               frameCounter = -20;
               return;
            }

            if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt)) {
               if (currentMode < 21) {
                  currentMode = (byte)(currentMode + 7);
               }

               frameCounter = -20;
               return;
            }

            if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
               if (currentMode > 0) {
                  --currentMode;
               }

               frameCounter = -20;
               return;
            }

            if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
               if (currentMode < 27) {
                  ++currentMode;
               }

               frameCounter = -20;
               return;
            }

            if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
               if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
                  break;
               }

               itemShopState = 0;
               currentMode = 0;
               return;
            }

            // Only a filled slot, not -1, opens the buy prompt.
            if (itemSlots[currentMode] != -1) {
               itemShopState = 2;
               return;
            }
            break;
         }

         // Buy prompt: animFrame 0 buys and 1 backs out, wrapping with up and down.
         if (itemShopState == 2) {
            if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
               if (--animFrame < 0) {
                  animFrame = 1;
                  return;
               }
               break;
            }

            if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt)) {
               if (++animFrame > 1) {
                  animFrame = 0;
                  return;
               }
               break;
            }

            if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
               if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
                  break;
               }

               itemShopState = 1;
               animFrame = 0;
               return;
            }

            switch(animFrame) {
            case 0:
               {
                  // Field 11 is the price, paid in stat 11. With enough, the price is taken, one
                  // item added and the prompt closes with message -23; with less, message -21 and
                  // the prompt stays open.
                  short price = ConfigLoader.getStats(itemSlots[currentMode], 1)[11];
                  if (player.getStat(11, false) >= price) {
                     player.changeStat(false, true, 11, -price);
                     player.changeItemCount(itemSlots[currentMode], 1, true);
                     itemShopState = 1;
                     Game.messages.insertElementAt(Messages.get(-23), 0);
                     break dispatch;
                  }

                  Game.messages.insertElementAt(Messages.get(-21), 0);
                  break dispatch;
               }
            case 1:
               itemShopState = 1;
               animFrame = 0;
               break;
            default:
               break;
            }
            return;
         }
         break;
      // Category screen. Unfocused, left and right switch to modes 1 and 12; confirm focuses the
      // list of categories 0..3, and a second confirm opens the sell grid of mode 11 for category
      // currentMode.
      case 10:
         if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
            if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(buttonRects[3])) {
               if (!focusInside) {
                  focusInside = true;
                  items.removeAllElements();
                  filterByCategory(currentMode);
                  return;
               }

               sellState = 0;
               setMode((byte) 11);
            }
         } else {
            // Cancel always resets the cursors; the first cancel only drops focus, a second
            // returns to the main screen.
            currentMode = 0;
            animFrame = 0;
            hitCounter = 0;
            bonusCounter = 0;
            if (focusInside) {
               focusInside = false;
               return;
            }

            background.setAction(11, 0);
            setMode((byte) 0);
         }

         // With focus on the list, up and down move among categories 0..3 and refill items
         // on every press.
         if (focusInside) {
            if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
               if (currentMode > 0) {
                  --currentMode;
               }

               filterByCategory(currentMode);
            } else if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt)) {
               if (currentMode < 3) {
                  ++currentMode;
               }

               filterByCategory(currentMode);
            }
         }

         if (!focusInside) {
            if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
               setMode((byte) 1);
               background.setAction(0, 0);
               return;
            }

            if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
               setMode((byte) 12);
               background.setAction(10, 0);
               return;
            }
         }
         break;
      // Sell grid with the same 5 by 4 layout and bonusCounter scrolling as the forge picker;
      // currentMode still holds the category chosen in mode 10.
      case 11:
         if (sellState == 0) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
                  if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                     if (animFrame > 4) {
                        animFrame = (byte)(animFrame - 5);
                     } else if (bonusCounter > 0) {
                        --bonusCounter;
                     }

                     frameCounter = -20;
                     return;
                  }

                  if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt)) {
                     if (animFrame < 15) {
                        animFrame = (byte)(animFrame + 5);
                     } else if (bonusCounter < 7) {
                        ++bonusCounter;
                     }

                     frameCounter = -20;
                     return;
                  }

                  if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
                     if (animFrame > 0) {
                        --animFrame;
                     }

                     frameCounter = -20;
                     return;
                  }

                  if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
                     if (animFrame < 19) {
                        ++animFrame;
                     }

                     frameCounter = -20;
                     return;
                  }
                  break;
               }

               // The sell prompt opens only on an existing entry and only when the category is not
               // 3, so category 3 items cannot be sold here.
               if (items.size() > animFrame + bonusCounter * 5 && currentMode != 3) {
                  sellState = 1;
                  hitCounter = 0;
                  return;
               }
               break;
            }

            setMode((byte) 10);
            animFrame = 0;
            return;
         }

         if (sellState == 1) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
                  if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                     if (--hitCounter < 0) {
                        hitCounter = 1;
                        return;
                     }
                     break;
                  }

                  if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt) && ++hitCounter > 1) {
                     hitCounter = 0;
                     return;
                  }
                  break;
               }

               // In the prompt hitCounter 0 sells one unit and 1 backs out.
               switch(hitCounter) {
               case 0:
                  // Sell for a quarter of the price.
                  if (animFrame + bonusCounter * 5 < items.size()) {
                     // The sale pays a quarter of field 11 with integer division, so a price of
                     // 250 pays 62. The count drops by one and items is refilled, which can
                     // shorten the list under the cursor.
                     short price = ConfigLoader.getStats((Integer) items.elementAt(animFrame + bonusCounter * 5), 1)[11];
                     player.changeStat(false, true, 11, price / 4);
                     player.changeItemCount(((Integer) items.elementAt(animFrame + bonusCounter * 5)).intValue(), -1, true);
                     sellState = 0;
                     filterByCategory(currentMode);
                     break dispatch;
                  }
                  break;
               case 1:
                  sellState = 0;
                  hitCounter = 0;
                  break;
               default:
                  break;
               }
               return;
            }

            sellState = 0;
            hitCounter = 0;
            return;
         }
         break;
      case 12:
         // magicState: 0 the tab bar, 1 the magic grid, 2 the action menu, 3 the shortcut picker,
         // 4 the info view.
         if (magicState == 0) {
            if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
               sellState = 0;
               setMode((byte) 10);
               filterByCategory(0);
               background.setAction(9, 0);
            } else if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
               passiveState = 0;
               setMode((byte) 13);
               background.setAction(12, 0);
            } else if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(buttonRects[3])) {
                  magicState = 1;
                  // Opening the grid puts the cursor on tag 12, the first magic cell; activeSlots
                  // is indexed by animFrame - 12 everywhere in this mode.
                  animFrame = 12;
                  return;
               }
            } else {
               background.setAction(11, 0);
               setMode((byte) 0);
            }
         }

         if (magicState == 1) {
            // Columns of the magic grid; 0 in the last column is not selectable.
            byte[] column0 = {12, 14, 17, 20};
            byte[] column1 = {13, 15, 18, 21, 22};
            byte[] column2 = {0, 16, 19};
            // Confirm opens the action menu only for a cell whose getSkillStats result is not
            // null.
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(buttonRects[3])) {
                  // A cell whose getSkillStats result is null cannot be opened.
                  if (ConfigLoader.getSkillStats(activeSlots[animFrame - 12]) != null) {
                     magicState = 2;
                     return;
                  }
                  break;
               }

               // Up and down move within the column holding animFrame. The third column's test
               // needs i > 1, so from 16 the cursor cannot climb onto the 0 entry.
               if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                  for (int i = 0; i < column0.length; i++) {
                     if (animFrame == column0[i] && i > 0) {
                        animFrame = column0[i - 1];
                        return;
                     }
                  }

                  for (int i = 0; i < column1.length; i++) {
                     if (animFrame == column1[i] && i > 0) {
                        animFrame = column1[i - 1];
                        return;
                     }
                  }

                  for (int i = 0; i < column2.length; i++) {
                     if (animFrame == column2[i] && i > 1) {
                        animFrame = column2[i - 1];
                        return;
                     }
                  }
               } else if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt)) {
                  for (int i = 0; i < column0.length; i++) {
                     if (animFrame == column0[i] && i < column0.length - 1) {
                        animFrame = column0[i + 1];
                        return;
                     }
                  }

                  for (int i = 0; i < column1.length; i++) {
                     if (animFrame == column1[i] && i < column1.length - 1) {
                        animFrame = column1[i + 1];
                        return;
                     }
                  }

                  for (int i = 0; i < column2.length; i++) {
                     if (animFrame == column2[i] && i < column2.length - 1) {
                        animFrame = column2[i + 1];
                        return;
                     }
                  }
               } else if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
                  // Left maps index i of column 1 to index i of column 0 and column 2 to column 1;
                  // 22, fifth in column 1, has no left neighbour.
                  for (int i = 0; i < column1.length; i++) {
                     if (animFrame == column1[i] && i < column0.length) {
                        animFrame = column0[i];
                        return;
                     }
                  }

                  for (int i = 0; i < column2.length; i++) {
                     if (animFrame == column2[i] && i < column1.length) {
                        animFrame = column1[i];
                        return;
                     }
                  }
               } else if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
                  // Right maps column 0 to column 1 at the same index, and column 1 to column 2
                  // only for i > 0, so 13 cannot move right; from 18 right goes to 19.
                  for (int i = 0; i < column0.length; i++) {
                     if (animFrame == column0[i] && i < column1.length) {
                        animFrame = column1[i];
                        return;
                     }
                  }

                  for (int i = 0; i < column1.length; i++) {
                     if (animFrame == column1[i] && i < column2.length && i > 0) {
                        animFrame = column2[i];
                        return;
                     }
                  }
               }
            } else {
               // Cancel leaves the grid for the tab bar and resets every cursor.
               magicState = 0;
               currentMode = 0;
               animFrame = 0;
               hitCounter = 0;
               bonusCounter = 0;
            }
         }

         // Action menu: hitCounter 0..3 wraps, 0 upgrade, 1 assign to a shortcut, 2 info view, 3
         // close.
         if (magicState == 2) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
                  if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                     if (--hitCounter < 0) {
                        hitCounter = 3;
                     }
                  } else if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt) && ++hitCounter > 3) {
                     hitCounter = 0;
                  }
               } else {
                  switch(hitCounter) {
                  case 0:
                     {
                        // Upgrade the selected magic.
                        int stones = ConfigLoader.countItem(153);
                        int level = player.getStat(12, false);
                        short[] data;
                        // Equal fields 9 and 8 refuse the upgrade with message -13. Otherwise the
                        // level, stat 12, must reach field 6, else message -16.
                        if ((data = ConfigLoader.getSkillStats(activeSlots[animFrame - 12]))[9] == data[8]) {
                           Game.messages.insertElementAt(Messages.get(-13), 0);
                           break;
                        }

                        if (level >= data[6]) {
                           // Field 12, when not -1, names a prerequisite slot by its 1-based
                           // number; that slot's field 8 must be nonzero, else message -15.
                           if (data[12] != -1) {
                              if (ConfigLoader.getSkillStats(activeSlots[data[12] - 1])[8] != 0) {
                                 // The cost is field 10 counted in item 153. When paid, the slot
                                 // takes the id in field 14, so each level is a separate id, and
                                 // the grid returns with message -11; with too few, message -14.
                                 if (stones >= data[10]) {
                                    short nextId = data[14];
                                    activeSlots[animFrame - 12] = nextId;
                                    player.changeItemCount(153, -data[10], true);
                                    magicState = 1;
                                    Game.messages.insertElementAt(Messages.get(-11), 0);
                                    break;
                                 }

                                 Game.messages.insertElementAt(Messages.get(-14), 0);
                                 break;
                              }

                              Game.messages.insertElementAt(Messages.get(-15), 0);
                              break;
                           }

                           if (stones >= data[10]) {
                              short nextId = data[14];
                              activeSlots[animFrame - 12] = nextId;
                              player.changeItemCount(153, -data[10], true);
                              magicState = 1;
                              Game.messages.insertElementAt(Messages.get(-11), 0);
                              break;
                           }

                           Game.messages.insertElementAt(Messages.get(-14), 0);
                           break;
                        }

                        Game.messages.insertElementAt(Messages.get(-16), 0);
                        break;
                     }
                  case 1:
                     // Only an entry whose field 8 is nonzero can go on a shortcut; otherwise
                     // message -17 and the menu stays.
                     if (ConfigLoader.getSkillStats(activeSlots[animFrame - 12])[8] == 0) {
                        Game.messages.insertElementAt(Messages.get(-17), 0);
                        break;
                     }

                     magicState = 3;
                     bonusCounter = 0;
                     return;
                  case 2:
                     // The info view uses background action 15 for its text window.
                     magicState = 4;
                     background.setAction(15, 0);
                     return;
                  case 3:
                     magicState = 1;
                     break;
                  default:
                     break;
                  }
               }
            } else {
               magicState = 1;
               hitCounter = 0;
            }
         }

         if (magicState == 3) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
                  if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                     if (--bonusCounter < 0) {
                        bonusCounter = 4;
                     }
                  } else if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt) && ++bonusCounter > 4) {
                     bonusCounter = 0;
                  }
               } else {
                  // Put the magic on the chosen shortcut, clearing any other shortcut that held it.
                  for (int i = 0; i < SpiritManager.hero.slots.length; i++) {
                     if (SpiritManager.hero.slots[i] == activeSlots[animFrame - 12]) {
                        SpiritManager.hero.slots[i] = -1;
                     }
                  }

                  // Moving an id from shortcut 1 to shortcut 3 leaves shortcut 1 at -1, so an id
                  // sits on at most one shortcut.
                  SpiritManager.hero.slots[bonusCounter] = activeSlots[animFrame - 12];
                  magicState = 2;
                  bonusCounter = 0;
               }
            } else {
               // Cancel closes the picker without changes and restores action 10.
               magicState = 2;
               bonusCounter = 0;
               background.setAction(10, 0);
            }
         }

         // Either key leaves the info view for the grid and restores action 10.
         if (magicState == 4) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
                  break;
               }

               magicState = 1;
               background.setAction(10, 0);
               return;
            }

            magicState = 1;
            background.setAction(10, 0);
            return;
         }
         break;
      case 13:
         // passiveState: 0 the tab bar, 1 the passive grid, 2 the action menu, 3 the info view.
         if (passiveState == 0) {
            if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
               magicState = 0;
               setMode((byte) 12);
               background.setAction(10, 0);
            } else if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
               setMode((byte) 5);
               background.setAction(4, 0);
            } else if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(buttonRects[3])) {
                  // The passive grid stays closed until EventManager.systemIntValues[0] reaches
                  // 15; before that, message -27.
                  if (EventManager.systemIntValues[0] < 15) {
                     Game.messages.insertElementAt(Messages.get(-27), 0);
                     return;
                  }

                  passiveState = 1;
                  // animFrame is again a tag, 1..7, and passiveSlots is indexed by animFrame - 1.
                  animFrame = 1;
                  return;
               }
            } else {
               background.setAction(11, 0);
               setMode((byte) 0);
            }
         }

         if (passiveState == 1) {
            // Two columns, tags 1, 3, 5 and 2, 4, 6, 7; left and right move across equal indexes,
            // so 7 has no left neighbour.
            byte[] column0 = {1, 3, 5};
            byte[] column1 = {2, 4, 6, 7};
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(buttonRects[3])) {
                  if (ConfigLoader.getPassiveStats(passiveSlots[animFrame - 1]) != null) {
                     passiveState = 2;
                     return;
                  }
                  break;
               }

               if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                  for (int i = 0; i < column0.length; i++) {
                     if (animFrame == column0[i] && i > 0) {
                        animFrame = column0[i - 1];
                        return;
                     }
                  }

                  for (int i = 0; i < column1.length; i++) {
                     if (animFrame == column1[i] && i > 0) {
                        animFrame = column1[i - 1];
                        return;
                     }
                  }
               } else if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt)) {
                  for (int i = 0; i < column0.length; i++) {
                     if (animFrame == column0[i] && i < column0.length - 1) {
                        animFrame = column0[i + 1];
                        return;
                     }
                  }

                  for (int i = 0; i < column1.length; i++) {
                     if (animFrame == column1[i] && i < column1.length - 1) {
                        animFrame = column1[i + 1];
                        return;
                     }
                  }
               } else if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
                  for (int i = 0; i < column1.length; i++) {
                     if (animFrame == column1[i] && i < column0.length) {
                        animFrame = column0[i];
                        return;
                     }
                  }
               } else if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
                  for (int i = 0; i < column0.length; i++) {
                     if (animFrame == column0[i] && i < column1.length) {
                        animFrame = column1[i];
                        return;
                     }
                  }
               }
            } else {
               passiveState = 0;
               currentMode = 0;
               animFrame = 0;
               hitCounter = 0;
               bonusCounter = 0;
            }
         }

         // Action menu: hitCounter 0..2 wraps, 0 upgrade, 1 info view, 2 close.
         if (passiveState == 2) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
                  if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                     if (--hitCounter < 0) {
                        hitCounter = 2;
                     }
                  } else if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt) && ++hitCounter > 2) {
                     hitCounter = 0;
                  }
               } else {
                  switch(hitCounter) {
                  case 0:
                     {
                        // Upgrade the selected passive magic and add its stat bonus.
                        int stones = ConfigLoader.countItem(154);
                        int level = player.getStat(12, false);
                        short[] data;
                        // Equal fields 11 and 10 give message -13; the level must reach field 15,
                        // else -16; a prerequisite in field 13 needs that slot's field 10 nonzero,
                        // else -15.
                        if ((data = ConfigLoader.getPassiveStats(passiveSlots[animFrame - 1]))[11] == data[10]) {
                           Game.messages.insertElementAt(Messages.get(-13), 0);
                           break;
                        }

                        if (level >= data[15]) {
                           if (data[13] != -1) {
                              if (ConfigLoader.getPassiveStats(passiveSlots[data[13] - 1])[10] != 0) {
                                 // The cost is field 12 counted in item 154; with too few, message
                                 // -18.
                                 if (stones >= data[12]) {
                                    short nextId;
                                    short[] nextData = ConfigLoader.getPassiveStats(nextId = data[14]);
                                    passiveSlots[animFrame - 1] = nextId;
                                    // Each of stats 0..9 gains nextData[k] percent of
                                    // baseStats[k][0], truncated, so 10 with a base of 250 adds
                                    // 25. The percentages come from the new id's data.
                                    player.changeStat(false, true, 0, nextData[0] * player.baseStats[0][0] / 100);
                                    player.changeStat(false, true, 1, nextData[1] * player.baseStats[1][0] / 100);
                                    player.changeStat(false, true, 2, nextData[2] * player.baseStats[2][0] / 100);
                                    player.changeStat(false, true, 3, nextData[3] * player.baseStats[3][0] / 100);
                                    player.changeStat(false, true, 4, nextData[4] * player.baseStats[4][0] / 100);
                                    player.changeStat(false, true, 5, nextData[5] * player.baseStats[5][0] / 100);
                                    player.changeStat(false, true, 6, nextData[6] * player.baseStats[6][0] / 100);
                                    player.changeStat(false, true, 7, nextData[7] * player.baseStats[7][0] / 100);
                                    player.changeStat(false, true, 8, nextData[8] * player.baseStats[8][0] / 100);
                                    player.changeStat(false, true, 9, nextData[9] * player.baseStats[9][0] / 100);
                                    player.changeItemCount(154, -data[12], true);
                                    passiveState = 1;
                                    Game.messages.insertElementAt(Messages.get(-11), 0);
                                    break;
                                 }

                                 Game.messages.insertElementAt(Messages.get(-18), 0);
                                 break;
                              }

                              System.out.println(new StringBuffer()
                                      .append("m_PassiveMagic[data[Tools.MAGIC_PASSIVE_OPENCONDITION] - 1]===")
                                      .append(passiveSlots[data[13] - 1]).toString());
                              System.out.println(new StringBuffer().append("====")
                                      .append(ConfigLoader.getPassiveStats(passiveSlots[data[13] - 1])[10]).toString());
                              Game.messages.insertElementAt(Messages.get(-15), 0);
                              break;
                           }

                           if (stones >= data[12]) {
                              short nextId;
                              short[] nextData = ConfigLoader.getPassiveStats(nextId = data[14]);
                              passiveSlots[animFrame - 1] = nextId;
                              player.changeStat(false, true, 0, nextData[0] * player.baseStats[0][0] / 100);
                              player.changeStat(false, true, 1, nextData[1] * player.baseStats[1][0] / 100);
                              player.changeStat(false, true, 2, nextData[2] * player.baseStats[2][0] / 100);
                              player.changeStat(false, true, 3, nextData[3] * player.baseStats[3][0] / 100);
                              player.changeStat(false, true, 4, nextData[4] * player.baseStats[4][0] / 100);
                              player.changeStat(false, true, 5, nextData[5] * player.baseStats[5][0] / 100);
                              player.changeStat(false, true, 6, nextData[6] * player.baseStats[6][0] / 100);
                              player.changeStat(false, true, 7, nextData[7] * player.baseStats[7][0] / 100);
                              player.changeStat(false, true, 8, nextData[8] * player.baseStats[8][0] / 100);
                              player.changeStat(false, true, 9, nextData[9] * player.baseStats[9][0] / 100);
                              player.changeItemCount(154, -data[12], true);
                              passiveState = 1;
                              Game.messages.insertElementAt(Messages.get(-11), 0);
                              break;
                           }

                           Game.messages.insertElementAt(Messages.get(-18), 0);
                           break;
                        }

                        Game.messages.insertElementAt(Messages.get(-16), 0);
                        break;
                     }
                  case 1:
                     // The info view uses background action 15 and clears the option cursor.
                     passiveState = 3;
                     background.setAction(15, 0);
                     hitCounter = 0;
                     return;
                  case 2:
                     hitCounter = 0;
                     passiveState = 1;
                     break;
                  default:
                     break;
                  }
               }
            } else {
               passiveState = 1;
               hitCounter = 0;
            }
         }

         // Either key leaves the info view for the grid and restores action 12.
         if (passiveState == 3) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
                  break;
               }

               passiveState = 1;
               background.setAction(12, 0);
               return;
            }

            passiveState = 1;
            background.setAction(12, 0);
            return;
         }
         break;
      // Equipment shop over equipSlots with the same 7-column grid and 0..27 cursor as mode 9, but
      // the grid is active at once and cancel goes straight to the main screen.
      case 14:
         if (equipShopState == 0) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
                  if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                     if (currentMode > 6) {
                        currentMode = (byte)(currentMode - 7);
                     }

                     frameCounter = -20;
                     return;
                  }

                  if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt)) {
                     if (currentMode < 21) {
                        currentMode = (byte)(currentMode + 7);
                     }

                     frameCounter = -20;
                     return;
                  }

                  if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
                     if (currentMode > 0) {
                        --currentMode;
                     }

                     frameCounter = -20;
                     return;
                  }

                  if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
                     if (currentMode < 27) {
                        ++currentMode;
                     }

                     frameCounter = -20;
                     return;
                  }
                  break;
               }

               // Only a filled slot opens the buy prompt.
               if (equipSlots[currentMode] != -1) {
                  equipShopState = 1;
                  return;
               }
               break;
            }

            background.setAction(11, 0);
            setMode((byte) 0);
            currentMode = 0;
            return;
         }

         if (equipShopState == 1) {
            if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
               if (--animFrame < 0) {
                  animFrame = 1;
                  return;
               }
               break;
            }

            if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt)) {
               if (++animFrame > 1) {
                  animFrame = 0;
                  return;
               }
               break;
            }

            if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
               if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
                  break;
               }

               equipShopState = 0;
               animFrame = 0;
               return;
            }

            // animFrame 1 (返回) backs out. Buying costs data[11] of stat 11 and adds one item;
            // with less, message -21.
            if (animFrame == 1) {
               equipShopState = 0;
               animFrame = 0;
               return;
            }
            short price = ConfigLoader.getStats(equipSlots[currentMode], 1)[11];
            if (player.getStat(11, false) >= price) {
               player.changeStat(false, true, 11, -price);
               player.changeItemCount(equipSlots[currentMode], 1, true);
               equipShopState = 0;
               Game.messages.insertElementAt(Messages.get(-23), 0);
               break;
            }

            Game.messages.insertElementAt(Messages.get(-21), 0);
            return;
         }
         break;
      // Cancel, confirm, buttonRects[3] or buttonRects[4] returns to the main screen with action
      // 11.
      case 15:
         if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[3])) {
            if (!GameFlags.isPressed(GameFlags.confirm) && !GameFlags.isTouched(buttonRects[4])) {
               break;
            }

            setMode((byte) 0);
            background.setAction(11, 0);
            break;
         }

         setMode((byte) 0);
         background.setAction(11, 0);
         return;
      // Set bonus screen; confirm or cancel returns to the character screen.
      case 16:
         if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
            if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
               break;
            }

            setMode((byte) 1);
            background.setAction(0, 0);
            return;
         }

         setMode((byte) 1);
         background.setAction(0, 0);
         return;
      case 17:
         // Keys, a pointer press or the end of the sound also leave this mode; levelUpFrames is reset
         // either way.
         if (GameFlags.isPressed(GameFlags.cancel) || GameFlags.isPressed(GameFlags.confirm) || EventManager.gameEngine.soundPlayer.finished || GameFlags.isTouched(0, 0, Screen.width, Screen.height)) {
            background.setAction(11, 0);
            setMode((byte) 0);
            levelUpFrames = 0;
         }

         // The limit is 15 * levelUpSeconds, which is 30 with levelUpSeconds at 2.
         if (levelUpFrames >= 15 * levelUpSeconds) {
            background.setAction(11, 0);
            setMode((byte) 0);
            levelUpFrames = 0;
            return;
         }
         break;
      // The world map handles its own input; nothing else is checked.
      case 18:
         worldMap.updateScroll();
         return;
      // Confirm, cancel or buttonRects[4] marks the dialog finished and returns to the system
      // menu; tick releases it on its next call.
      case 19:
         if (!GameFlags.isPressed(GameFlags.confirm) && !GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
            break;
         }

         activeDialog.finished = true;
         setMode((byte) 7);
         background.setAction(6, 0);
         return;
      // Game over: any input shows tip screen 1 and sets exitRequested, so the next exit() resets
      // the game.
      case 20:
         if (GameFlags.anyInput()) {
            MainCanvas.showTipScreen(1);
            exitRequested = true;
            return;
         }
         break;
      // Offers screen: five entries, currentMode 0..4, wrapping at both ends.
      case 21:
         if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
            if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
               if (currentMode > 0) {
                  --currentMode;
                  return;
               }

               currentMode = 4;
               return;
            }

            if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt)) {
               if (currentMode < 4) {
                  ++currentMode;
                  return;
               }

               currentMode = 0;
               return;
            }

            if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.ok | GameFlags.select) && !GameFlags.isTouched(buttonRects[3])) {
               break;
            }

            // Entries 0, 2 and 4 are sold once: their prompt opens only while PlayerData.values
            // shows them unbought (message -28 otherwise); entries 1 and 3 always open.
            switch(currentMode) {
            case 0:
               if (PlayerData.values[0] == 0) {
                  MessageBox.show(0, 0, 0, 0, (byte) 1);
                  return;
               }

               Game.messages.insertElementAt(Messages.get(-28), 0);
               return;
            case 1:
               MessageBox.show(1, 0, 1, 1, (byte) 3);
               return;
            case 2:
               if (PlayerData.values[2] == 0) {
                  MessageBox.show(2, 0, 2, 2, (byte) 5);
                  return;
               }

               Game.messages.insertElementAt(Messages.get(-28), 0);
               return;
            case 3:
               MessageBox.show(3, 0, 3, 3, (byte) 7);
               return;
            case 4:
               if (PlayerData.values[4] == 0) {
                  MessageBox.show(4, 0, 4, 4, (byte) 9);
                  return;
               }

               Game.messages.insertElementAt(Messages.get(-28), 0);
               return;
            default:
               return;
            }
         }

         // Cancel returns to the system menu with its cursor back on entry 4, the entry that
         // opened this screen.
         currentMode = 4;
         setMode((byte) 7);
         background.setAction(6, 0);
         return;
      default:
         break;
      }

   }


	/**
	 * Draws the screen for getMode(), then the shared dialog layer on top. Painting also changes
	 * state: frameCounter scrolls text, the coin and gem sprites advance, and levelUpFrames counts.
	 * Animation speed therefore follows the paint rate.
	 */
	public final void render(Graphics g) {
		// The world is painted first on every frame, so every menu is drawn over it.
		Config.world.paint(g);
		String infoStr = null;

		switch (getMode()) {
		case 0: {

			// 绘图
			if (uiSwitch == 1) {

				// 主角动画
				background.draw(g, (Screen.width / 2), Screen.height / 2);

				// 人物信息
				int temph = player.getStat(12, false);

				// 血
				short[] rect = findFrameByTag(1);
				// Bar width is the current-to-maximum percentage, truncated, scaled to the bar
				// image: 45 of 90 gives 50, and an 80-pixel bar then shows 40 pixels. The maximum
				// stat must not be zero here.
				int w1 = ((player.getStat(0, true) * 100) / player.getStat(0, false))
						* hpBarImage.getWidth() / 100;
				g.setClip(rect[0] + offsetX, rect[1] + offsetY, w1, hpBarImage.getHeight());
				g.drawImage(hpBarImage, rect[0] + offsetX, rect[1] + offsetY, Graphics.LEFT
						| Graphics.TOP);

				// 灵力
				rect = findFrameByTag(2);
				w1 = ((player.getStat(1, true) * 100) / player.getStat(1, false))
						* mpBarImage.getWidth() / 100;
				g.setClip(rect[0] + offsetX, rect[1] + offsetY, w1, mpBarImage.getHeight());
				g.drawImage(mpBarImage, rect[0] + offsetX, rect[1] + offsetY, Graphics.LEFT
						| Graphics.TOP);

				// 经验
				rect = findFrameByTag(5);
				// The experience bar uses Screen.expTable at the current level as its maximum.
				w1 = ((player.getStat(10, false) * 100) / Screen.expTable[temph])
						* expBarImage.getWidth() / 100;
				g.setClip(rect[0] + offsetX, rect[1] + offsetY, w1, expBarImage.getHeight());
				g.drawImage(expBarImage, rect[0] + offsetX, rect[1] + offsetY, Graphics.LEFT
						| Graphics.TOP);

				// 血
				rect = findFrameByTag(3);
				// drawFraction draws current over maximum from the digit strip, with cells one
				// eleventh of its width.
				Screen.drawFraction(g, buttonImage, player.getStat(0, true), player
						.getStat(0, false), offsetX + rect[0],
						offsetY + rect[1], buttonImage.getWidth() / 11,
						buttonImage.getHeight());

				// 灵力
				rect = findFrameByTag(4);
				Screen.drawFraction(g, buttonImage, player.getStat(1, true), player
						.getStat(1, false), offsetX + rect[0],
						offsetY + rect[1], buttonImage.getWidth() / 11,
						buttonImage.getHeight());

				// 等级
				rect = findFrameByTag(0);
				Screen.drawNumber(g, buttonImage, player.getStat(12, false), offsetX
						+ rect[0], offsetY + rect[1],
						buttonImage.getWidth() / 11, buttonImage.getHeight(),
						Graphics.LEFT | Graphics.TOP);

				// 经验
				rect = findFrameByTag(6);
				Screen.drawFraction(g, buttonImage, player.getStat(10, false), Screen.expTable[player
						.getStat(12, false)], offsetX + rect[0],
						offsetY + rect[1], buttonImage.getWidth() / 11,
						buttonImage.getHeight());

				// 逐个获取宠物信息
				for (int i = 0; i < SpiritManager.hero.slots.length; i++) {

					// One cell per hero shortcut from tag 7 on; an empty shortcut, -1, draws no
					// icon but still draws its gauge.
					rect = findFrameByTag(i + 7);

					// 判断是否存在
					if (SpiritManager.hero.slots[i] != -1) {

						// getSkillIcon gives the frame index into skillIconImage for the magic on
						// this shortcut.
						byte t = ConfigLoader.getSkillIcon(SpiritManager.hero.slots[i]);

						// 宠物特效
						g.setClip(offsetX + rect[0] - cursorImage.getHeight() / 2, offsetY
								+ rect[1] - cursorImage.getHeight() / 2, cursorImage.getHeight(),
								cursorImage.getHeight());
						// This is a frame-strip lookup. The clip is one square cell whose side is
						// cursorImage.getHeight(), and the image is shifted left by t cells so
						// that cell t shows. With a 24 px height and t = 2, the image starts 48 px
						// left and pixels 48 to 71 appear. The cell size comes from cursorImage,
						// so skillIconImage frames must be the same size.
						g.drawImage(skillIconImage, offsetX + rect[0] - cursorImage.getHeight() / 2 - t
								* cursorImage.getHeight(), offsetY + rect[1] - cursorImage.getHeight()
								/ 2, Graphics.LEFT | Graphics.TOP);
					}

					// 宠物灵力圈
					drawGauge(g, offsetX + rect[0] - skillIconImage.getHeight() / 2, offsetY
							+ rect[1] - skillIconImage.getHeight() / 2, i);
				}

				// 战斗准备菜单
				int temp = 0;
				// The numbers 1, 3, 7 and 9 are drawn at tags 7 to 10 and the two shortcut images
				// at tags 11 and 12, all moved 10 pixels up and left.
				rect = findFrameByTag(7);
				Screen.drawNumber(g, buttonImage, 1, -10 + offsetX
						+ rect[0], -10 + offsetY + rect[1], buttonImage
						.getWidth()
						/ 11, buttonImage.getHeight(), Graphics.LEFT
						| Graphics.TOP);

				rect = findFrameByTag(8);
				Screen.drawNumber(g, buttonImage, 3, -10 + offsetX
						+ rect[0], -10 + offsetY + rect[1], buttonImage
						.getWidth()
						/ 11, buttonImage.getHeight(), Graphics.LEFT
						| Graphics.TOP);

				rect = findFrameByTag(9);
				Screen.drawNumber(g, buttonImage, 7, -10 + offsetX
						+ rect[0], -10 + offsetY + rect[1], buttonImage
						.getWidth()
						/ 11, buttonImage.getHeight(), Graphics.LEFT
						| Graphics.TOP);

				rect = findFrameByTag(10);
				Screen.drawNumber(g, buttonImage, 9, -10 + offsetX
						+ rect[0], -10 + offsetY + rect[1], buttonImage
						.getWidth()
						/ 11, buttonImage.getHeight(), Graphics.LEFT
						| Graphics.TOP);

				// The shortcut images are drawn whole with no clip of their own.
				rect = findFrameByTag(11);
				g.drawImage(shortcutImage, -10 + offsetX + rect[0], -10 + offsetY
						+ rect[1], Graphics.LEFT | Graphics.TOP);

				rect = findFrameByTag(12);
				g.drawImage(shortcutImage2, -10 + offsetX + rect[0], -10
						+ offsetY + rect[1], Graphics.LEFT | Graphics.TOP);

				// 绘制菜单
				drawMinimap(g);
				// The combo count and its time bar, under the minimap.
				SpiritManager.drawCombo(g);

				// 标示
				Screen.drawStringColored(g, Config.world.titleText, (Screen.width / 2), 0, Graphics.TOP
						| Graphics.HCENTER, 0xFFFFFF, 0xFFFFFF);

				// 金币
				if (ConfigLoader.countItem(153) > 0) {

					// 动画
					rect = findFrameByTag(13);
					// The coin counter shows only while item 153 is held; its sprite steps once
					// per paint.
					fuyinAnimation.advance();
					fuyinAnimation.draw(g, offsetX + rect[0], offsetY + rect[1]);

					// 数量
					temp = ConfigLoader.countItem(153);
					// The number beside the icon comes from ConfigLoader.countItem and is
					// anchored by its bottom-right corner, just right of the icon.
					Screen.drawNumber(g, buttonImage, temp, offsetX + rect[0]
							+ cursorImage.getHeight() / 2 + 5, offsetY + rect[1]
							+ cursorImage.getHeight() / 2,
							buttonImage.getWidth() / 11, buttonImage.getHeight(),
							Graphics.BOTTOM | Graphics.RIGHT);
				}

				// 玉石
				if (ConfigLoader.countItem(154) > 0) {

					// 动画
					rect = findFrameByTag(14);
					jinglingAnimation.advance();
					jinglingAnimation.draw(g, offsetX + rect[0], offsetY + rect[1]);

					// 数量
					temp = ConfigLoader.countItem(154);
					Screen.drawNumber(g, buttonImage, temp, offsetX + rect[0]
							+ cursorImage.getHeight() / 2 + 5, offsetY + rect[1]
							+ cursorImage.getHeight() / 2,
							buttonImage.getWidth() / 11, buttonImage.getHeight(),
							Graphics.BOTTOM | Graphics.RIGHT);
				}

				// 异常
				int num = 0;
				// Active effects stack downward from tag 15, one row each; num counts only drawn
				// effects, so skipped entries leave no gap.
				rect = findFrameByTag(15);
				short x = rect[0];
				short y = rect[1];
				for (int i = 0; i < player.effects.length; i++) {

					// 判断异常状态
					if (player.effects[i][0] == -1) {
						continue;
					}

					// 异常等级
					byte level = ConfigLoader.getSkillIcon(player.effects[i][3]);

					// 绘制异常图标
					int rowHeight = statusIconImage.getHeight() / 11;
					// The clip shows one row of statusIconImage and the image is lifted by level
					// rows, so level 3 shows the fourth row.
					g.setClip(x, y + num * rowHeight, statusIconImage.getWidth(), rowHeight);
					g.drawImage(statusIconImage, x, y - level * rowHeight
							+ num * rowHeight, Graphics.LEFT | Graphics.TOP);
					num++;
				}
			}

			// MenuScene paints in mode 0 even when uiSwitch is not 1 and the HUD is skipped.
			MenuScene.draw(g);
			break;
		}
		// 角色界面
		case 1: {

			// Character screen: background, hero preview at tag 18, tab frame 0, stats, then the
			// equipment icons.
			background.draw(g, (Screen.width / 2), Screen.height / 2);
			g.setClip(0, 0, Screen.width, Screen.height);

			// 人物动画
			short[] rect = findFrameByTag(18);
			heroAnimation.draw(g, offsetX + rect[0], offsetY + rect[1]);

			// 标签页
			rect = findFrameByTag(0);
			// The clip is one seventh of altImage wide and the image is not shifted, so tab frame
			// 0 shows.
			g.setClip(offsetX + rect[0], offsetY + rect[1],
					altImage.getWidth() / 7, altImage.getHeight());
			g
					.drawImage(altImage, offsetX + rect[0], offsetY + rect[1],
							Graphics.LEFT | Graphics.TOP);

			// 属性值
			g.setClip(0, 0, Screen.width, Screen.height);

			rect = findFrameByTag(1);
			// Tags 1 to 6 show stats 2 to 7 in order; tags 7 and 8 show stat 9 and then stat 8.
			Screen.drawNumber(g, frameImage, player.getStat(2, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(2);
			Screen.drawNumber(g, frameImage, player.getStat(3, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(3);
			Screen.drawNumber(g, frameImage, player.getStat(4, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(4);
			Screen.drawNumber(g, frameImage, player.getStat(5, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(5);
			Screen.drawNumber(g, frameImage, player.getStat(6, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(6);
			Screen.drawNumber(g, frameImage, player.getStat(7, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(7);
			Screen.drawNumber(g, frameImage, player.getStat(9, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(8);
			Screen.drawNumber(g, frameImage, player.getStat(8, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			// 等级
			rect = findFrameByTag(9);
			Screen.drawNumber(g, frameImage, player.getStat(12, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			// 血
			rect = findFrameByTag(10);
			Screen.drawFraction(g, frameImage, player.getStat(0, true), player
					.getStat(0, false), offsetX + rect[0],
					offsetY + rect[1], frameImage.getWidth() / 11,
					frameImage.getHeight());

			// 灵力
			rect = findFrameByTag(11);
			Screen.drawFraction(g, frameImage, player.getStat(1, true), player
					.getStat(1, false), offsetX + rect[0],
					offsetY + rect[1], frameImage.getWidth() / 11,
					frameImage.getHeight());

			// 经验
			rect = findFrameByTag(12);
			Screen.drawFraction(g, frameImage, player.getStat(10, false), Screen.expTable[player
					.getStat(12, false)], offsetX + rect[0],
					offsetY + rect[1], frameImage.getWidth() / 11,
					frameImage.getHeight());

			// 灵石
			rect = findFrameByTag(13);
			Screen.drawNumber(g, frameImage, player.getStat(11, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			if (focusInside) {

				// When focusInside is set, flagImage marks tag 14 + currentMode, the same tags the
				// equipment slots use below.
				rect = findFrameByTag(14 + currentMode);
				g.drawImage(flagImage, offsetX + rect[0], offsetY + rect[1],
						Graphics.HCENTER | Graphics.VCENTER);
			}

			// 装备信息
			for (int i = 0; i < 3; i++) {

				// Worn pieces show at tags 14 to 16, each as the cursorImage frame given by field
				// 0 of its stats.
				if (player.equipped[i] == -1) {
					continue;
				}

				// 光环
				rect = findFrameByTag(i + 14);
				short t = ConfigLoader.getStats(player.equipped[i], 1)[0];
				g.setClip(offsetX + rect[0] - cursorImage.getHeight() / 2,
						offsetY + rect[1] - cursorImage.getHeight() / 2,
						cursorImage.getHeight(), cursorImage.getHeight());
				g.drawImage(cursorImage, offsetX + rect[0] - cursorImage.getHeight() / 2 - t
						* cursorImage.getHeight(), offsetY + rect[1] - cursorImage.getHeight()
						/ 2, Graphics.LEFT | Graphics.TOP);
			}

			// A set id in equipped[3] shows frame 30 at tag 17, the cell the cursor calls 3.
			if (player.equipped[3] != -1) {

				// 光环
				rect = findFrameByTag(17);
				g.setClip(offsetX + rect[0] - cursorImage.getHeight() / 2,
						offsetY + rect[1] - cursorImage.getHeight() / 2,
						cursorImage.getHeight(), cursorImage.getHeight());
				g.drawImage(cursorImage, offsetX + rect[0] - cursorImage.getHeight() / 2 - 30
						* cursorImage.getHeight(), offsetY + rect[1] - cursorImage.getHeight() / 2,
						Graphics.LEFT | Graphics.TOP);
			}

			break;
		}
		// 等级、信息界面
		case 2: {

			// Equipment list screen: hero preview at tag 12, four stats, the slot markers at tags
			// 5 to 8, the item grid and the description window.
			background.draw(g, (Screen.width / 2), Screen.height / 2);

			// 人物动画
			short[] rect = findFrameByTag(12);
			heroAnimation.draw(g, offsetX + rect[0], offsetY + rect[1]);

			// 标签页
			rect = findFrameByTag(0);
			g.setClip(offsetX + rect[0], offsetY + rect[1],
					altImage.getWidth() / 7, altImage.getHeight());
			g
					.drawImage(altImage, offsetX + rect[0], offsetY + rect[1],
							Graphics.LEFT | Graphics.TOP);

			// 属性值
			g.setClip(0, 0, Screen.width, Screen.height);

			rect = findFrameByTag(1);
			Screen.drawNumber(g, frameImage, player.getStat(2, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(2);
			Screen.drawNumber(g, frameImage, player.getStat(3, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(3);
			Screen.drawNumber(g, frameImage, player.getStat(4, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			rect = findFrameByTag(4);
			Screen.drawNumber(g, frameImage, player.getStat(5, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			// 灵石
			rect = findFrameByTag(11);
			Screen.drawNumber(g, frameImage, player.getStat(11, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);

			// 光标
			rect = findFrameByTag(5 + currentMode);
			g.drawImage(flagImage, offsetX + rect[0], offsetY + rect[1],
					Graphics.HCENTER | Graphics.VCENTER);

			// 装备信息
			for (int i = 0; i < 3; i++) {

				if (player.equipped[i] == -1) {
					continue;
				}

				// 光环
				rect = findFrameByTag(i + 5);
				short t = ConfigLoader.getStats(player.equipped[i], 1)[0];
				g.setClip(offsetX + rect[0] - cursorImage.getHeight() / 2,
						offsetY + rect[1] - cursorImage.getHeight() / 2,
						cursorImage.getHeight(), cursorImage.getHeight());
				g.drawImage(cursorImage, offsetX + rect[0] - cursorImage.getHeight() / 2 - t
						* cursorImage.getHeight(), offsetY + rect[1] - cursorImage.getHeight()
						/ 2, Graphics.LEFT | Graphics.TOP);
			}

			// 武器光环
			if (player.equipped[3] != -1) {

				rect = findFrameByTag(8);
				g.setClip(offsetX + rect[0] - cursorImage.getHeight() / 2,
						offsetY + rect[1] - cursorImage.getHeight() / 2,
						cursorImage.getHeight(), cursorImage.getHeight());
				g.drawImage(cursorImage, offsetX + rect[0] - cursorImage.getHeight() / 2 - 30
						* cursorImage.getHeight(), offsetY + rect[1] - cursorImage.getHeight() / 2,
						Graphics.LEFT | Graphics.TOP);
			}

			// 起始位置
			short x1 = findFrameByTag(9)[0];
			// span is the horizontal distance between tags 9 and 10 and serves for both columns
			// and rows, so grid cells are square.
			short x2 = findFrameByTag(10)[0];
			int span = x2 - x1;

			rect = findFrameByTag(9);

			// Fourteen cells, column i % 7 and row i / 7, show entries from hitCounter * 7 on;
			// cells past the list stay blank.
			for (int i = 0; i < 14; i++) {

				// 判断是否为空
				if (i + hitCounter * 7 >= items.size()) {
					continue;
				}

				// 获取品阶
				short t = ConfigLoader.getStats(((Integer) items.elementAt(i
						+ hitCounter * 7)).intValue(), 1)[0];
				int itemCount = ConfigLoader.countItem(((Integer) items.elementAt(i
						+ hitCounter * 7)).intValue());

				// 绘制品阶框
				g.setClip(offsetX + rect[0] + i % 7 * span - cursorImage.getHeight() / 2,
						offsetY + rect[1] + i / 7 * span - cursorImage.getHeight() / 2,
						cursorImage.getHeight(), cursorImage.getHeight());
				// Each cell clips one frame of cursorImage chosen by field 0, and the count is
				// drawn bottom-right inside the cell.
				g.drawImage(cursorImage, offsetX + rect[0] + i % 7 * span - cursorImage.getHeight()
						/ 2 - t * cursorImage.getHeight(), offsetY + rect[1] + i / 7 * span
						- cursorImage.getHeight() / 2, Graphics.LEFT | Graphics.TOP);

				// 绘制数量
				Screen.drawNumber(g, buttonImage, itemCount, offsetX + rect[0] + i
						% 7 * span + cursorImage.getHeight() / 2,
						offsetY + rect[1] + i / 7 * span
								+ cursorImage.getHeight() / 2,
						buttonImage.getWidth() / 11, buttonImage.getHeight(),
						Graphics.BOTTOM | Graphics.RIGHT);
			}

			// The clip is reset before the marker so it is not cut to the last cell.
			g.setClip(0, 0, Screen.width, Screen.height);

			// 绘制物品标记
			g.drawImage(flagImage, offsetX + rect[0] + animFrame % 7 * span,
					offsetY + rect[1] + animFrame / 7 * span,
					Graphics.HCENTER | Graphics.VCENTER);

			// 信息窗口
			rect = background.findFrameByTag(0);
			// background.findFrameByTag returns a window whose elements 2 and 3 are its width and
			// height; characters are 12 pixels wide, so a 144-pixel window holds 12 per line.
			int drawX = offsetX + rect[0];
			int drawY = offsetY + rect[1];
			int viewW = rect[2];
			int viewH = rect[3];
			int sizePerLine = viewW / 12;

			// 获取描述
			String description = null;
			String name = null;

			// Name and description exist only when the cursor is on an entry; past the list
			// nothing is drawn in the window.
			if (animFrame + hitCounter * 7 < items.size()) {
				description = ConfigLoader.getDescription(((Integer) items.elementAt(animFrame
						+ hitCounter * 7)).intValue());
				name = ConfigLoader.getItemName(((Integer) items.elementAt(animFrame + hitCounter
						* 7)).intValue());
			}

			// 描述
			if (description != null) {

				// 滚动计算
				int n = (description.length() % sizePerLine == 0) ? (description.length() / sizePerLine)
						: (description.length() / sizePerLine + 1);

				// n is the number of lines, rounded up. When n is above viewH / 20, frameCounter
				// grows one per paint until it passes n * 20 - viewH + 20 and then restarts at
				// -20; 50 characters at 12 per line give 5 lines, and with viewH 60 the limit is
				// 60.
				if (n > viewH / 20) {
					if (frameCounter++ > n * 20 - viewH + 20) {
						frameCounter = -20;
					}
				} else {
					frameCounter = 0;
				}

				// 不同品质颜色
				short quality = ConfigLoader.getStats(((Integer) items.elementAt(animFrame
						+ hitCounter * 7)).intValue(), 1)[16];
				g.setClip(drawX, drawY, viewW, viewH);

				// Field 16 picks the text color through colorForType.
				Screen.setColors(colorForType(quality), -1);

				// 显示名称
				Screen.drawString(g, name + "\uff1a", drawX, drawY
						- frameCounter, Graphics.BOTTOM | Graphics.LEFT);

				// 显示描述
				for (int i = 0; i < description.length(); i++) {

					// Each character sits at column i % sizePerLine and row i / sizePerLine, 12
					// pixels apart, raised by frameCounter.
					Screen.drawChar(g, description.charAt(i), drawX + (i % sizePerLine)
							* 12, drawY + (i / sizePerLine) * 12
							- frameCounter, Graphics.LEFT | Graphics.TOP);
				}

				Screen.setColors(0, 0);
			}

			break;
		}
		// 属性对比界面
		case 3: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			short[] rect = findFrameByTag(0);
			g.setClip(offsetX + rect[0], offsetY + rect[1],
					altImage.getWidth() / 7, altImage.getHeight());
			g.drawImage(altImage, offsetX + rect[0], offsetY + rect[1],
					Graphics.LEFT | Graphics.TOP);
			g.setClip(0, 0, Screen.width, Screen.height);

			// 当前属性
			int stat2 = player.getStat(2, false);
			// Current stats 2 to 9 are compared with what equipping the selected entry would give.
			int stat3 = player.getStat(3, false);
			int stat4 = player.getStat(4, false);
			int stat5 = player.getStat(5, false);
			int stat6 = player.getStat(6, false);
			int stat7 = player.getStat(7, false);
			int stat8 = player.getStat(8, false);
			int stat9 = player.getStat(9, false);

			// 选中物品的属性加成
			short bonus2 = ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[3];
			short bonus3 = ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[4];
			short bonus4 = ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[5];
			short bonus5 = ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[6];
			short bonus6 = ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[7];
			short bonus7 = ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[8];
			short bonus8 = ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[9];
			short bonus9 = ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[10];

			// 装备后的属性
			int total2 = player.baseStats[2][0] + ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[3];
			// Totals add the entry's fields 3 to 10 to baseStats[k][0] of stats 2 to 9. Stat 4 at
			// 120 with base 100 and bonus 30 gives 130, drawn in red; a nonzero bonus that does
			// not exceed the current value uses bonusNumberImage; a zero bonus shows the current
			// value in plain digits.
			int total3 = player.baseStats[3][0] + ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[4];
			int total4 = player.baseStats[4][0] + ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[5];
			int total5 = player.baseStats[5][0] + ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[6];
			int total6 = player.baseStats[6][0] + ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[7];
			int total7 = player.baseStats[7][0] + ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[8];
			int total8 = player.baseStats[8][0] + ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[9];
			int total9 = player.baseStats[9][0] + ConfigLoader.getStats((Integer) items.elementAt(animFrame + hitCounter * 7), 1)[10];

			rect = findFrameByTag(1);
			Screen.drawNumber(g, total2 > stat2 ? redNumberImage : bonus2 == 0 ? frameImage : bonusNumberImage,
					bonus2 == 0 ? stat2 : total2, offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11, frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);

			rect = findFrameByTag(2);
			Screen.drawNumber(g, total3 > stat3 ? redNumberImage : bonus3 == 0 ? frameImage : bonusNumberImage,
					bonus3 == 0 ? stat3 : total3, offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11, frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);

			rect = findFrameByTag(3);
			Screen.drawNumber(g, total4 > stat4 ? redNumberImage : bonus4 == 0 ? frameImage : bonusNumberImage,
					bonus4 == 0 ? stat4 : total4, offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11, frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);

			rect = findFrameByTag(4);
			Screen.drawNumber(g, total5 > stat5 ? redNumberImage : bonus5 == 0 ? frameImage : bonusNumberImage,
					bonus5 == 0 ? stat5 : total5, offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11, frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);

			rect = findFrameByTag(5);
			Screen.drawNumber(g, total6 > stat6 ? redNumberImage : bonus6 == 0 ? frameImage : bonusNumberImage,
					bonus6 == 0 ? stat6 : total6, offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11, frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);

			rect = findFrameByTag(6);
			Screen.drawNumber(g, total7 > stat7 ? redNumberImage : bonus7 == 0 ? frameImage : bonusNumberImage,
					bonus7 == 0 ? stat7 : total7, offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11, frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);

			rect = findFrameByTag(7);
			// As on the character screen, tag 7 shows stat 9 and tag 8 stat 8.
			Screen.drawNumber(g, total9 > stat9 ? redNumberImage : bonus9 == 0 ? frameImage : bonusNumberImage,
					bonus9 == 0 ? stat9 : total9, offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11, frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);

			rect = findFrameByTag(8);
			Screen.drawNumber(g, total8 > stat8 ? redNumberImage : bonus8 == 0 ? frameImage : bonusNumberImage,
					bonus8 == 0 ? stat8 : total8, offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11, frameImage.getHeight(), Graphics.LEFT | Graphics.TOP);
			break;
		}
		// 任务界面
		case 4: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			// 标签页
			short[] rect = findFrameByTag(0);
			g.setClip(offsetX + rect[0], offsetY + rect[1],
					altImage.getWidth() / 7, altImage.getHeight());
			// The image is shifted five frame widths, so tab frame 5 shows.
			g.drawImage(altImage, offsetX + rect[0] - (altImage.getWidth() / 7) * 5, offsetY
					+ rect[1], Graphics.LEFT | Graphics.TOP);

			g.setClip(0, 0, Screen.width, Screen.height);

			// 任务列表
			if (taskDepth == 0 || taskDepth == 1 || taskDepth == 2) {

				// Up to five rows from entry hitCounter of the chosen list; an entry in state 0
				// shows a row of question marks instead of its name.
				for (int i = 0; i < TaskManager.countOf(currentMode)
						&& i < 5; i++) {

					// 获取每个任务
					TaskManager task = null;

					if (currentMode == 0) {
						task = ((TaskManager) TaskManager.kindZeroEntries.elementAt(i
								+ hitCounter));
					}
					if (currentMode == 1) {
						task = ((TaskManager) TaskManager.kindOneEntries.elementAt(i
								+ hitCounter));
					}

					if (task == null) {
						System.out.println("Stage_Scene.paint(绘制任务界面    获取到的任务为空11)");
						continue;
					}

					rect = findFrameByTag(i + 3);

					// 准备数据
					String title;
					if (task.state == 0) {
						title = "？？？？";
					} else {
						title = task.name;
					}

					// 绘制内容
					Screen.setColors(0xFF0000, 0xFFFF00);
					Screen.drawString(g, title, offsetX + rect[0], offsetY
							+ rect[1], Graphics.LEFT | Graphics.TOP);
					Screen.setColors(0, 0);
				}

				// hitCounter 0 shows only the down arrow, a last page, where hitCounter + 5
				// reaches the count, only the up arrow, and anything between both. arrowImage is
				// two frames wide and the down arrow is its right half.
				if (hitCounter == 0) {

					// 向下图标
					rect = findFrameByTag(10);
					g.setClip(offsetX + rect[0], offsetY + rect[1],
							arrowImage.getWidth() / 2, arrowImage.getHeight());
					g.drawImage(arrowImage, offsetX + rect[0]
							- arrowImage.getWidth() / 2, offsetY + rect[1],
							Graphics.LEFT | Graphics.TOP);
				} else if (hitCounter + 5 >= TaskManager
						.countOf(currentMode)) {

					// 向上图标
					rect = findFrameByTag(9);
					g.setClip(offsetX + rect[0], offsetY + rect[1],
							arrowImage.getWidth() / 2, arrowImage.getHeight());
					g.drawImage(arrowImage, offsetX + rect[0], offsetY + rect[1],
							Graphics.LEFT | Graphics.TOP);
				} else {

					// 向上图标
					rect = findFrameByTag(9);
					g.setClip(offsetX + rect[0], offsetY + rect[1],
							arrowImage.getWidth() / 2, arrowImage.getHeight());
					g.drawImage(arrowImage, offsetX + rect[0], offsetY + rect[1],
							Graphics.LEFT | Graphics.TOP);

					// 向下图标
					rect = findFrameByTag(10);
					g.setClip(offsetX + rect[0], offsetY + rect[1],
							arrowImage.getWidth() / 2, arrowImage.getHeight());
					g.drawImage(arrowImage, offsetX + rect[0]
							- arrowImage.getWidth() / 2, offsetY + rect[1],
							Graphics.LEFT | Graphics.TOP);
				}

				g.setClip(0, 0, Screen.width, Screen.height);

				// 绘制分类标识
				if (taskDepth == 1 || taskDepth == 2) {

					// From depth 1 the chosen list's label at tag 1 or 2 is marked.
					rect = findFrameByTag(currentMode + 1);
					g.drawImage(taskListMarkerImage, offsetX + rect[0], offsetY
							+ rect[1], Graphics.LEFT | Graphics.TOP);
				}

				// 绘制选中标识
				if (taskDepth == 2) {

					// At depth 2 the row cursor is drawn at tag animFrame + 3, the same tags the
					// rows use.
					rect = findFrameByTag(animFrame + 3);
					g.drawImage(taskCursorImage, offsetX + rect[0], offsetY
							+ rect[1], Graphics.LEFT | Graphics.TOP);
				}
			}

			// 绘制任务说明
			if (taskDepth == 2) {

				TaskManager task = null;
				if (currentMode == 0) {
					task = ((TaskManager) TaskManager.kindZeroEntries.elementAt(animFrame
							+ hitCounter));
				}
				if (currentMode == 1) {
					task = ((TaskManager) TaskManager.kindOneEntries.elementAt(animFrame
							+ hitCounter));
				}

				if (task == null) {
					System.out.println("Stage_Scene.paint(绘制任务界面    获取到的任务为空)");
					// This return ends render for the frame, so the money counter, the notices and
					// the dialog layer are not painted this time.
					return;
				}

				// 信息窗口
				rect = background.findFrameByTag(2);
				int drawX = offsetX + rect[0];
				int drawY = offsetY + rect[1];
				int viewW = rect[2];
				int viewH = rect[3];
				int sizePerLine = viewW / 12;

				// 获取描述
				if (task.state == 0) {
					infoStr = "未接受任务";
				} else if (task.state == 1) {
					infoStr = "可接任务";
				} else if (task.state == 2) {
					// States 2 and 3 show the entry's own label; states 0, 1, 4 and 5 show fixed
					// text, and any other state shows nothing.
					infoStr = task.label;
				} else if (task.state == 3) {
					infoStr = task.label;
				} else if (task.state == 4) {
					infoStr = "完成！！！";
				} else if (task.state == 5) {
					infoStr = "已过期";
				}

				// 描述
				if (infoStr != null) {

					// 滚动计算
					int n = (infoStr.length() % sizePerLine == 0) ? (infoStr.length() / sizePerLine)
							: (infoStr.length() / sizePerLine + 1);

					if (n > viewH / 20) {
						if (frameCounter++ > n * 20 - viewH + 20) {
							frameCounter = -20;
						}
					} else {
						frameCounter = 0;
					}

					g.setColor(0xFFFFFF);
					g.setClip(drawX, drawY, viewW, viewH);

					Screen.setColors(0xFFFF00, -1);

					// 显示描述
					for (int i = 0; i < infoStr.length(); i++) {

						Screen.drawChar(g, infoStr.charAt(i), drawX + (i % sizePerLine)
								* 12, drawY + (i / sizePerLine) * 12
								- frameCounter, Graphics.LEFT | Graphics.TOP);
					}

					Screen.setColors(0, 0);
				}
			}

			// 钱币
			rect = findFrameByTag(8);
			// Money, stat 11, at tag 8.
			Screen.drawNumber(g, frameImage, player.getStat(11, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);
			break;
		}
		// 锻造、商店界面
		case 5: {

			// Tab bar and panel share one layout; the pickers of states 2 to 4 use another.
			if (forgeState == 0 || forgeState == 1) {

				background.draw(g, (Screen.width / 2), Screen.height / 2);

				// 标签页
				short[] rect = findFrameByTag(0);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						altImage.getWidth() / 7, altImage.getHeight());
				// A shift of four frame widths shows tab frame 4.
				g.drawImage(altImage, offsetX + rect[0] - ((altImage.getWidth() / 7) << 2), offsetY
						+ rect[1], Graphics.LEFT | Graphics.TOP);

				g.setClip(0, 0, Screen.width, Screen.height);

				rect = findFrameByTag(6);
				// The fixed 300 matches the stat 11 minimum that the forge checks.
				Screen.drawNumber(g, frameImage, 300, offsetX + rect[0], offsetY
						+ rect[1], frameImage.getWidth() / 11, frameImage
						.getHeight(), Graphics.LEFT | Graphics.TOP);

				// 钱币
				rect = findFrameByTag(7);
				Screen.drawNumber(g, frameImage, player.getStat(11, false),
						offsetX + rect[0], offsetY + rect[1],
						frameImage.getWidth() / 11,
						frameImage.getHeight(), Graphics.LEFT
								| Graphics.TOP);

				if (forgeState == 1) {

					// 光标
					short t;
					rect = findFrameByTag(currentMode + 1);

					// Cells 3 and 4 use cornerImage as their marker; cells 0 to 2 use flagImage.
					if (currentMode > 2) {
						g.drawImage(cornerImage, offsetX + rect[0], offsetY + rect[1],
								Graphics.HCENTER | Graphics.VCENTER);
					} else {
						g.drawImage(flagImage, offsetX + rect[0], offsetY + rect[1],
								Graphics.HCENTER | Graphics.VCENTER);
					}

					rect = findFrameByTag(3);
					// forgePicks entries are passed to ConfigLoader.getStats as item ids, and
					// -1 means an empty slot. Tags 3, 2 and 1 show entries 1, 0 and 2.
					if (forgePicks[1] != -1) {

						t = ConfigLoader.getStats(forgePicks[1], 1)[0];
						g.setClip(offsetX + rect[0] - cursorImage.getHeight() / 2,
								offsetY + rect[1] - cursorImage.getHeight() / 2, cursorImage
										.getHeight(), cursorImage.getHeight());
						g.drawImage(cursorImage, offsetX + rect[0] - cursorImage.getHeight() / 2
								- t * cursorImage.getHeight(), offsetY + rect[1] - cursorImage
								.getHeight()
								/ 2, Graphics.LEFT | Graphics.TOP);
					}

					rect = findFrameByTag(2);
					if (forgePicks[0] != -1) {

						t = ConfigLoader.getStats(forgePicks[0], 1)[0];
						g.setClip(offsetX + rect[0] - cursorImage.getHeight() / 2,
								offsetY + rect[1] - cursorImage.getHeight() / 2, cursorImage
										.getHeight(), cursorImage.getHeight());
						g.drawImage(cursorImage, offsetX + rect[0] - cursorImage.getHeight() / 2
								- t * cursorImage.getHeight(), offsetY + rect[1] - cursorImage
								.getHeight()
								/ 2, Graphics.LEFT | Graphics.TOP);
					}

					rect = findFrameByTag(1);
					if (forgePicks[2] != -1) {

						t = ConfigLoader.getStats(forgePicks[2], 1)[0];
						g.setClip(offsetX + rect[0] - cursorImage.getHeight() / 2,
								offsetY + rect[1] - cursorImage.getHeight() / 2, cursorImage
										.getHeight(), cursorImage.getHeight());
						g.drawImage(cursorImage, offsetX + rect[0] - cursorImage.getHeight() / 2
								- t * cursorImage.getHeight(), offsetY + rect[1] - cursorImage
								.getHeight()
								/ 2, Graphics.LEFT | Graphics.TOP);
					}

					// 说明窗口
					if (currentMode < 3) {

						// Help text for cells 0 to 2 goes in a fixed panel, 12 characters per
						// line, clipped to 145 by 60 at (45, 165).
						Screen.drawPanel(g, DialogManager.transparentImage.getWidth(),
								DialogManager.transparentImage.getHeight(), 40, 160, 155, 70);

						int textX = 0;
						int textY = 0;
						int viewW = 0;
						int viewH = 0;
						int sizePerLine = 0;

						if (currentMode == 0) {
							infoStr = "放入锻造石，锻造武器成功率达到百分之百。否则，锻造武器会有失败的可能。注，不放入锻造石也可锻造。";
						} else if (currentMode == 1) {
							infoStr = "只能锻造武器。锻造武器成功后，能力会大大提升。失败则武器破损消失。";
						} else if (currentMode == 2) {
							infoStr = "不同颜色的装备只能对应不同颜色的炼化石。";
						}

						if (infoStr != null) {

							// 滚动计算
							int n = (infoStr.length() % 12 == 0) ? (infoStr
									.length() / 12)
									: (infoStr.length() / 12 + 1);

							// With a 60-pixel window the text scrolls when it has more than 3
							// lines, using the same counter limit as the other windows with viewH
							// 60.
							if (n > 3) {
								if (frameCounter++ > n * 20 - 60
										+ 20) {
									frameCounter = -20;
								}
							} else {
								frameCounter = 0;
							}

							g.setColor(0xFFFFFF);
							g.setClip(45, 165, 145, 60);

							Screen.setColors(0xFFFF00, -1);

							// 显示描述
							for (int i = 0; i < infoStr.length(); i++) {

								Screen.drawChar(g, infoStr.charAt(i), 45
										+ (i % 12) * 12, 165
										+ (i / 12) * 12
										- frameCounter, Graphics.LEFT | Graphics.TOP);
							}

							Screen.setColors(0, 0);
						}
					}
				}
			} else if (forgeState == 2 || forgeState == 3 || forgeState == 4) {

				background.draw(g, (Screen.width / 2), Screen.height / 2);

				// 标签页
				short[] rect = findFrameByTag(0);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						altImage.getWidth() / 7, altImage.getHeight());
				// A shift of one frame width shows tab frame 1 in all three pickers.
				g.drawImage(altImage, offsetX + rect[0] - (altImage.getWidth() / 7), offsetY
						+ rect[1], Graphics.LEFT | Graphics.TOP);

				g.setClip(0, 0, Screen.width, Screen.height);

				// 起始位置
				short x1 = findFrameByTag(5)[0];
				short x2 = findFrameByTag(6)[0];
				// Same square spacing as the list, taken from tags 5 and 6.
				int span = x2 - x1;

				rect = findFrameByTag(5);

				// Twenty cells, column i % 5 and row i / 5, show entries from bonusCounter * 5 on.
				for (int i = 0; i < 5 * 4; i++) {

					// 判断是否为空
					if (i + bonusCounter * 5 >= items.size()) {
						continue;
					}

					// 获取品阶
					short t = ConfigLoader.getStats(((Integer) items.elementAt(i
							+ bonusCounter * 5)).intValue(), 1)[0];

					// 绘制品阶框
					g.setClip(offsetX + rect[0] + i % 5 * span - cursorImage.getHeight() / 2,
							offsetY + rect[1] + i / 5 * span - cursorImage.getHeight() / 2,
							cursorImage.getHeight(), cursorImage.getHeight());
					g.drawImage(cursorImage, offsetX + rect[0] + i
							% 5 * span - cursorImage.getHeight() / 2 - t * cursorImage.getHeight(),
							offsetY + rect[1] + i / 5 * span - cursorImage.getHeight() / 2,
							Graphics.LEFT | Graphics.TOP);

					// 绘制数量
					int itemCount = ConfigLoader.countItem(((Integer) items.elementAt(i
							+ bonusCounter * 5)).intValue());

					Screen.drawNumber(g, buttonImage, itemCount, offsetX + rect[0] + i
							% 5 * span + cursorImage.getHeight() / 2, offsetY + rect[1]
							+ i / 5 * span + cursorImage.getHeight() / 2,
							buttonImage.getWidth() / 11, buttonImage.getHeight(),
							Graphics.BOTTOM | Graphics.RIGHT);
				}

				g.setClip(0, 0, Screen.width, Screen.height);

				// 绘制物品标记
				g.drawImage(flagImage, offsetX + rect[0] + animFrame % 5 * span,
						offsetY + rect[1] + animFrame / 5 * span,
						Graphics.HCENTER | Graphics.VCENTER);

				// cornerImage marks tag 1 in forgeState 3 and tag 4 in states 2 and 4.
				rect = findFrameByTag(forgeState == 3 ? 1 : 4);
				// The category marker sits at tag 1 for the weapon picker and tag 4 for the two
				// stone pickers.
				g.drawImage(cornerImage, rect[0] + offsetX, rect[1] + offsetY,
						Graphics.TOP | Graphics.LEFT);

				// 窗口
				rect = background.findFrameByTag(1);
				int drawX = offsetX + rect[0];
				int drawY = offsetY + rect[1];
				int viewW = rect[2];
				int viewH = rect[3];
				int sizePerLine = viewW / 12;

				// 获取描述
				String description = null;
				String name = null;

				if (animFrame + bonusCounter * 5 < items.size()) {
					description = ConfigLoader.getDescription(((Integer) items.elementAt(animFrame
							+ bonusCounter * 5)).intValue());
					name = ConfigLoader.getItemName(((Integer) items.elementAt(animFrame + bonusCounter
							* 5)).intValue());
				}

				// 描述
				if (description != null) {

					// 滚动计算
					int n = (description.length() % sizePerLine == 0) ? (description.length() / sizePerLine)
							: (description.length() / sizePerLine + 1);

					if (n > viewH / 20) {
						if (frameCounter++ > n * 20 - viewH + 20) {
							frameCounter = -20;
						}
					} else {
						frameCounter = 0;
					}

					// 不同品质颜色
					short quality = ConfigLoader.getStats(((Integer) items.elementAt(animFrame
							+ bonusCounter * 5)).intValue(), 1)[16];

					Screen.setColors(colorForType(quality), -1);

					// 显示名称
					g.setClip(0, 0, Screen.width, Screen.height);
					// The name is drawn at the window top without scrolling; the description
					// starts 15 pixels lower and scrolls under it.
					Screen.drawString(g, name + "\uff1a", drawX, drawY,
							Graphics.BOTTOM | Graphics.LEFT);

					// 显示描述
					g.setClip(drawX, drawY, viewW, viewH);

					for (int i = 0; i < description.length(); i++) {

						Screen.drawChar(g, description.charAt(i), drawX + (i % sizePerLine)
								* 12,
								drawY + (i / sizePerLine) * 12 - frameCounter
										+ 15, Graphics.LEFT | Graphics.TOP);
					}

					// The colors are left white after the text here, where the other screens reset
					// them to 0.
					Screen.setColors(0xFFFFFF, 0xFFFFFF);
				}

				// 钱币
				rect = findFrameByTag(7);
				Screen.drawNumber(g, frameImage, player.getStat(11, false),
						offsetX + rect[0], offsetY + rect[1],
						frameImage.getWidth() / 11,
						frameImage.getHeight(), Graphics.LEFT
								| Graphics.TOP);
			}
			break;
		}
		case 6: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);
			break;
		}
		// 地图界面
		case 7: {

			// System menu: the cursor is drawn at tag currentMode, tags 0 to 4.
			background.draw(g, (Screen.width / 2), Screen.height / 2);

			// 光标
			short[] rect = findFrameByTag(0 + currentMode);

			g.drawImage(optionCursorImage, rect[0] + offsetX, rect[1] + offsetY,
					Graphics.LEFT | Graphics.TOP);
			break;
		}
		// 主菜单
		case 8: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);
			g.setColor(0xFFFFFF);

			// 横向菜单
			short[] rect = findFrameByTag(0);
			Screen.setColors(0xFFFF00, -1);
			// The three save slot labels come from Screen.slotLabels, drawn 6 pixels above their
			// tags; the cursor is at tag currentMode.
			Screen.drawString(g, Screen.slotLabels[0], offsetX + rect[0], offsetY
					+ rect[1] - 6, Graphics.TOP | Graphics.HCENTER);

			rect = findFrameByTag(1);
			Screen.drawString(g, Screen.slotLabels[1], offsetX + rect[0], offsetY
					+ rect[1] - 6, Graphics.TOP | Graphics.HCENTER);

			rect = findFrameByTag(2);
			Screen.drawString(g, Screen.slotLabels[2], offsetX + rect[0], offsetY
					+ rect[1] - 6, Graphics.TOP | Graphics.HCENTER);

			Screen.setColors(0, 0);

			// 光标
			rect = findFrameByTag(currentMode);
			g.drawImage(slotCursorImage, offsetX + rect[0], offsetY + rect[1],
					Graphics.HCENTER | Graphics.VCENTER);

			break;
		}
		// 临时仓库
		case 9: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			// 标签页
			short[] rect = findFrameByTag(0);
			g.setClip(offsetX + rect[0], offsetY + rect[1],
					altImage.getWidth() / 7, altImage.getHeight());
			// A shift of six frame widths shows tab frame 6.
			g.drawImage(altImage, offsetX + rect[0] - (altImage.getWidth() / 7) * 6, offsetY
					+ rect[1], Graphics.LEFT | Graphics.TOP);

			g.setClip(0, 0, Screen.width, Screen.height);

			// 起始位置
			short x1 = findFrameByTag(1)[0];
			short x2 = findFrameByTag(2)[0];
			int span = x2 - x1;

			rect = findFrameByTag(1);

			// All 40 slots are drawn seven per row, skipping -1, so rows five and six show slots
			// 28 to 39 even though the cursor stops at 27.
			for (int i = 0; i < itemSlots.length; i++) {

				// 判断是否为空
				if (itemSlots[i] == -1) {
					continue;
				}

				// 获取品阶
				short t = ConfigLoader.getStats(itemSlots[i], 1)[0];

				// 绘制品阶框
				g.setClip(offsetX + rect[0] + i % 7 * span - cursorImage.getHeight() / 2, offsetY
						+ rect[1] + i / 7 * span - cursorImage.getHeight() / 2, cursorImage
						.getHeight(), cursorImage.getHeight());
				g.drawImage(cursorImage, offsetX + rect[0] + i % 7 * span - cursorImage.getHeight()
						/ 2 - t * cursorImage.getHeight(), offsetY + rect[1] + i / 7 * span
						- cursorImage.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
			}

			// The marker and the description window appear only after the grid has been entered.
			if (itemShopState == 1 || itemShopState == 2) {

				g.setClip(0, 0, Screen.width, Screen.height);

				// 绘制物品标记
				g.drawImage(flagImage, offsetX + rect[0] + currentMode % 7 * span, offsetY + rect[1]
						+ currentMode / 7 * span, Graphics.HCENTER | Graphics.VCENTER);

				// 窗口信息
				rect = background.findFrameByTag(3);
				int drawX = offsetX + rect[0];
				int drawY = offsetY + rect[1];
				int viewW = rect[2];
				int viewH = rect[3];
				int sizePerLine = viewW / 12;
				String description;

				if ((description = ConfigLoader.getDescription(itemSlots[currentMode])) != null) {

					String name = ConfigLoader.getItemName(itemSlots[currentMode]);
					// Field 17, shown as the required level when positive.
					short levelNeed = ConfigLoader.getStats(itemSlots[currentMode], 1)[17];

					// 滚动计算
					int n = (description.length() % sizePerLine == 0) ? (description.length() / sizePerLine)
							: (description.length() / sizePerLine + 1);

					if (n > viewH / 20) {
						if (frameCounter++ > n * 20 - viewH + 20) {
							frameCounter = -20;
						}
					} else {
						frameCounter = 0;
					}

					// 不同品质颜色
					short quality = ConfigLoader.getStats(itemSlots[currentMode],
							1)[16];
					Screen.setColors(colorForType(quality), -1);

					g.setClip(0, 0, Screen.width, Screen.height);

					// 显示名称
					Screen.drawString(g, name + ":", drawX, drawY,
							Graphics.BOTTOM | Graphics.LEFT);

					// The required level follows the name assuming 12 pixels per character: the
					// label at name length times 12, the number five characters later, and the
					// closing bracket one or two Screen.fontSpacing further for one- or two-digit
					// levels, minus 3.
					if (levelNeed > 0) {

						Screen.drawString(g, "(所需等级:", drawX + name.length()
								* 12, drawY,
								Graphics.BOTTOM | Graphics.LEFT);

						Screen.setColors(0xFF0000, -1);
						Screen.drawString(g, String.valueOf(levelNeed), drawX
								+ (name.length() + 5) * 12, drawY,
								Graphics.BOTTOM | Graphics.LEFT);

						Screen.setColors(colorForType(quality), -1);
						Screen.drawString(g, ")", drawX + (name.length() + 5) * 12 + (levelNeed > 9 ? 2 : 1)
								* Screen.fontSpacing - 3, drawY, Graphics.BOTTOM | Graphics.LEFT);
					}

					g.setClip(drawX, drawY, viewW, viewH);

					// 显示描述
					String[] descs = Screen.wrapText(description, Screen.width - 96,
							0);

					// The description is wrapped by Screen.wrapText to Screen.width - 96 and drawn
					// a line every 12 pixels, 15 below the name, raised by frameCounter.
					for (int i = 0; i < descs.length; i++) {

						Screen.drawString(g, descs[i], drawX, drawY + i * 12
								- frameCounter + 15, Graphics.LEFT | Graphics.TOP);
					}
					Screen.setColors(0xFFFFFF, 0xFFFFFF);
				}
			}
			if (itemShopState == 2) {
				// The buy prompt shows the price, field 11, with option entries 12 and 5,
				// highlighted by animFrame.
				Screen.drawOptionMenu(g, ConfigLoader.getStats(itemSlots[currentMode], 1)[11], 11, new int[]{
						12, 5}, animFrame, popupFrameImage, optionMarkerImage, redNumberImage);
			}

			// 钱币
			rect = findFrameByTag(3);
			Screen.drawNumber(g, frameImage, player.getStat(11, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);
			break;
		}

		// 物品列表
		case 10: {

			// Category screen: tab frame 1, the list of the chosen category, a focus marker and
			// the scroll arrows.
			background.draw(g, (Screen.width / 2), Screen.height / 2);

			// 标签页
			short[] rect = findFrameByTag(0);
			g.setClip(offsetX + rect[0], offsetY + rect[1],
					altImage.getWidth() / 7, altImage.getHeight());
			g.drawImage(altImage, offsetX + rect[0] - (altImage.getWidth() / 7), offsetY
					+ rect[1], Graphics.LEFT | Graphics.TOP);

			g.setClip(0, 0, Screen.width, Screen.height);

			// 起始位置
			short x1 = findFrameByTag(5)[0];
			short x2 = findFrameByTag(6)[0];
			int span = x2 - x1;

			rect = findFrameByTag(5);

			// This loop stops at the end of the list instead of skipping.
			for (int i = 0; i < 5 * 4 && i + bonusCounter * 5 < items.size(); i++) {

				// 获取品阶
				short t = ConfigLoader.getStats(((Integer) items.elementAt(i
						+ bonusCounter * 5)).intValue(), 1)[0];

				// 绘制品阶框
				g.setClip(offsetX + rect[0] + i % 5 * span - cursorImage.getHeight() / 2,
						offsetY + rect[1] + i / 5 * span - cursorImage.getHeight() / 2,
						cursorImage.getHeight(), cursorImage.getHeight());
				g.drawImage(cursorImage, offsetX + rect[0] + i
						% 5 * span - cursorImage.getHeight() / 2 - t * cursorImage.getHeight(),
						offsetY + rect[1] + i / 5 * span - cursorImage.getHeight() / 2,
						Graphics.LEFT | Graphics.TOP);

				// 绘制数量
				int itemCount = ConfigLoader.countItem(((Integer) items.elementAt(i
						+ bonusCounter * 5)).intValue());

				Screen.drawNumber(g, buttonImage, itemCount, offsetX + rect[0] + i
						% 5 * span + cursorImage.getHeight() / 2, offsetY + rect[1]
						+ i / 5 * span + cursorImage.getHeight() / 2,
						buttonImage.getWidth() / 11, buttonImage.getHeight(),
						Graphics.BOTTOM | Graphics.RIGHT);
			}

			g.setClip(0, 0, Screen.width, Screen.height);

			// The category marker appears only while focus is inside the list.
			if (focusInside) {
				rect = findFrameByTag(1 + currentMode);
				g.drawImage(cornerImage, rect[0] + offsetX, rect[1] + offsetY,
						Graphics.TOP | Graphics.LEFT);
			}

			// 绘制箭头
			if (bonusCounter == 0) {

				// 向下图标
				rect = findFrameByTag(9);
				// With no rows scrolled only the down arrow shows, at 7 or more rows only the up
				// arrow, otherwise both.
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						arrowImage.getWidth() / 2, arrowImage.getHeight());
				g.drawImage(arrowImage, offsetX + rect[0] - arrowImage.getWidth() / 2, offsetY
						+ rect[1], Graphics.LEFT | Graphics.TOP);
			} else if (bonusCounter >= 7) {

				// 向上图标
				rect = findFrameByTag(8);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						arrowImage.getWidth() / 2, arrowImage.getHeight());
				g.drawImage(arrowImage, offsetX + rect[0], offsetY + rect[1],
						Graphics.LEFT | Graphics.TOP);
			} else {

				// 向上图标
				rect = findFrameByTag(8);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						arrowImage.getWidth() / 2, arrowImage.getHeight());
				g.drawImage(arrowImage, offsetX + rect[0], offsetY + rect[1],
						Graphics.LEFT | Graphics.TOP);

				// 向下图标
				rect = findFrameByTag(9);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						arrowImage.getWidth() / 2, arrowImage.getHeight());
				g.drawImage(arrowImage, offsetX + rect[0] - arrowImage.getWidth() / 2, offsetY
						+ rect[1], Graphics.LEFT | Graphics.TOP);
			}

			// 钱币
			rect = findFrameByTag(7);
			Screen.drawNumber(g, frameImage, player.getStat(11, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);
			break;
		}

		// 背包
		case 11: {

			// Sell grid: same layout as mode 10 plus the cell marker, the description window and
			// the sell prompt.
			background.draw(g, (Screen.width / 2), Screen.height / 2);

			// 标签页
			short[] rect = findFrameByTag(0);
			g.setClip(offsetX + rect[0], offsetY + rect[1],
					altImage.getWidth() / 7, altImage.getHeight());
			g.drawImage(altImage, offsetX + rect[0] - (altImage.getWidth() / 7), offsetY
					+ rect[1], Graphics.LEFT | Graphics.TOP);

			// 起始位置
			short x1 = findFrameByTag(5)[0];
			short x2 = findFrameByTag(6)[0];
			int span = x2 - x1;

			rect = findFrameByTag(5);

			for (int i = 0; i < 5 * 4 && i + bonusCounter * 5 < items.size(); i++) {

				// 获取品阶
				short t = ConfigLoader.getStats(((Integer) items.elementAt(i
						+ bonusCounter * 5)).intValue(), 1)[0];

				// 绘制品阶框
				g.setClip(offsetX + rect[0] + i % 5 * span - cursorImage.getHeight() / 2,
						offsetY + rect[1] + i / 5 * span - cursorImage.getHeight() / 2,
						cursorImage.getHeight(), cursorImage.getHeight());
				g.drawImage(cursorImage, offsetX + rect[0] + i
						% 5 * span - cursorImage.getHeight() / 2 - t * cursorImage.getHeight(),
						offsetY + rect[1] + i / 5 * span - cursorImage.getHeight() / 2,
						Graphics.LEFT | Graphics.TOP);

				// 绘制数量
				int itemCount = ConfigLoader.countItem(((Integer) items.elementAt(i
						+ bonusCounter * 5)).intValue());

				Screen.drawNumber(g, buttonImage, itemCount, offsetX + rect[0] + i
						% 5 * span + cursorImage.getHeight() / 2, offsetY + rect[1]
						+ i / 5 * span + cursorImage.getHeight() / 2,
						buttonImage.getWidth() / 11, buttonImage.getHeight(),
						Graphics.BOTTOM | Graphics.RIGHT);
			}

			g.setClip(0, 0, Screen.width, Screen.height);

			// 绘制物品标记
			g.drawImage(flagImage, offsetX + rect[0] + animFrame % 5 * span,
					offsetY + rect[1] + animFrame / 5 * span,
					Graphics.HCENTER | Graphics.VCENTER);

			// The category chosen in mode 10 stays marked at tag 1 + currentMode.
			rect = findFrameByTag(1 + currentMode);

			g.drawImage(cornerImage, rect[0] + offsetX, rect[1] + offsetY,
					Graphics.TOP | Graphics.LEFT);

			// 窗口
			rect = background.findFrameByTag(1);
			int drawX = offsetX + rect[0];
			int drawY = offsetY + rect[1];
			int viewW = rect[2];
			int viewH = rect[3];
			int sizePerLine = viewW / 12;

			// 获取描述
			String description = null;
			String name = null;
			int levelNeed = 0;

			// Name, description and required level are read only when the cursor is on an entry.
			if (animFrame + bonusCounter * 5 < items.size()) {
				description = ConfigLoader.getDescription(((Integer) items.elementAt(animFrame
						+ bonusCounter * 5)).intValue());
				name = ConfigLoader.getItemName(((Integer) items.elementAt(animFrame + bonusCounter
						* 5)).intValue());
				levelNeed = ConfigLoader.getStats((Integer) items.elementAt(animFrame + bonusCounter
						* 5), 1)[17];
			}

			// 描述
			if (description != null) {

				// 滚动计算
				int n = (description.length() % sizePerLine == 0) ? (description.length() / sizePerLine)
						: (description.length() / sizePerLine + 1);

				if (n > viewH / 20) {
					if (frameCounter++ > n * 20 - viewH + 20) {
						frameCounter = -20;
					}
				} else {
					frameCounter = 0;
				}

				// 不同品质颜色
				short quality = ConfigLoader.getStats(((Integer) items.elementAt(animFrame
						+ bonusCounter * 5)).intValue(), 1)[16];
				Screen.setColors(colorForType(quality), -1);

				// 显示名称
				g.setClip(0, 0, Screen.width, Screen.height);
				Screen.drawString(g, name, drawX, drawY,
						Graphics.BOTTOM | Graphics.LEFT);

				// The required level is drawn beside the name with the same character arithmetic
				// as in mode 9.
				if (levelNeed > 0) {

					Screen.drawString(g, "(所需等级:", drawX + name.length()
							* 12, drawY,
							Graphics.BOTTOM | Graphics.LEFT);

					Screen.setColors(0xFF0000, -1);
					Screen.drawString(g, String.valueOf(levelNeed), drawX
							+ (name.length() + 5) * 12, drawY,
							Graphics.BOTTOM | Graphics.LEFT);

					Screen.setColors(colorForType(quality), -1);
					Screen.drawString(g, ")", drawX + (name.length() + 5) * 12 + (levelNeed > 9 ? 2 : 1)
							* Screen.fontSpacing - 3, drawY, Graphics.BOTTOM | Graphics.LEFT);
				}

				// 显示描述
				g.setClip(drawX, drawY, viewW, viewH);
				String[] descs = Screen.wrapText(description, Screen.width - 96,
						0);

				for (int i = 0; i < descs.length; i++) {

					Screen.drawString(g, descs[i], drawX, drawY + i * 12
							- frameCounter + 15, Graphics.LEFT | Graphics.TOP);
				}
				Screen.setColors(0xFFFFFF, 0xFFFFFF);
			}

			// When sellState is 1, the option list is shown with hitCounter as its selection.
			if (sellState == 1) {

				// 绘制弹出列表
				Screen.drawOptionMenu(g, -1, -1, new int[]{4, 5}, hitCounter,
						popupFrameImage, optionMarkerImage, redNumberImage);
			}

			// 绘制箭头
			if (bonusCounter == 0) {

				// 向下图标
				rect = findFrameByTag(9);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						arrowImage.getWidth() / 2, arrowImage.getHeight());
				g.drawImage(arrowImage, offsetX + rect[0] - arrowImage.getWidth() / 2, offsetY
						+ rect[1], Graphics.LEFT | Graphics.TOP);
			} else if (bonusCounter >= 7) {

				// 向上图标
				rect = findFrameByTag(8);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						arrowImage.getWidth() / 2, arrowImage.getHeight());
				g.drawImage(arrowImage, offsetX + rect[0], offsetY + rect[1],
						Graphics.LEFT | Graphics.TOP);
			} else {

				// 向上图标
				rect = findFrameByTag(8);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						arrowImage.getWidth() / 2, arrowImage.getHeight());
				g.drawImage(arrowImage, offsetX + rect[0], offsetY + rect[1],
						Graphics.LEFT | Graphics.TOP);

				// 向下图标
				rect = findFrameByTag(9);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						arrowImage.getWidth() / 2, arrowImage.getHeight());
				g.drawImage(arrowImage, offsetX + rect[0] - arrowImage.getWidth() / 2, offsetY
						+ rect[1], Graphics.LEFT | Graphics.TOP);
			}

			// 钱币
			rect = findFrameByTag(7);
			// Money at tag 7, drawn over the prompt and arrows.
			Screen.drawNumber(g, frameImage, player.getStat(11, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);
			break;
		}

		// 装备栏
		case 12: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			// 属性面板
			if (magicState == 0 || magicState == 1 || magicState == 2
					|| magicState == 3) {

				short[] rect = findFrameByTag(0);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						altImage.getWidth() / 7, altImage.getHeight());
				// A shift of two frame widths shows tab frame 2.
				g.drawImage(altImage, offsetX + rect[0] - ((altImage.getWidth() / 7) << 1), offsetY
						+ rect[1], Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, Screen.width, Screen.height);

				// 加载基本数据
				for (int i = 0; i < activeSlots.length; i++) {

					// Tags 1 to 11 show field 8 over field 9 of each active slot.
					rect = findFrameByTag(i + 1);
					short[] stats;

					// A null result from getSkillStats leaves the slot blank. Fields 8 and 9
					// are shown as a fraction at tag i+1.
					if ((stats = ConfigLoader.getSkillStats(
							activeSlots[i])) != null) {

						Screen.drawFraction(g, buttonImage, stats[8], stats[9],
								offsetX + rect[0], offsetY + rect[1],
								buttonImage.getWidth() / 11, buttonImage.getHeight());
					}
				}

				g.setClip(0, 0, Screen.width, Screen.height);

				// 加载基本动画
				for (int i = 0; i < activeSlots.length; i++) {

					// Tags 12 to 22 get the glow marker when field 8 is 0, the same cells whose
					// shortcut assignment is refused.
					rect = findFrameByTag(i + 12);
					short[] stats;

					if ((stats = ConfigLoader.getSkillStats(
							activeSlots[i])) != null && stats[8] == 0) {

						g.drawImage(glowImage, offsetX + rect[0], offsetY
								+ rect[1], Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			}

			// 绘制对话框
			if (magicState == 1) {

				// 绘制物品标记
				short[] rect = findFrameByTag(animFrame);
				// The cursor tag is animFrame itself, 12 to 22.
				g.drawImage(flagImage, offsetX + rect[0], offsetY + rect[1],
						Graphics.HCENTER | Graphics.VCENTER);

				// 基本窗口
				if (animFrame > 16) {

					// Cells above tag 16 put the name panel at y 60 and the text panel at y 80;
					// the rest use y 140 and 160.
					Screen.drawPanel(g, DialogManager.transparentImage.getWidth(),
							DialogManager.transparentImage.getHeight(), 40, 60, 70,
							20);
					Screen.drawPanel(g, DialogManager.transparentImage.getWidth(),
							DialogManager.transparentImage.getHeight(), 40, 80, 155,
							70);
				} else {

					Screen.drawPanel(g, DialogManager.transparentImage.getWidth(),
							DialogManager.transparentImage.getHeight(), 40, 140, 70,
							20);
					Screen.drawPanel(g, DialogManager.transparentImage.getWidth(),
							DialogManager.transparentImage.getHeight(), 40, 160, 155,
							70);
				}

				int textX = 0;
				// Text starts at y 85 or 165, matching the panel chosen above; the name goes 22
				// pixels higher.
				int textY = animFrame > 16 ? 85 : 165;
				int viewW = 0;
				int viewH = 0;
				int sizePerLine = 0;

				// 获取名称
				String title = ConfigLoader.getSkillName(activeSlots[animFrame - 12]);

				Screen.setColors(0xFFFF00, -1);
				Screen.drawString(g, title, 45, textY - 22, Graphics.LEFT | Graphics.TOP);

				// 属性说明
				String description;
				if ((description = ConfigLoader.getSkillDescription(activeSlots[animFrame - 12])) != null) {

					// 滚动计算
					int n = (description.length() % 12 == 0) ? (description
							.length() / 12)
							: (description.length() / 12 + 1);

					// The 60-pixel panel holds three lines of 12 characters, so text scrolls when
					// it needs more than three.
					if (n > 3) {
						if (frameCounter++ > n * 20 - 60
								+ 20) {
							frameCounter = -20;
						}
					} else {
						frameCounter = 0;
					}

					g.setColor(0xFFFFFF);
					g.setClip(45, textY, 145, 60);

					Screen.setColors(0xFFFF00, -1);

					// 显示描述
					for (int i = 0; i < description.length(); i++) {

						Screen.drawChar(g, description.charAt(i), 45
								+ (i % 12) * 12, textY
								+ (i / 12) * 12
								- frameCounter, Graphics.LEFT | Graphics.TOP);
					}

					Screen.setColors(0, 0);
				}
			}

			// 装备选项框
			if (magicState == 2) {
				// The action menu shows the upgrade cost, field 10, with option entries 13, 14, 21
				// and 5, highlighted by hitCounter.
				Screen.drawOptionMenu(g, ConfigLoader
						.getSkillStats(activeSlots[animFrame - 12])[10], 10,
						new int[]{13, 14, 21, 5}, hitCounter,
						popupFrameImage, optionMarkerImage, redNumberImage);
			}

			// 装备选项补充
			if (magicState == 3) {
				// The shortcut picker lists option entries 15 to 19, highlighted by bonusCounter,
				// one per shortcut 0 to 4.
				Screen.drawOptionMenu(g, -1, -1, new int[]{15, 16, 17, 18, 19},
						bonusCounter, popupFrameImage, optionMarkerImage, redNumberImage);
			}

			// 装备信息
			if (magicState == 4) {

				// The info view reads its window from background tag 6 of action 15.
				short[] rect = background.findFrameByTag(6);
				int drawX = offsetX + rect[0];
				int drawY = offsetY + rect[1];
				int viewW = rect[2];
				int viewH = rect[3];
				int sizePerLine = viewW / 12;
				String description;

				if ((description = ConfigLoader.getSkillDescription(activeSlots[animFrame
						- 12])) != null) {

					// 滚动计算
					int n = (description.length() % sizePerLine == 0) ? (description.length() / sizePerLine)
							: (description.length() / sizePerLine + 1);

					if (n > viewH / 20) {
						if (frameCounter++ > n * 20 - viewH + 20) {
							frameCounter = -20;
						}
					} else {
						frameCounter = 0;
					}

					g.setColor(0xFFFFFF);
					g.setClip(drawX, drawY, viewW, viewH);

					Screen.setColors(0xFFFF00, -1);

					// 显示描述
					for (int i = 0; i < description.length(); i++) {

						Screen.drawChar(g, description.charAt(i), drawX + (i % sizePerLine)
								* 12, drawY + (i / sizePerLine) * 12
								- frameCounter, Graphics.LEFT | Graphics.TOP);
					}

					Screen.setColors(0, 0);
				}
			}

			if (magicState != 4) {

				// 钱币
				short[] rect = findFrameByTag(23);
				// Money at tag 23, hidden in the info view.
				Screen.drawNumber(g, frameImage, player.getStat(11, false),
						offsetX + rect[0], offsetY + rect[1],
						frameImage.getWidth() / 11,
						frameImage.getHeight(), Graphics.LEFT
								| Graphics.TOP);
			}
			break;
		}

		// 炼妖壶
		case 13: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);
			short[] rect;

			// 属性面板
			if (passiveState == 0 || passiveState == 1 || passiveState == 2) {

				rect = findFrameByTag(0);
				g.setClip(offsetX + rect[0], offsetY + rect[1],
						altImage.getWidth() / 7, altImage.getHeight());
				// A shift of three frame widths shows tab frame 3.
				g.drawImage(altImage, offsetX + rect[0] - (altImage.getWidth() / 7) * 3, offsetY
						+ rect[1], Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, Screen.width, Screen.height);

				// 加载基本数据
				for (int i = 0; i < passiveSlots.length; i++) {

					// For passiveSlots, the fraction of fields 10 and 11 goes at tag i+8. A null
					// result from getPassiveStats leaves the slot blank.
					rect = findFrameByTag(i + 8);
					short[] stats;

					if ((stats = ConfigLoader.getPassiveStats(
							passiveSlots[i])) != null) {

						Screen.drawFraction(g, buttonImage, stats[10], stats[11],
								offsetX + rect[0], offsetY + rect[1],
								buttonImage.getWidth() / 11, buttonImage.getHeight());
					}
				}

				g.setClip(0, 0, Screen.width, Screen.height);

				// 加载基本动画
				for (int i = 0; i < passiveSlots.length; i++) {

					// Tags 1 to 7 get the glow marker when field 10 is 0.
					rect = findFrameByTag(i + 1);
					short[] stats;

					if ((stats = ConfigLoader.getPassiveStats(
							passiveSlots[i])) != null && stats[10] == 0) {

						g.drawImage(glowImage, offsetX + rect[0], offsetY
								+ rect[1], Graphics.HCENTER | Graphics.VCENTER);
					}
				}

				// 钱币
				rect = findFrameByTag(15);
				// Money at tag 15, shown in states 0 to 2.
				Screen.drawNumber(g, frameImage, player.getStat(11, false),
						offsetX + rect[0], offsetY + rect[1],
						frameImage.getWidth() / 11,
						frameImage.getHeight(), Graphics.LEFT
								| Graphics.TOP);
			}

			// 绘制对话框
			if (passiveState == 1) {

				// 绘制物品标记
				rect = findFrameByTag(animFrame);
				// The cursor tag is animFrame itself, 1 to 7.
				g.drawImage(flagImage, offsetX + rect[0], offsetY + rect[1],
						Graphics.HCENTER | Graphics.VCENTER);

				// 信息窗口
				if (animFrame > 4) {

					// Cells above tag 4 put the panel at y 80, the rest at y 160; text starts 5
					// pixels below y 85 or 165.
					Screen.drawPanel(g, DialogManager.transparentImage.getWidth(),
							DialogManager.transparentImage.getHeight(), 42, 80, 155, 70);
				} else {

					Screen.drawPanel(g, DialogManager.transparentImage.getWidth(),
							DialogManager.transparentImage.getHeight(), 42, 160, 155, 70);
				}

				int textX = 0;
				int textY = animFrame > 4 ? 85 : 165;
				int viewW = 0;
				int viewH = 0;
				int sizePerLine = 0;

				// 获取信息
				String description;
				if ((description = ConfigLoader
						.getPassiveDescription(passiveSlots[animFrame - 1])) != null) {

					// 滚动计算
					int n = (description.length() % 12 == 0) ? (description
							.length() / 12)
							: (description.length() / 12 + 1);

					if (n > 3) {
						if (frameCounter++ > n * 20 - 60
								+ 20) {
							frameCounter = -20;
						}
					} else {
						frameCounter = 0;
					}

					g.setColor(0xFFFFFF);
					g.setClip(45, textY, 145, 60);

					// 前三个字单独着色
					Screen.setColors(0x00FF22, -1);

					// Indexes 0 to 2 are read without a length check, so descriptions here are
					// expected to have at least three characters.
					for (int i = 0; i < 3; i++) {

						Screen.drawChar(g, description.charAt(i), 45
								+ (i % 12) * 12, textY + 5
								+ (i / 12) * 12
								- frameCounter, Graphics.LEFT | Graphics.TOP);
					}

					Screen.setColors(0xFFFF00, -1);

					// 显示描述
					for (int i = 3; i < description.length(); i++) {

						Screen.drawChar(g, description.charAt(i), 45
								+ (i % 12) * 12, textY + 5
								+ (i / 12) * 12
								- frameCounter, Graphics.LEFT | Graphics.TOP);
					}

					Screen.setColors(0, 0);
				}
			}

			// 绘制选项
			if (passiveState == 2) {
				// The action menu shows the upgrade cost, field 12, with label 22 and option
				// entries 13, 21 and 5.
				Screen.drawOptionMenu(g, ConfigLoader.getPassiveStats(passiveSlots[animFrame - 1])[12],
						22, new int[]{13, 21, 5}, hitCounter, popupFrameImage, optionMarkerImage,
						redNumberImage);
			}

			// 绘制能力补充
			if (passiveState == 3) {

				// The info view reads its window from background tag 6.
				rect = background.findFrameByTag(6);
				int drawX = offsetX + rect[0];
				int drawY = offsetY + rect[1];
				int viewW = rect[2];
				int viewH = rect[3];
				int sizePerLine = viewW / 12;
				String description;

				if ((description = ConfigLoader
						.getPassiveDescription(passiveSlots[animFrame - 1])) != null) {

					// 滚动计算
					int n = (description.length() % sizePerLine == 0) ? (description
							.length() / sizePerLine)
							: (description.length() / sizePerLine + 1);

					if (n > viewH / 20) {
						if (frameCounter++ > n * 20 - viewH + 20) {
							frameCounter = -20;
						}
					} else {
						frameCounter = 0;
					}

					g.setColor(0xFFFFFF);
					g.setClip(drawX, drawY, viewW, viewH);

					Screen.setColors(0xFFFF00, -1);

					// 显示描述
					for (int i = 0; i < description.length(); i++) {

						Screen.drawChar(g, description.charAt(i), drawX + (i % sizePerLine)
								* 12, drawY + (i / sizePerLine) * 12
								- frameCounter, Graphics.LEFT | Graphics.TOP);
					}

					Screen.setColors(0, 0);
				}
			}
			break;
		}

		// 仓库界面
		case 14: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);
			short[] rect;

			// 起始位置
			short x = findFrameByTag(0)[0];
			short x2 = findFrameByTag(1)[0];
			// Grid spacing comes from tags 0 and 1; drawing stops at the first -1, so equipSlots
			// is expected to be filled from the front.
			int span = x2 - x;

			rect = findFrameByTag(0);

			// 遇到空位即停止
			for (int i = 0; i < equipSlots.length && equipSlots[i] != -1; i++) {

				// 获取品阶
				short t = ConfigLoader.getStats(equipSlots[i], 1)[0];

				// 绘制品阶框
				g.setClip(offsetX + rect[0] + i % 7 * span - cursorImage.getHeight() / 2, offsetY
						+ rect[1] + i / 7 * span - cursorImage.getHeight() / 2, cursorImage
						.getHeight(), cursorImage.getHeight());
				g.drawImage(cursorImage, offsetX + rect[0] + i % 7 * span - cursorImage.getHeight()
						/ 2 - t * cursorImage.getHeight(), offsetY + rect[1] + i / 7 * span
						- cursorImage.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
			}

			g.setClip(0, 0, Screen.width, Screen.height);

			// The marker sits on cell currentMode, using the same 7-column layout.
			g.drawImage(flagImage, offsetX + rect[0] + currentMode % 7 * span, offsetY + rect[1]
					+ currentMode / 7 * span, Graphics.HCENTER | Graphics.VCENTER);

			// 信息窗口
			rect = background.findFrameByTag(4);
			int textX = offsetX + rect[0];
			int textY = offsetY + rect[1];
			int viewW = rect[2];
			int viewH = rect[3];
			int sizePerLine = viewW / 12;
			String description;

			// 描述
			if ((description = ConfigLoader.getDescription(equipSlots[currentMode])) != null) {

				// 滚动计算
				int n = (description.length() % sizePerLine == 0) ? (description.length() / sizePerLine)
						: (description.length() / sizePerLine + 1);

				// The description of the slot under the cursor scrolls with the same rule as the
				// other windows.
				if (n > viewH / 20) {
					if (frameCounter++ > n * 20 - viewH + 20) {
						frameCounter = -20;
					}
				} else {
					frameCounter = 0;
				}

				g.setColor(0xFFFFFF);
				g.setClip(textX, textY, viewW, viewH);

				Screen.setColors(0xFFFF00, -1);

				// 显示描述
				for (int i = 0; i < description.length(); i++) {

					Screen.drawChar(g, description.charAt(i), textX + (i % sizePerLine)
							* 12, textY + (i / sizePerLine) * 12
							- frameCounter, Graphics.LEFT | Graphics.TOP);
				}

				Screen.setColors(0, 0);
			}

			if (equipShopState == 1) {
				// The buy prompt shows the price, field 11, with option entries 12 and 5,
				// highlighted by animFrame.
				Screen.drawOptionMenu(g, ConfigLoader.getStats(equipSlots[currentMode], 1)[11], 11, new int[]{
						12, 5}, animFrame, popupFrameImage, optionMarkerImage, redNumberImage);
			}

			// 钱币
			rect = findFrameByTag(2);
			Screen.drawNumber(g, frameImage, player.getStat(11, false),
					offsetX + rect[0], offsetY + rect[1],
					frameImage.getWidth() / 11,
					frameImage.getHeight(), Graphics.LEFT
							| Graphics.TOP);
			break;
		}

		// 名称列表
		case 15: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			// Names are clipped to background tag 5, one every 12 pixels.
			short[] rect = background.findFrameByTag(5);
			int drawX = offsetX + rect[0];
			int drawY = offsetY + rect[1];

			g.setClip(drawX, drawY, rect[2], rect[3]);
			g.setColor(0xFFFFFF);

			// The loop runs while i is below the length of row currentCategory and entry i of row
			// 0 is not null; every id is parsed from row 0.
			for (int i = 0; i < MainCanvas.equipmentTable[currentCategory].length
					&& MainCanvas.equipmentTable[0][i] != null; i++) {

				// 名称
				int id = Integer.parseInt(MainCanvas.equipmentTable[0][i]);
				String name = ConfigLoader.getItemName(id);

				Screen.setColors(0xFFFF00, -1);
				Screen.drawString(g, name, drawX, drawY + i * 12, Graphics.TOP
						| Graphics.LEFT);
				Screen.setColors(0, 0);
			}
			break;
		}

		// 属性界面
		case 16: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			short[] rect = background.findFrameByTag(7);
			int drawX = offsetX + rect[0];
			int drawY = offsetY + rect[1];
			int i = 0;
			int j = 0;
			// The set shown is field 19 of the piece in equipped[0]; mode 16 is only reached while
			// equipped[3] holds a set id, which needs a piece there.
			short index = ConfigLoader.getStats(player.equipped[0], 1)[19];

			Screen.setColors(0xFFFF00, -1);
			// Ten lines, 15 pixels apart, show columns 0 to 9 of the set's equipmentTable row
			// after fixed labels.
			Screen.drawString(g, "生命" + MainCanvas.equipmentTable[index][0], drawX, drawY, 0);
			Screen.drawString(g, "魔法" + MainCanvas.equipmentTable[index][1], drawX, drawY + 15, 0);
			Screen.drawString(g, "攻击" + MainCanvas.equipmentTable[index][2], drawX, drawY + 30, 0);
			Screen.drawString(g, "防御" + MainCanvas.equipmentTable[index][3], drawX, drawY + 45, 0);
			Screen.drawString(g, "魔攻" + MainCanvas.equipmentTable[index][4], drawX, drawY + 60, 0);
			Screen.drawString(g, "魔防" + MainCanvas.equipmentTable[index][5], drawX, drawY + 75, 0);
			Screen.drawString(g, "命中" + MainCanvas.equipmentTable[index][6], drawX, drawY + 90, 0);
			Screen.drawString(g, "躲闪" + MainCanvas.equipmentTable[index][7], drawX, drawY + 105, 0);
			Screen.drawString(g, "暴闪" + MainCanvas.equipmentTable[index][8], drawX, drawY + 120, 0);
			Screen.drawString(g, "暴击" + MainCanvas.equipmentTable[index][9], drawX, drawY + 135, 0);
			break;
		}

		// 升级属性提示
		case 17: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			short[] rect = background.findFrameByTag(8);
			// The level-up lines are centred horizontally; only their top comes from background
			// tag 8.
			int drawX = Screen.width >> 1;
			int drawY = offsetY + rect[1];

			int i = 0;
			int j = 0;
			// getBonuses takes the current level, stat 12, so the lines show that level's ten
			// gains.
			int type = player.getStat(12, false);

			Screen.setColors(0xFFFF00, -1);

			Screen.drawString(g, "生命 + " + ConfigLoader.getBonuses(type)[0], drawX, drawY,
					Graphics.TOP | Graphics.HCENTER);
			Screen.drawString(g, "魔法 + " + ConfigLoader.getBonuses(type)[1], drawX, drawY + 15,
					Graphics.TOP | Graphics.HCENTER);
			Screen.drawString(g, "攻击 + " + ConfigLoader.getBonuses(type)[2], drawX, drawY + 30,
					Graphics.TOP | Graphics.HCENTER);
			Screen.drawString(g, "防御 + " + ConfigLoader.getBonuses(type)[3], drawX, drawY + 45,
					Graphics.TOP | Graphics.HCENTER);
			Screen.drawString(g, "魔攻 + " + ConfigLoader.getBonuses(type)[4], drawX, drawY + 60,
					Graphics.TOP | Graphics.HCENTER);
			Screen.drawString(g, "魔防 + " + ConfigLoader.getBonuses(type)[5], drawX, drawY + 75,
					Graphics.TOP | Graphics.HCENTER);
			Screen.drawString(g, "命中 + " + ConfigLoader.getBonuses(type)[6], drawX, drawY + 90,
					Graphics.TOP | Graphics.HCENTER);
			Screen.drawString(g, "躲闪 + " + ConfigLoader.getBonuses(type)[7], drawX, drawY + 105,
					Graphics.TOP | Graphics.HCENTER);
			Screen.drawString(g, "暴闪 + " + ConfigLoader.getBonuses(type)[8], drawX, drawY + 120,
					Graphics.TOP | Graphics.HCENTER);
			Screen.drawString(g, "暴击 + " + ConfigLoader.getBonuses(type)[9], drawX, drawY + 135,
					Graphics.TOP | Graphics.HCENTER);

			// levelUpFrames counts the paints of this screen.
			levelUpFrames++;
			break;
		}

		// 游戏界面
		case 18:

			worldMap.paint(g);
			break;

		case 19:
			// The dialog is painted only while tick has not yet dropped it.
			if (activeDialog != null) {
				background.draw(g, (Screen.width / 2), Screen.height / 2);
				activeDialog.paint(g);
			}
			break;

		// 游戏结束
		case 20: {

			// A 60-pixel band across the middle of the screen carries the game over text.
			Screen.drawPanel(g, DialogManager.transparentImage.getWidth(),
					DialogManager.transparentImage.getHeight(), 0, (Screen.height / 2) - 30, Screen.width, 60);
			Screen.drawStringColored(g, "游戏结束，任意键退出。", 5, (Screen.height / 2) - 30 + 5, Graphics.LEFT
					| Graphics.TOP, 0xFFFFFF, 0xFFFFFF);
			break;
		}

		case 21: {

			background.draw(g, (Screen.width / 2), Screen.height / 2);

			// 框
			short[] rect = findFrameByTag(0 + currentMode);

			// Offers screen: the cursor is drawn at tag currentMode, tags 0 to 4.
			g.drawImage(optionCursorImage, rect[0] + offsetX, rect[1] + offsetY,
					Graphics.LEFT | Graphics.TOP);
			break;
		}

		default:
			break;
		}

		// The menus' notices, over every mode.
		Game.paint(g);

		// 绘制对话框
		EventManager.INSTANCE.dialogManager.draw(g);
	}

    /**
     * Refills one shortcut's gauge to its full 17 pixels; drawGauge then shrinks it on each paint
     * while that shortcut's cooldown is positive.
     */
    public static void resetGauge(int index) {
        gaugeHeights[index] = 17;
    }

    /**
     * Draws one shortcut's cooldown gauge as a hatched block over its icon, 16 pixels wide and as
     * tall as the remaining gauge.
     */
    private void drawGauge(Graphics graphics, int x, int y, int index) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(0);
        if (SpiritManager.hero.slotCooldowns[index] > 0) {
            // The step is 17 / cooldown with integer division: a cooldown of 5 takes 3 pixels per
            // paint, and one above 17 takes none.
            gaugeHeights[index] -= 17 / SpiritManager.hero.slotCooldowns[index];
        }

        short gaugeHeight = gaugeHeights[index];
        // The clip limits the rectangle and the hatch lines to the remaining height.
        graphics.setClip(x, y, 16, gaugeHeight);
        graphics.drawRect(x, y, 15, gaugeHeight);

        // hatch pattern inside the clipped gauge area
        for(int offset = 0; offset < 16; offset += 2) {
            graphics.drawLine(x, y + offset, x + 15, y + offset);
        }

        for(int offset = 0; offset < 16; offset += 2) {
            graphics.drawLine(x + offset, y, x + offset, y + gaugeHeight);
        }

        // The clip is reset so drawing after the gauge is not cut to it.
        graphics.setClip(0, 0, Screen.width, Screen.height);
    }

    /**
     * Steps the scene once. While a dialog from mode 19 is held nothing else runs; once it reports
     * finished it is dropped, and the next call goes on normally.
     */
    public final void tick(long time) {
        if (this.activeDialog != null) {
            if (this.activeDialog.finished) {
                this.activeDialog = null;
            }
            return;
        }

        EventManager.INSTANCE.update();
        // While an event is unfinished or a dialog is visible and no search or move is pending, a
        // player outside states 0 to 2 is forced into action state % 3, with variant 1 only for
        // action 1 when the player's variant is 1; state 4 becomes action 1.
        if ((EventManager.hasUnfinishedEvent() || EventManager.INSTANCE.dialogManager.visible)
                && !EventManager.waitingSpiritSearch
                && !EventManager.waitingSpiritMove
                && this.player.state != 0
                && this.player.state != 1
                && this.player.state != 2) {
            int action = this.player.state % 3;
            int variant = action == 1 && this.player.variant == 1 ? 1 : 0;
            this.player.setAction((byte) action, (byte) variant);
        }

        // Only mode 0 updates the world and the three buffer animations; modes 1 and 2 also step
        // the hero preview, and modes 11 and 18 advance nothing here.
        switch(mode) {
            case 0:
                Config.world.update(0L);
                background.advance();
                buffer2Animation.advance();
                buffer3Animation.advance();
                buffer1Animation.advance();
                return;
            case 1:
                background.advance();
                this.heroAnimation.advance();
                return;
            case 2:
                background.advance();
                this.heroAnimation.advance();
                return;
            case 3:
                background.advance();
                return;
            case 4:
                background.advance();
                return;
            case 5:
                background.advance();
                return;
            case 6:
                background.advance();
                return;
            case 7:
                background.advance();
                return;
            case 8:
                background.advance();
                return;
            case 9:
                background.advance();
                return;
            case 10:
                background.advance();
                return;
            case 12:
                background.advance();
                return;
            case 13:
                background.advance();
                return;
            case 14:
                // Mode 14 forces background action 13 on the first call that sees it; that call
                // does not advance.
                if (background.getCurrentAction() != 13) {
                    background.setAction(13, 0);
                    return;
                }

                background.advance();
                return;
            case 15:
                background.advance();
                break;
            case 16:
                background.advance();
                return;
            case 17:
                background.advance();
                return;
            case 19:
                background.advance();
                return;
            case 20:
                return;
            case 21:
                background.advance();
                return;
            default:
                break;
        }
    }

    /**
     * Linear search over the current background action's frame rectangles for the first whose
     * element 3 equals tag; that array itself is returned. Callers use elements 0 and 1 as offsets
     * from the screen centre and expect the tag to exist in the current action, since a missing
     * tag gives null.
     */
    private static short[] findFrameByTag(int tag) {
        for(int index = 0; index < background.getFrameRectCount(); ++index) {
            if (background.getFrameRect(index)[3] == tag) {
                return background.getFrameRect(index);
            }
        }

        return null;
    }

    /**
     * Rebuilds items from the hero's inventory in inventory order, keeping each id whose stats
     * field 12 equals category; the four cases differ only in that value, and a category outside 0
     * to 3 leaves items empty. Update and render index items directly, so it is refilled after
     * every count change that can remove an entry.
     */
    private void filterByCategory(int category) {
        this.items.removeAllElements();
        switch(category) {
            case 0:
                for(int index = 0; index < SpiritManager.hero.inventory.size(); ++index) {
                    if (ConfigLoader.getStats(((Integer) SpiritManager.hero.inventory.elementAt(index)).intValue(), 1)[12] == 0) {
                        this.items.addElement(SpiritManager.hero.inventory.elementAt(index));
                    }
                }
                return;
            case 1:
                for(int index = 0; index < SpiritManager.hero.inventory.size(); ++index) {
                    if (ConfigLoader.getStats(((Integer) SpiritManager.hero.inventory.elementAt(index)).intValue(), 1)[12] == 1) {
                        this.items.addElement(SpiritManager.hero.inventory.elementAt(index));
                    }
                }
                return;
            case 2:
                for(int index = 0; index < SpiritManager.hero.inventory.size(); ++index) {
                    if (ConfigLoader.getStats(((Integer) SpiritManager.hero.inventory.elementAt(index)).intValue(), 1)[12] == 2) {
                        this.items.addElement(SpiritManager.hero.inventory.elementAt(index));
                    }
                }
                return;
            case 3:
                for(int index = 0; index < SpiritManager.hero.inventory.size(); ++index) {
                    if (ConfigLoader.getStats(((Integer) SpiritManager.hero.inventory.elementAt(index)).intValue(), 1)[12] == 3) {
                        this.items.addElement(SpiritManager.hero.inventory.elementAt(index));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plots every live and dead sprite into a 60 by 60 pixel area in the top-right corner. The
     * scales are map size in tiles over 60 in MathUtil fixed point; a map 120 columns wide gives
     * scale 2, so a sprite on column 50 lands 25 pixels in.
     */
    private void drawMinimap(Graphics graphics) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(16777215);
        int mapWidth = TileMap.getColumns();
        int mapHeight = TileMap.getRows();
        // fixed-point scale from map size down to the 60-pixel minimap
        int scaleX = MathUtil.fixedDivide(MathUtil.toFixed(mapWidth), MathUtil.toFixed(60));
        int scaleY = MathUtil.fixedDivide(MathUtil.toFixed(mapHeight), MathUtil.toFixed(60));
        // Live sprites are plotted before dead ones, so a dead sprite's marker can cover a live
        // one at the same spot.
        int count = SpiritManager.sprites.size();

        for(int index = 0; index < count; ++index) {
            this.drawMinimapSprite(graphics, (Mover) SpiritManager.sprites.elementAt(index), scaleX, scaleY);
        }

        int otherCount = SpiritManager.deadSprites.size();

        for(int index = 0; index < otherCount; ++index) {
            this.drawMinimapSprite(graphics, (Mover) SpiritManager.deadSprites.elementAt(index), scaleX, scaleY);
        }
    }

    /**
     * Places one sprite on the minimap: anchor over 16 gives its tile, divided by the scale to
     * minimap pixels, offset from Screen.width - 60.
     */
    private void drawMinimapSprite(Graphics graphics, Mover sprite, int scaleX, int scaleY) {
        int tileX = sprite.player.anchorX / 16;
        int tileY = sprite.player.anchorY / 16;
        int mapX = MathUtil.toInt(MathUtil.fixedDivide(MathUtil.toFixed(tileX), scaleX));
        int mapY = MathUtil.toInt(MathUtil.fixedDivide(MathUtil.toFixed(tileY), scaleY));
        // A sprite with its own icon animation draws that, stepped once per paint, instead of a
        // dot.
        if (sprite.iconAnimation != null) {
            sprite.iconAnimation.advance();
            sprite.iconAnimation.draw(graphics, Screen.width - 60 + mapX, mapY);
            return;
        }

        // Type 0, dead and removed sprites draw nothing; type 1 draws a 1-pixel square, type 2 a
        // 2-pixel one, types 101 to 107 a 1-pixel one.
        if (sprite.spriteType != 0 && !sprite.dead && !sprite.animator.removed) {
            switch(sprite.spriteType) {
                case 1:
                    graphics.setColor(65280);
                    graphics.drawRect(Screen.width - 60 + mapX, mapY, 1, 1);
                    return;
                case 2:
                    graphics.setColor(65535);
                    graphics.drawRect(Screen.width - 60 + mapX, mapY, 2, 2);
                    return;
                case 100:
                    // blinkFrame++ yields the old value: while it is below 18 the incremented
                    // value is kept, and at 18 it wraps to 0, so blinkFrame cycles 0 to 18.
                    this.blinkFrame = this.blinkFrame++ < 18 ? this.blinkFrame : 0;
                    // The dot alternates between two colors on odd and even counts.
                    if (this.blinkFrame % 2 != 0) {
                        graphics.setColor(16776960);
                    } else {
                        graphics.setColor(16711680);
                    }

                    graphics.drawRect(Screen.width - 60 + mapX, mapY, 1, 1);
                    graphics.setColor(16776960);
                    // The ring is 12 - blinkFrame pixels across and its corner moves in by
                    // blinkFrame / 2, so it closes in on the dot as the count rises.
                    graphics.drawArc(Screen.width - 60 + mapX - 6 + this.blinkFrame / 2, mapY - 6 + this.blinkFrame / 2, 12 - this.blinkFrame, 12 - this.blinkFrame, 0, 360);
                    return;
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                case 106:
                case 107:
                    graphics.setColor(16711680);
                    graphics.drawRect(Screen.width - 60 + mapX, mapY, 1, 1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Enters the level named by Config.levelId: loads the map, shows it on the world map screen,
     * marks it visited, returns to mode 0, places the hero and camera, and applies the stored
     * switch states to events and sprites.
     */
    public final void enter() {
        if (Config.levelChanged) {
            Config.levelChanged = false;
        }

        // The map loads for Config.levelId whatever levelChanged held.
        Config.world.loadMap(Config.levelId);
        this.currentLevelId = Config.levelId;
        int mapIndex = Config.world.mapIndex;
        this.worldMap.map.setAction(mapIndex, 0);
        this.worldMap.currentArea = mapIndex;
        // Level ids must parse as integers; the same number indexes GameScreen.visited and is the
        // level's maprecord record id.
        GameScreen.visited[Integer.parseInt(this.currentLevelId)] = 1;
        saveAllowed = true;
        // mode is assigned directly, so every instance starts the level on the main screen.
        mode = 0;
        background.setAction(11, 0);
        if (SpiritManager.hero != null) {
            // After a save is loaded, the hero goes back to savedHeroX/Y instead of the level's
            // start point.
            if (this.loadedFromSave) {
                SpiritManager.hero.setX(savedHeroX, false);
                SpiritManager.hero.setY(savedHeroY, false);
            } else {
                // Without a loaded save the hero starts at the level's start point from Config.
                SpiritManager.hero.setX(Config.startX, false);
                SpiritManager.hero.setY(Config.startY, false);
            }

            // Anchor and tile are derived from the position just set, so they must come after the
            // setX and setY calls.
            SpiritManager.cameraX = SpiritManager.hero.player.findEventEntry(0)[0] + SpiritManager.hero.player.anchorX;
            // The camera is the hero's anchor plus the offset of event entry 0 of its player.
            SpiritManager.cameraY = SpiritManager.hero.player.findEventEntry(0)[1] + SpiritManager.hero.player.anchorY;
            SpiritManager.hero.tileX = SpiritManager.hero.player.anchorX / TileMap.getTileWidth();
            SpiritManager.hero.tileY = SpiritManager.hero.player.anchorY / TileMap.getTileHeight();
            Config.focusCamera(SpiritManager.hero.player.anchorX, SpiritManager.hero.player.anchorY);
            ((TileMap) Config.world.getLayer((byte) 1)).refresh();
            // Start direction 3 becomes action 4 with variant 1; any other direction is used as
            // the action with variant 0.
            SpiritManager.hero.setAction((byte) (Config.startDirection == 3 ? 4 : Config.startDirection), (byte) (Config.startDirection == 3 ? 1 : 0));
        }

        // player is set only when null, so after loadGame it is already the hero that loadGame
        // created.
        if (this.player == null) {
            this.player = SpiritManager.hero;
        }

        if (this.heroAnimation == null) {
            this.heroAnimation = SpritePlayer.loadPlayer("zhujiaodongzuo.ani", (byte) 0);
            this.heroAnimation.setAction(2, 0);
        }

        // loadedFromSave is set by loadGame, which has already restored the switch registry from the save
        // slot, so the level record is not read again here.
        if (!this.loadedFromSave) {
            // The finally block also runs after the early return for an empty record and after any
            // exception. Switch states already held in SpriteLayer.savedSwitches are therefore
            // applied even when nothing could be read.
            try {
                RecordStore store = RecordStore.openRecordStore("maprecord", false);
                // The record id is the level id, written by exit() when the level was last left.
                byte[] record = store.getRecord(Integer.parseInt(Config.levelId));
                if (record == null) {
                    System.out.println("关卡rms读取出错   ");
                    store.closeRecordStore();
                    return;
                }

                ByteArrayInputStream stream = new ByteArrayInputStream(record);
                // A record of four bytes or fewer is only reported; reading still goes on.
                if (stream.available() <= 4) {
                    System.out.println("关卡rms读取出错！");
                }

                DataInputStream input = new DataInputStream(stream);
                // The record is read into SpriteLayer's registry, which fills
                // SpriteLayer.savedSwitches used in the finally block.
                SpriteLayer.loadRegistry(input);
                input.close();
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // apply the stored event switch states to the level objects
                Vector switches = GlobalEvents.events;
                int size = switches.size();

                for(int index = 0; index < size; ++index) {
                    SpriteLayer layer = (SpriteLayer) switches.elementAt(index);
                    Byte state;
                    if (layer != null && (state = (Byte) SpriteLayer.savedSwitches.get(new Integer(layer.eventId))) != null) {
                        layer.switch0 = state.byteValue();
                    }
                }

                Vector sprites = SpiritManager.sprites;
                int spriteCount = sprites.size();

                for(int index = 0; index < spriteCount; ++index) {
                    Mover sprite = (Mover) sprites.elementAt(index);
                    Byte state;
                    if (sprite.layer != null && (state = (Byte) SpriteLayer.savedSwitches.get(new Integer(sprite.layer.eventId))) != null) {
                        sprite.layer.switch0 = state.byteValue();
                    }
                }
            }
        } else {
            // After a load the registry was filled by loadGame, so only the switch states are
            // applied, with the same two loops as above.
            Vector switches = GlobalEvents.events;
            int size = switches.size();

            for(int index = 0; index < size; ++index) {
                SpriteLayer layer = (SpriteLayer) switches.elementAt(index);
                Byte state;
                if (layer != null && (state = (Byte) SpriteLayer.savedSwitches.get(new Integer(layer.eventId))) != null) {
                    layer.switch0 = state.byteValue();
                }
            }

            Vector sprites = SpiritManager.sprites;
            int spriteCount = sprites.size();

            for(int index = 0; index < spriteCount; ++index) {
                Mover sprite = (Mover) sprites.elementAt(index);
                Byte state;
                if (sprite.layer != null && (state = (Byte) SpriteLayer.savedSwitches.get(new Integer(sprite.layer.eventId))) != null) {
                    sprite.layer.switch0 = state.byteValue();
                }
            }

            // Cleared so the next level entry reads its own record and uses its start point again.
            this.loadedFromSave = false;
        }
    }

    /**
     * Returns all game state to a new-game start: drops the hero and sprites, restores default
     * slot ids, empties both shop tables, resets cursors and switches, points Config.levelId at
     * the level read from open.op, and replaces the system ints with a fresh 200-entry array.
     */
    private void resetGame() {
        Mover.focus = null;
        // release runs before the reference is dropped.
        SpiritManager.hero.release();
        SpiritManager.hero = null;
        SpiritManager.sprites.removeAllElements();
        EventManager.activeEvents.removeAllElements();

        for(int index = 0; index < this.activeSlots.length; ++index) {
            this.activeSlots[index] = (short) (index + 1);
        }

        for(int index = 0; index < this.passiveSlots.length; ++index) {
            this.passiveSlots[index] = (short) (index + 1);
        }

        mode = 0;
        this.items.removeAllElements();
        // itemSlots gets a new array while equipSlots is cleared in place; both end with -1 in all
        // 40 entries.
        itemSlots = new short[40];

        for(int index = 0; index < equipSlots.length; ++index) {
            equipSlots[index] = -1;
        }

        for(int index = 0; index < itemSlots.length; ++index) {
            itemSlots[index] = -1;
        }

        // Sub-states and cursors go back to 0 so any menu opened later starts on its tab bar.
        this.itemShopState = 0;
        this.equipShopState = 0;
        this.sellState = 0;
        this.magicState = 0;
        this.passiveState = 0;
        this.currentMode = 0;
        this.animFrame = 0;
        this.hitCounter = 0;
        this.bonusCounter = 0;
        uiSwitch = 1;
        combatSwitch = 1;
        currentCategory = 0;
        Config.levelId = this.defaultLevelId;
        background.setAction(11, 0);
        // player is set to null so the next enter takes the new SpiritManager.hero.
        this.player = null;
        this.currentLevelId = null;
        EventManager.systemIntValues = null;
        EventManager.systemIntValues = new int[200];
        ConfigLoader.reset();
        TaskManager.resetStates();
    }

    /**
     * Writes the current level's switch states to its maprecord entry, then clears the layer and
     * switch tables and unloads the world. Only when exitRequested is set does it also reset the
     * whole game.
     */
    public final void exit() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(stream);

        try {
            // With false the store must already exist, and setRecord needs an existing record id;
            // either failure is caught and printed, and the clearing below still runs.
            RecordStore store = RecordStore.openRecordStore("maprecord", false);
            SpriteLayer.saveAll(output);
            byte[] data = stream.toByteArray();
            store.setRecord(Integer.parseInt(this.currentLevelId), data, 0, data.length);
            output.close();
            stream.close();
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both tables are emptied after writing, so the next enter starts from the record just
        // written.
        SpiritManager.spriteLayers.clear();
        SpriteLayer.savedSwitches.clear();
        Config.world.unload();
        if (!exitRequested) {
            return;
        }

        this.resetGame();
        exitRequested = false;
    }

    /**
     * Slot n is stored as record n + 1 because RMS record ids start at 1. Field order must match
     * loadGame exactly: level id, track, loops, player, sprite ids with removed flags, system
     * ints, active then passive slots, main then side task progress, ConfigLoader data, the
     * purchases, switch registry, then the level records.
     */
    private boolean saveGame(int slot) {
        Screen.selectSlot(slot);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(stream);

        try {
            // The store must already exist, and record slot + 1 must exist because setRecord is
            // used below.
            RecordStore store = RecordStore.openRecordStore("record", false);
            output.writeUTF(Config.levelId);
            MidiPlayer music = EventManager.gameEngine.soundPlayer;
            output.writeInt(music.track);
            output.writeInt(music.loops);
            System.out.println("" + music.muted + "si:" + music.track + "sl:" + music.loops);
            SpiritManager.hero.saveState(output);
            // Each sprite is written as its id and a removed flag byte, 1 or 0; loadGame keeps
            // these as strings in SpiritManager.savedRemovedFlags.
            output.writeInt(SpiritManager.sprites.size());

            for(int index = 0; index < SpiritManager.sprites.size(); ++index) {
                output.writeInt(((Mover) SpiritManager.sprites.elementAt(index)).spriteId);
                output.writeByte(((Mover) SpiritManager.sprites.elementAt(index)).animator.removed ? 1 : 0);
            }

            EventManager.saveSystemInts(output);

            // The slot arrays are written in full, 11 then 7 shorts, and loadGame reads the same
            // counts back.
            for(int index = 0; index < this.activeSlots.length; ++index) {
                output.writeShort(this.activeSlots[index]);
            }

            for(int index = 0; index < this.passiveSlots.length; ++index) {
                output.writeShort(this.passiveSlots[index]);
            }

            // Task states are written per entry of each list, so loadGame needs both lists at the
            // same lengths to read them back in step.
            for(int index = 0; index < TaskManager.kindZeroEntries.size(); ++index) {
                output.writeInt(((TaskManager) TaskManager.kindZeroEntries.elementAt(index)).state);
            }

            for(int index = 0; index < TaskManager.kindOneEntries.size(); ++index) {
                output.writeInt(((TaskManager) TaskManager.kindOneEntries.elementAt(index)).state);
            }

            ConfigLoader.save(output);
            PlayerData.save(output);
            SpriteLayer.saveAll(output);
            // copy every per-level record into the save slot
            RecordStore mapStore = RecordStore.openRecordStore("maprecord", false);
            // Deleted ids throw at getRecordSize before anything is written for them, so the id,
            // size and data triples written match the getNumRecords count; a record of size 0
            // writes no data.
            output.writeInt(mapStore.getNumRecords());
            int nextRecordID = mapStore.getNextRecordID();

            for(int recordId = 1; recordId < nextRecordID; ++recordId) {
                try {
                    int recordSize = mapStore.getRecordSize(recordId);
                    output.writeInt(recordId);
                    output.writeInt(recordSize);
                    if (recordSize != 0) {
                        byte[] record = new byte[recordSize];
                        mapStore.getRecord(recordId, record, 0);
                        output.write(record);
                    }
                } catch (Exception e) {
                    System.out.println("保存所有地图事件开关");
                }
            }
            mapStore.closeRecordStore();

            byte[] data = stream.toByteArray();
            // Everything is buffered first, so the slot is written in one setRecord call only
            // after every field was produced.
            store.setRecord(slot + 1, data, 0, data.length);
            output.close();
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing store or slot record, returns false and leaves the
            // slot record unchanged.
            return false;
        }

        // Returns true only when the slot was written.
        return true;
    }

    /**
     * Reads slot + 1 from the store "record" in the order saveGame wrote it, replacing the hero
     * with a new PlayerActor, restoring tables and rewriting each maprecord entry. Returns false
     * when the record is null or holds four bytes or fewer.
     */
    public final boolean loadGame(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore("record", false);
            byte[] record = store.getRecord(slot + 1);
            if (record == null) {
                store.closeRecordStore();
                return false;
            }

            ByteArrayInputStream stream = new ByteArrayInputStream(record);
            if (stream.available() <= 4) {
                store.closeRecordStore();
                return false;
            }

            DataInputStream input = new DataInputStream(stream);
            Config.levelId = input.readUTF();
            System.out.println(Config.levelId);
            MidiPlayer music = EventManager.gameEngine.soundPlayer;
            music.track = input.readInt();
            music.loops = input.readInt();
            System.out.println("" + music.muted + "si:" + music.track + "sl:" + music.loops);
            // Music restarts at once with the saved track and loop count.
            music.play(music.track, music.loops);
            PlayerActor hero = new PlayerActor((short) 100, -100);
            SpiritManager.hero = hero;
            Mover.focus = hero;
            // The new hero is installed in SpiritManager and Mover before its fields are
            // read.
            SpiritManager.hero.loadState(input);
            // The loaded hero is the first entry added to SpiritManager.sprites here.
            SpiritManager.sprites.addElement(SpiritManager.hero);
            int spriteCount = input.readInt();
            System.out.println("spriteCount:" + spriteCount);

            for(int index = 0; index < spriteCount; ++index) {
                // Removed flags are stored as strings keyed by the sprite id written as a string.
                SpiritManager.savedRemovedFlags.put(String.valueOf(input.readInt()), String.valueOf(input.readByte()));
            }

            EventManager.loadSystemInts(input);

            // The slot arrays keep their lengths of 11 and 7 and are overwritten in place.
            for(int index = 0; index < this.activeSlots.length; ++index) {
                this.activeSlots[index] = input.readShort();
            }

            for(int index = 0; index < this.passiveSlots.length; ++index) {
                this.passiveSlots[index] = input.readShort();
            }

            for(int index = 0; index < TaskManager.kindZeroEntries.size(); ++index) {
                ((TaskManager) TaskManager.kindZeroEntries.elementAt(index)).state = input.readInt();
            }

            for(int index = 0; index < TaskManager.kindOneEntries.size(); ++index) {
                ((TaskManager) TaskManager.kindOneEntries.elementAt(index)).state = input.readInt();
            }

            ConfigLoader.load(input);
            PlayerData.load(input);
            // The registry read here is what enter applies when loadedFromSave is set.
            SpriteLayer.loadRegistry(input);
            // restore the per-level records copied into the save slot
            RecordStore mapStore = RecordStore.openRecordStore("maprecord", false);
            int recordCount = input.readInt();

            // Each triple replaces a maprecord entry; a size of 0 stores an empty record, so that
            // level's next enter reads an empty record.
            for(int index = 1; index <= recordCount; ++index) {
                int recordId = input.readInt();
                int recordSize = input.readInt();
                if (recordSize == 0) {
                    mapStore.setRecord(recordId, new byte[0], 0, 0);
                } else {
                    byte[] data = new byte[recordSize];
                    input.read(data);
                    mapStore.setRecord(recordId, data, 0, data.length);
                }
            }
            mapStore.closeRecordStore();

            // Set once all removed flags have been stored.
            SpiritManager.restoreRemovedFlags = true;
            input.close();
            store.closeRecordStore();
            // player now refers to the loaded hero, so the next enter keeps it.
            this.player = SpiritManager.hero;
            // Makes the next enter place the hero at savedHeroX/Y and skip reading the level
            // record.
            this.loadedFromSave = true;
            MainCanvas.showTipScreen(2);
            stream.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Maps item field 16 to a text color for names and descriptions: one color each for 0 to 3,
     * and any other value gets the same color as 0.
     */
    private static int colorForType(short type) {
        int color = 0;
        switch(type) {
            case 0:
                color = 16777215;
                break;
            case 1:
                color = 585338;
                break;
            case 2:
                color = 54766;
                break;
            case 3:
                color = 16750891;
                break;
            default:
                color = 16777215;
                break;
        }

        return color;
    }

    /**
     * enter and resetGame assign mode directly, and EventManager writes it too, so this getter can
     * return a value no setMode call produced.
     */
    public static byte getMode() {
        return mode;
    }

    public static void setMode(byte newMode) {
        mode = newMode;
    }
}
