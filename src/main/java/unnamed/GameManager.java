package unnamed;

import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

// Holds the game's fields and the constructor that loads its sprites, images and data.
public final class GameManager implements Scene {
    private short[] activeSlots;
    private short[] passiveSlots;
    private static byte mode = 0;
    private Vector items = new Vector<>();
    public static short[] itemSlots = new short[40];
    public static short[] equipSlots = new short[40];
    public static SpritePlayer background = null;
    private AboutScreen activeDialog = null;
    private SpriteEntry spriteEntry;
    /**
     * This static initializer reads Screen.width and Screen.height once, when the class is first
     * initialized. Screen size must already be set by then, or these rectangles keep the old
     * values.
     */
    private static final int[][] buttonRects = {{0, Screen.height - 15, 15, 15}, {163, 300, 18, 18},
            {Screen.width - 15, Screen.height - 15, 15, 15}, {28, 244, 38, 19}, {174, 244, 38, 19}};
    private int hudIndex= 0;
    private GameScreen effects= new GameScreen();
    private static short[] effectValues = {0, 0, 0, 0, 0, 0};
    private int blinkFrame;
    private Image frameImage;
    private Image altImage;
    private Image numberSmallImage;
    private Image buttonImage;
    private Image bgImage;
    private Image backgroundImage;
    private Image cornerImage;
    private Image iconImage;
    private Image iconImage2;
    private Image barImage;
    private Image flagImage;
    private Image badgeImage;
    private Image highlightImage;
    private Image mpBarImage;
    private Image dividerImage;
    private Image cursorImage;
    private Image cornerFrameImage;
    private Image downArrowImage;
    private Image cursorImage2;
    private Image glowImage;
    private Image arrowImage;
    private Image itemIconImage;
    private Image gaugeImage;
    private byte currentState = 0;
    private byte shakeState=0;
    private byte selectedSkill = 0;
    private byte activeState = 0;
    private byte touchType = 0;
    private byte selectedPassive = 0;
    private byte buttonState=0;
    public byte currentMode=0;
    private byte animFrame= 0;
    private byte flashCount= 0;
    private byte shakeCount= 0;
    public static int animStep=1;
    public static int callbackId= 1;
    public static int currentCategory= 0;
    private boolean inputBlocked=false;
    public static boolean hudEnabled= false;
    private boolean showFx = false;
    private int warningThreshold= 2;
    private int saveCounter= 0;
    public static int offsetX;
    public static int offsetY;
    private int fuyinGain= 0;
    private String defaultLevelId= null;
    private String currentLevelId= null;
    private int[] cooldownTimers= null;
    private SpritePlayer effectAnimation;
    public static boolean canUse= true;
    public static SpritePlayer activeSprite;
    public static SpritePlayer buffer2Animation;
    public static SpritePlayer buffer1Animation;
    private SpritePlayer fuyinAnimation;
    private SpritePlayer jinglingAnimation;
    public static int lastTouchX= 0;
    public static int lastTouchY= 0;

    public GameManager() {
        // activeSprite, buffer2Animation, buffer1Animation and background are static. Each new
        // instance replaces the ones loaded by any earlier instance.
        activeSprite = SpritePlayer.loadPlayer("buffer3.ani", (byte) 0);
        activeSprite.setAction(0, 0);

        buffer2Animation = SpritePlayer.loadPlayer("buffer2.ani", (byte) 0);
        buffer2Animation.setAction(0, 0);

        buffer1Animation = SpritePlayer.loadPlayer("buffer1.ani", (byte) 0);
        buffer1Animation.setAction(0, 0);

        this.fuyinAnimation = SpritePlayer.loadPlayer("fuyin.ani", (byte) 1);
        this.fuyinAnimation.setAction(0, 0);

        this.jinglingAnimation = SpritePlayer.loadPlayer("jinglingcao.ani", (byte) 1);
        this.jinglingAnimation.setAction(0, 0);
        // A fresh Config replaces any earlier one before the level id is stored and PlayerData is
        // initialized.
        Config.instance = new Config();
        // the starting level id is stored in open.op
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/engine/mapGameData/open.op"));
        try {
            // The chained assignment sets both defaultLevelId and Config.startLevelId from one
            // readUTF. If the read throws, both stay null and the stream is left open.
            this.defaultLevelId =Config.startLevelId = in.readUTF();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        PlayerData.initialize();
        background = SpritePlayer.loadPlayer("caidan.ani", (byte) 1);
        background.setAction(11, 0);
        // shared images are taken from the cache when present, otherwise loaded and cached
        try {
            // Cache keys are the bare file name plus ".png", while the file itself comes from
            // /engine/systemimg/. Only these four images are shared this way. The ui images below
            // are loaded fresh on every construction.
            if ((Image) Config.imageCache.get("number_yellow" + ".png") == null) {
                this.frameImage = Image.createImage("/engine/systemimg/number_yellow.png");
                Config.imageCache.put(("number_yellow" + ".png"), this.frameImage);
            } else {
                this.frameImage = (Image) Config.imageCache.get(("number_yellow" + ".png"));
            }
            if ((Image) Config.imageCache.get("number_red" + ".png") == null) {
                this.altImage = Image.createImage("/engine/systemimg/number_red.png");
                Config.imageCache.put(("number_red" + ".png"), this.altImage);
            } else {
                this.altImage = (Image) Config.imageCache.get(("number_red" + ".png"));
            }
            if ((Image) Config.imageCache.get("number_blue" + ".png") == null) {
                this.numberSmallImage = Image.createImage("/engine/systemimg/number_blue.png");
                Config.imageCache.put(("number_blue" + ".png"), this.numberSmallImage);
            } else {
                this.numberSmallImage = (Image) Config.imageCache.get(("number_blue" + ".png"));
            }
            if ((Image) Config.imageCache.get("item_icon" + ".png") == null) {
                this.itemIconImage = Image.createImage("/engine/systemimg/item_icon.png");
                Config.imageCache.put(("item_icon" + ".png"), this.itemIconImage);
            } else {
                this.itemIconImage = (Image) Config.imageCache.get(("item_icon" + ".png"));
            }

            // All loads share one try, so a failure leaves this and every later image null.
            // Construction still continues to the slot setup below.
            this.buttonImage = Image.createImage("/engine/systemimg/ui/09.png");
            this.bgImage = Image.createImage("/engine/systemimg/ui/01.png");
            this.backgroundImage = Image.createImage("/engine/systemimg/ui/02.png");
            this.iconImage = Image.createImage("/engine/systemimg/ui/15.png");
            this.iconImage2 = Image.createImage("/engine/systemimg/ui/18.png");
            this.flagImage = Image.createImage("/engine/systemimg/ui/05.png");
            this.barImage = Image.createImage("/engine/systemimg/ui/14.png");
            this.badgeImage = Image.createImage("/engine/systemimg/ui/19.png");
            this.highlightImage = Image.createImage("/engine/systemimg/ui/06.png");
            this.mpBarImage = Image.createImage("/engine/systemimg/ui/07.png");
            this.dividerImage = Image.createImage("/engine/systemimg/ui/08.png");
            // Unlike its neighbours, this image is only read from the cache and never loaded here.
            // It stays null unless "jineng.png" was cached before this constructor runs.
            this.cursorImage = (Image) Config.imageCache.get(("jineng" + ".png"));
            this.cornerFrameImage = Image.createImage("/engine/systemimg/bianjiao.png");
            this.downArrowImage = Image.createImage("/engine/systemimg/wenzi.png");
            this.cornerImage = Image.createImage("/engine/systemimg/ui/17.png");
            this.cursorImage2 = Image.createImage("/engine/systemimg/ui/11.png");
            this.glowImage = Image.createImage("/engine/systemimg/ui/12.png");

            this.arrowImage = Image.createImage("/engine/systemimg/ui/jiantou.png");
            this.gaugeImage = Image.createImage("/engine/systemimg/fashuxiaoguotubiao.png");


        }catch (Exception e) {
            e.printStackTrace();
        }
        // itemSlots and equipSlots are static, so constructing another GameManager clears them for
        // every user. -1 marks an empty slot.
        for (int i = 0; i < GameManager.itemSlots.length; ++i) {
            GameManager.itemSlots[i] = -1;
        }
        for (int i = 0; i < GameManager.equipSlots.length; ++i) {
            GameManager.equipSlots[i] = -1;
        }
        // The field is always null at this point in the constructor, so the array is always
        // rebuilt, holding ids 1 to 11.
        if (this.activeSlots == null) {
            this.activeSlots = new short[11];
            for (int j = 0; j < this.activeSlots.length; ++j) {
                this.activeSlots[j] = (short)(j + 1);
            }
        }
        if (this.passiveSlots == null) {
            // Passive ids run from 1 to 7.
            this.passiveSlots = new short[7];
            for (int j = 0; j < this.passiveSlots.length; ++j) {
                this.passiveSlots[j] = (short)(j + 1);
            }
        }
        if (this.cooldownTimers == null) {
            // All three timers start at -1.
            this.cooldownTimers = new int[3];
            for (int j = 0; j < this.cooldownTimers.length; ++j) {
                this.cooldownTimers[j] = -1;
            }
        }
        // Both offsets start at the screen centre, for example 120 and 160 on a 240x320 screen.
        GameManager.offsetX = Screen.width / 2;
        GameManager.offsetY = Screen.height / 2;
    }




}
