package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One sprite of the level: its animation and place, its stat table and timed status slots, its
 * items and its scripted moves. Subclasses give the three hooks: handleInput on the controlled
 * sprite, update every tick and render after the body is drawn.
 */
public abstract class Mover {
   /**
    * The sprite the player controls; EventManager hands it the input.
    */
   public static Mover focus;
   public int spriteId;
   public int spriteType;
   public String aniName;
   /**
    * Its animation; anchorX and anchorY are the sprite's place in the world (at its feet).
    */
   public SpritePlayer player;
   /**
    * The action shown: 0..2 idle up/side/down, 3..5 walk, 6..8 hurt, 9..11 cast, 12..23 attacks.
    */
   public byte state;
   /**
    * The flip of the action; 1 mirrors it (facing left).
    */
   public byte variant;
   public int baseX;
   public int baseY;
   public int tileX;
   public int tileY;
   public int sortOffset;
   public short tableId;
   public SpriteLayer layer;
   public SpiritAnimator animator = new SpiritAnimator();
   public SpritePlayer markAnimation;
   public SpritePlayer iconAnimation;
   /**
    * One row per stat: column 0 the base (maximum) value, column 2 the current one.
    */
   public int[][] baseStats;
   public int[] stats = new int[5];
   public short[][] effects = Mover.emptyRows(4, 4);
   public short[][] buffs = Mover.emptyRows(4, 3);
   public short[][] dots = Mover.emptyRows(4, 5);
   public short[][] debuffs = Mover.emptyRows(4, 5);
   /**
    * Ids of the items held, each once; ConfigLoader keeps how many.
    */
   public Vector inventory = new Vector();
   public int[] equipped = {-1, -1, -1, -1};
   public short[] magicSlots = {-1, -1, -1, -1, -1, -1};
   /**
    * Skill to cast on the next tick, or -1.
    */
   public int skillId = -1;
   public Vector children = new Vector();
   public boolean dead;
   public boolean reactionPending;
   public int testedState = -1;
   public int testedFrame = -1;
   public int respawnTimer;
   /**
    * True while the hero rides the mount.
    */
   public boolean riding;
   public boolean visible = true;
   public boolean interactable = true;
   public byte[] layerStates = new byte[16];
   public boolean moving;
   public int targetRow;
   public int targetCol;
   public PathFinder pathFinder = new PathFinder();
   public short[][] moveTrack;
   public int moveIndex;
   public int moveSteps;
   public int moveSpeed = 3;
   public int moveDir;
   /**
    * Set when updateAnim advanced the animation since the last tickState.
    */
   private boolean advanced;

   public Mover(short type, int id) {
      this.spriteType = type;
      this.spriteId = id;
   }

   public abstract void handleInput();

   protected abstract void update();

   protected abstract void render(Graphics g);

   private static short[][] emptyRows(int rows, int columns) {
      short[][] table = new short[rows][columns];
      for (int i = 0; i < rows; i++) {
         for (int j = 0; j < columns; j++) {
            table[i][j] = -1;
         }
      }
      return table;
   }

   /**
    * Loads the named animation from /engine/imData/, keeping the sprite's place and action.
    */
   public final void setAnimation(String name) {
      SpritePlayer old = this.player;
      this.player = SpritePlayer.loadPlayer(name, (byte) 0);
      this.player.name = name;
      this.aniName = name;
      if (old != null) {
         this.player.anchorX = old.anchorX;
         this.player.anchorY = old.anchorY;
         this.player.setAction(this.state, this.variant);
      }
   }

   public final void setAction(int state, int variant) {
      this.state = (byte) state;
      this.variant = (byte) variant;
      this.player.setAction(state, variant);
   }

   /**
    * Plays action once, speed times slower; then the sprite goes back to action next. Its frames
    * are hit-tested afresh.
    */
   public final void playAction(int action, int speed, int next, int flip) {
      this.testedState = -1;
      this.state = (byte) action;
      this.variant = (byte) flip;
      this.player.startAction(action, speed, next, flip);
   }

   /**
    * True when no timed action is playing.
    */
   public final boolean isReady() {
      return this.player.isActionDone();
   }

   public final int getStat(int stat, boolean current) {
      return this.baseStats[stat][current ? 2 : 0];
   }

   /**
    * Adds value to (or with add false sets) the current or the base value of a stat. A current
    * value stays between 0 and the base value.
    */
   public final void changeStat(boolean current, boolean add, int stat, int value) {
      int[] row = this.baseStats[stat];
      int column = current ? 2 : 0;
      row[column] = add ? row[column] + value : value;
      if (current) {
         if (row[2] > row[0]) {
            row[2] = row[0];
         }
         if (row[2] < 0) {
            row[2] = 0;
         }
      }
   }

   /**
    * Tests this sprite's attack against target on the current frame, once per frame. Returns -1
    * for no hit, else the damage, with bit 28 set for a critical hit. A sprite whose animation has
    * a launch area (area 6, its tag the effect number) shoots instead: the shot goes into
    * projectiles and hurts when it arrives.
    */
   public final int hitTest(Mover target, Vector projectiles) {
      this.testedState = this.state;
      this.testedFrame = this.player.getFrame();
      if (this.baseStats == null || target.baseStats == null) {
         return -1;
      }
      short[] launch = this.player.findArea(6);
      if (launch != null) {
         int x = this.player.getFlip() == 1 ? -launch[0] : launch[0];
         int y = launch[1];
         String name = "magic_" + launch[5] + ".ani";
         int code = this.damageTo(target);
         if (code != -1) {
            projectiles.addElement(new Projectile(target, code, name, this.player.anchorX + x, this.player.anchorY + y));
         }
         return -1;
      }
      if (!Screen.collides(this.player, 4, true, target.player, 3, true)) {
         return -1;
      }
      return this.damageTo(target);
   }

   /**
    * Attack (stat 2) less defence (stat 3), at least 1, plus 1..10 percent; hit (6) against dodge
    * (7) may miss, crit (9) against crit evasion (8) gives half again. The hero's combo count adds
    * its comboBonuses row: attack percent and crit chance.
    */
   private int damageTo(Mover target) {
      if (Screen.randomInt(0, 99) < target.getStat(7, false) - this.getStat(6, false)) {
         return -1;
      }
      int bonus = 0;
      int critBonus = 0;
      if (this == SpiritManager.hero) {
         PlayerActor hero = SpiritManager.hero;
         hero.comboCount++;
         int row = hero.comboCount / hero.comboStep;
         if (row >= hero.comboBonuses.length) {
            row = hero.comboBonuses.length - 1;
         }
         bonus = hero.comboBonuses[row][0];
         critBonus = hero.comboBonuses[row][1];
      }
      int damage = this.getStat(2, false) - target.getStat(3, false);
      if (damage <= 0) {
         damage = 1;
      }
      damage += damage * (Screen.randomInt(1, 10) + bonus) / 100;
      if (Screen.randomInt(0, 99) < this.getStat(9, false) - target.getStat(8, false) + critBonus) {
         return (damage + damage / 2) | 1 << 28;
      }
      return damage;
   }

   /**
    * Raises the level (stat 12) by one and adds that level's gains to stats 0..9; HP and MP refill.
    */
   public final void levelUp() {
      this.changeStat(false, true, 12, 1);
      short[] gains = ConfigLoader.getBonuses(this.getStat(12, false));
      for (int i = 0; i < 10; i++) {
         this.changeStat(false, true, i, gains[i]);
      }
      this.changeStat(true, false, 0, this.getStat(0, false));
      this.changeStat(true, false, 1, this.getStat(1, false));
   }

   /**
    * Gains (n above 0) or loses items; the id stays in the inventory while any is left.
    */
   public final void changeItemCount(int id, int n, boolean unused) {
      Integer key = new Integer(id);
      if (ConfigLoader.addCount(id, n) > 0) {
         if (!this.inventory.contains(key)) {
            this.inventory.addElement(key);
         }
      } else {
         this.inventory.removeElement(key);
      }
   }

   /**
    * Puts on an item in the slot of its category, taking off what was there, and adds its bonuses
    * (record [k + 1] to stat k for 2..9). A negative id takes those bonuses off again.
    */
   public final void applyEquipment(int id) {
      int sign = 1;
      if (id < 0) {
         id = -id;
         sign = -1;
      } else {
         int slot = ConfigLoader.getStats(id, 1)[12];
         if (this.equipped[slot] != -1) {
            this.applyEquipment(-this.equipped[slot]);
         }
         this.equipped[slot] = id;
      }
      short[] record = ConfigLoader.getStats(id, 1);
      for (int stat = 2; stat < 10; stat++) {
         this.changeStat(false, true, stat, sign * record[stat + 1]);
      }
   }

   /**
    * Screen x of the sprite.
    */
   public final int getX() {
      return this.player.anchorX + Widget.originX;
   }

   public final int getY() {
      return this.player.anchorY + Widget.originY;
   }

   /**
    * Places the sprite at world x, or moves it by x when relative.
    */
   public final void setX(int x, boolean relative) {
      this.player.anchorX = relative ? this.player.anchorX + x : x;
      this.tileX = this.player.anchorX >> 4;
   }

   public final void setY(int y, boolean relative) {
      this.player.anchorY = relative ? this.player.anchorY + y : y;
      this.tileY = this.player.anchorY >> 4;
   }

   /**
    * Steps (0 up, 1 down, 2 left, 3 right) by step pixels, or moveSpeed for -1, unless the feet
    * would touch a wall; step 0 only tests the place where the sprite stands. Walls do not count
    * while animator.ignoreWalls is set, but the map's edge does.
    */
   public final boolean tryMove(int dir, int step) {
      if (step < 0) {
         step = this.moveSpeed;
      }
      int x = this.player.anchorX + (dir == 2 ? -step : dir == 3 ? step : 0);
      int y = this.player.anchorY + (dir == 0 ? -step : dir == 1 ? step : 0);
      if (x < 0 || y < 0 || x >= TileMap.getColumns() << 4 || y >= TileMap.getRows() << 4) {
         return false;
      }
      if (!this.animator.ignoreWalls && (TileMap.isWall(x - 6 >> 4, y - 6 >> 4) || TileMap.isWall(x + 5 >> 4, y - 6 >> 4)
            || TileMap.isWall(x - 6 >> 4, y >> 4) || TileMap.isWall(x + 5 >> 4, y >> 4))) {
         return false;
      }
      this.setX(x, false);
      this.setY(y, false);
      return true;
   }

   /**
    * Starts a walk of a few steps toward target along the longer axis; near makes it shorter.
    */
   public static final void chase(Mover self, Mover target, boolean near) {
      int dx = target.player.anchorX - self.player.anchorX;
      int dy = target.player.anchorY - self.player.anchorY;
      if (Math.abs(dx) > Math.abs(dy)) {
         self.moveDir = dx < 0 ? 2 : 3;
      } else {
         self.moveDir = dy < 0 ? 0 : 1;
      }
      self.moveSteps = near ? 8 : 16;
      self.faceWalking(self.moveDir);
   }

   /**
    * Goes on with the walk chase started; a wall or the last step ends it and the sprite stands.
    */
   public static final void steer(Mover self) {
      if (self.moveSteps > 0 && self.tryMove(self.moveDir, -1)) {
         self.moveSteps--;
         return;
      }
      self.moveSteps = 0;
      if (self.state >= 3 && self.state <= 5) {
         self.setAction(self.state - 3, self.variant);
      }
   }

   /**
    * Shows the walk of direction dir (0 up, 1 down, 2 left, 3 right) unless it already shows.
    */
   private void faceWalking(int dir) {
      int action = dir == 0 ? 3 : dir == 1 ? 5 : 4;
      int flip = dir == 2 ? 1 : 0;
      if (this.state != action || this.variant != flip) {
         this.setAction(action, flip);
      }
   }

   /**
    * Runs when no event holds the game: the animation, its frame offsets during a timed action,
    * and the return to the next action when that ends.
    */
   public final void updateAnim() {
      this.player.advance();
      this.advanced = true;
      if (!this.player.isActionDone() && this.player.isEnded()) {
         int dx = this.player.getFrameOffsetX();
         this.setX(this.player.getFlip() == 1 ? -dx : dx, true);
         this.setY(this.player.getFrameOffsetY(), true);
      }
      if (this.player.tickAction()) {
         this.state = (byte) this.player.getActionIndex();
         this.variant = (byte) this.player.getFlip();
      }
   }

   /**
    * Runs once a drawn frame for every sprite, events or not: the animation when updateAnim did not
    * run, a scripted route (opcode 1000) or path (opcode 5002), and the event area kept on the
    * sprite in screen coordinates.
    */
   public final void tickState() {
      if (!this.advanced) {
         this.player.advance();
      }
      this.advanced = false;
      AnimationFrame route = this.animator.route;
      if (route != null && route.running) {
         if (this.walkTo(route.points[route.index][0], route.points[route.index][1]) && ++route.index >= route.points.length) {
            route.index = 0;
            route.running = false;
            route.loop = false;
            this.stand();
         }
      }
      if (this.moving) {
         if (this.moveIndex >= this.moveTrack.length) {
            this.moving = false;
            this.stand();
         } else if (this.walkTo((this.moveTrack[this.moveIndex][0] << 4) + 8, (this.moveTrack[this.moveIndex][1] << 4) + 8)) {
            this.moveIndex++;
         }
      }
      if (this.layer != null) {
         this.layer.bounds[0] = (short) (this.getX() - this.layer.bounds[2] / 2);
         this.layer.bounds[1] = (short) (this.getY() - this.layer.bounds[3]);
      }
   }

   /**
    * One step of moveSpeed toward world point (x, y), walls not counted; true once there.
    */
   private boolean walkTo(int x, int y) {
      int dx = x - this.player.anchorX;
      int dy = y - this.player.anchorY;
      if (dx == 0 && dy == 0) {
         return true;
      }
      if (dx != 0) {
         this.faceWalking(dx < 0 ? 2 : 3);
         this.setX(Math.abs(dx) < this.moveSpeed ? dx : dx < 0 ? -this.moveSpeed : this.moveSpeed, true);
      } else {
         this.faceWalking(dy < 0 ? 0 : 1);
         this.setY(Math.abs(dy) < this.moveSpeed ? dy : dy < 0 ? -this.moveSpeed : this.moveSpeed, true);
      }
      return false;
   }

   private void stand() {
      if (this.state >= 3 && this.state <= 5) {
         this.setAction(this.state - 3, this.variant);
      }
   }

   /**
    * Draws the mount under a riding hero, the body, the subclass's extra drawing and a task mark
    * over the head. Hidden and removed sprites are not drawn.
    */
   public final void drawSelf(Graphics g) {
      if (!this.visible || this.animator.removed) {
         return;
      }
      if (this.riding && this == SpiritManager.hero) {
         SpritePlayer mount = SpiritManager.hero.mountAnimation;
         if (mount.getActionIndex() != this.state % 3 || mount.getFlip() != this.variant) {
            mount.setAction(this.state % 3, this.variant);
         }
         mount.advance();
         mount.draw(g, this.getX(), this.getY());
      }
      this.player.draw(g, this.getX(), this.getY());
      this.render(g);
      if (this.markAnimation != null) {
         this.markAnimation.advance();
         this.markAnimation.draw(g, this.getX(), this.getY() - this.player.getPivotY());
      }
   }

   /**
    * Drops the sprite's animations.
    */
   public final void release() {
      this.player = null;
      this.markAnimation = null;
      this.iconAnimation = null;
   }

   public final SpiritAnimator getAnimator() {
      return this.animator;
   }

   /**
    * Sets a layer state of this overlay sprite (opcode 1023).
    */
   public final void setLayerState(int id, int state, boolean unused) {
      this.layerStates[id] = (byte) state;
   }
}
