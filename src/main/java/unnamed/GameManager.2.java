package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Menu scene: update reads input and moves between modes 0..21 through setMode, usually paired
 * with a background.setAction for the new screen.
 */
public final class GameManager implements Scene {
   // Active magic ids shown in the magic menu.
   private short[] activeSlots;
   // Passive magic ids shown in the passive magic menu.
   private short[] passiveSlots;

   // --- State machine and global flags ---
   private static byte mode = 0;
   // Item ids listed by filterByCategory for the current menu.
   private Vector detailLines = new Vector();

   /**
    * Stock for mode 9, read at indexes 0..27; a -1 cell counts as empty.
    */
   public static short[] itemSlots;
   /**
    * Stock for mode 14, read at indexes 0..27; a -1 cell counts as empty.
    */
   public static short[] equipSlots;
   public static SpritePlayer background;

   private AboutScreen activeDialog = null;

   // --- Runtime state fields ---
   private SpriteEntry player;
   private Image bgImage;
   private Image iconImage2;
   private Image cursorImage2;
   private byte confirmState;
   private byte detailMode;
   private byte cursorIndex;
   private byte equipState;
   private byte dragState;
   private byte hoverIndex;
   private byte shopState;
   /**
    * Cursor reused by most modes; its range depends on the mode, and leaving a mode usually resets
    * it to 0.
    */
   public byte currentMode;
   private byte animFrame;
   private byte hitCounter;
   private byte bonusCounter;
   /**
    * The main screen reacts only while this is 1.
    */
   public static int introPhase;
   /**
    * Focus flag for modes 1, 7 and 10: true while the cursor is inside the inner list or grid.
    */
   private boolean hasBonus;
   /**
    * Set by the quit entry and by mode 20.
    */
   public static boolean exitRequested;
   private int maxIdle = 2;       // maximum idle timeout before auto-reset

   // Idle timer compared with maxIdle to return to the main screen.
   private int idleTimer;
   private int frameCounter;
   /**
    * Three crafting picks, -1 when empty: slot 0 comes from category 0, slot 1 takes only ids 180
    * to 183, slot 2 takes only id 0.
    */
   private int[] cooldownTimers;
   /**
    * While false, the save slots refuse to save.
    */
   public static boolean canUse;

   // Screen regions for the five main buttons.
   private static final int[][] buttonRects;
   /**
    * Id worn in the slot when its list was confirmed, -1 if empty.
    */
   private int hudIndex;

   /**
    * Updated every call while in mode 18.
    */
   private GameScreen effects = new GameScreen();

   // Handles key and touch input for the current menu mode.
   public final void update() {
      // This label lets the nested switches leave the whole dispatch with break dispatch.
      dispatch:
      switch(getMode()) {
      case 0:
         // Every action on the main screen needs introPhase to be 1.
         if (GameFlags.isPressed(GameFlags.cancel) || GameFlags.isTouched(buttonRects[2])) {
            if (introPhase == 1) {
               setMode((byte) 1);
               background.setAction(0, 0);
               return;
            }
         }

         if (GameFlags.isPressed(GameFlags.confirm) || GameFlags.isTouched(buttonRects[0])) {
            if (introPhase == 1) {
               setMode((byte) 7);
               // The options menu opens with the cursor on entry 4.
               currentMode = 4;
               background.setAction(6, 0);
               return;
            }
         }

         // Goes on only when action is not pressed and altAction or buttonRects[1] is.
         if (GameFlags.isPressed(GameFlags.action) || !GameFlags.isPressed(GameFlags.altAction) && !GameFlags.isTouched(buttonRects[1])) {
            return;
         }

         if (introPhase == 1) {
            setMode((byte) 18);
            return;
         }
         break;
      case 1:
         if (GameFlags.isPressed(GameFlags.cancel) || GameFlags.isTouched(buttonRects[4])) {
            // Cancel first takes focus out of the grid and stays in this mode; a second cancel
            // returns to mode 0.
            if (hasBonus) {
               currentMode = 0;
               animFrame = 0;
               hasBonus = false;
               return;
            }

            background.setAction(11, 0);
            setMode((byte) 0);
         } else if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3]) || currentMode == 3) {
            // Slot 3 never opens an item list; confirm there opens mode 16, and only while a set
            // bonus is active.
            if ((GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(buttonRects[3])) && currentMode == 3 && player.equipped[3] != -1) {
               setMode((byte) 16);
               background.setAction(16, 0);
            }
         } else {
            // The first confirm only moves focus into the slot grid; a second confirm opens the
            // list for the chosen slot.
            if (!hasBonus) {
               hasBonus = true;
               return;
            }

            setMode((byte) 2);
            background.setAction(1, 0);
            filterByCategory(currentMode);
         }

         if (hasBonus) {
            // The slots form a 2x2 grid: 0 top left, 1 top right, 2 bottom left, 3 bottom right.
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
            // Left and right switch to the neighbouring tabs only while focus is outside the grid.
            if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
               confirmState = 0;
               setMode((byte) 9);
               background.setAction(8, 0);
               return;
            }

            if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
               cursorIndex = 0;
               setMode((byte) 10);
               filterByCategory(0);
               background.setAction(9, 0);
               return;
            }
         }
         break;
      case 2:
         if (GameFlags.isPressed(GameFlags.cancel) || GameFlags.isTouched(buttonRects[4])) {
            background.setAction(0, 0);
            setMode((byte) 1);
            animFrame = 0;
            hitCounter = 0;
            return;
         }

         if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(buttonRects[3])) {
            // Records the id worn in this slot before the choice, -1 when empty; mode 3 compares
            // it with the new pick to decide whether set bonuses must be recomputed.
            hudIndex = player.equipped[currentMode];
            // Seven columns and two visible rows, so the index is animFrame + hitCounter * 7;
            // animFrame 9 with hitCounter 2 gives 23. An index at or past the list size means the
            // empty cell was chosen, which takes the item off instead of opening mode 3.
            if (animFrame + hitCounter * 7 < detailLines.size()) {
               background.setAction(2, 0);
               setMode((byte) 3);
               return;
            }

            // Empty slot chosen: take off the current item and drop any set bonus.
            if (player.equipped[currentMode] != -1) {
               player.changeItemCount(player.equipped[currentMode], 1, true);
               // Refiltered after the item returns to the inventory so the list shows it again.
               filterByCategory(currentMode);
               player.applyEquipment(-player.equipped[currentMode]);
               player.equipped[currentMode] = -1;
               if (player.equipped[3] != -1) {
                  // The ten set bonus columns are stored as strings and parsed; each is subtracted
                  // from stat 0..9 in turn.
                  player.changeStat(false, true, 0, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][0]));
                  player.changeStat(false, true, 1, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][1]));
                  player.changeStat(false, true, 2, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][2]));
                  player.changeStat(false, true, 3, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][3]));
                  player.changeStat(false, true, 4, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][4]));
                  player.changeStat(false, true, 5, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][5]));
                  player.changeStat(false, true, 6, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][6]));
                  player.changeStat(false, true, 7, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][7]));
                  player.changeStat(false, true, 8, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][8]));
                  player.changeStat(false, true, 9, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][9]));
                  player.equipped[3] = -1;
                  return;
               }
            }
         } else {
            if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
               // animFrame stays within the two visible rows, 0..13; moving past the top or bottom
               // row scrolls hitCounter instead, within 0..10.
               if (animFrame > 6) {
                  animFrame = (byte)(animFrame - 7);
               } else if (hitCounter > 0) {
                  --hitCounter;
               }

               frameCounter = -20;
               return;
            }

            if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt)) {
               if (animFrame < 7) {
                  animFrame = (byte)(animFrame + 7);
               } else if (hitCounter < 10) {
                  ++hitCounter;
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
               if (animFrame < 13) {
                  ++animFrame;
               }

               frameCounter = -20;
               return;
            }
         }
         break;
      case 3:
         if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
            if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
               break;
            }

            // The chosen item needs stat 12 of at least its data[17]; otherwise message -26 and
            // nothing changes.
            if (player.getStat(12, false) < GameData.getItemData((Integer) detailLines.elementAt(animFrame + hitCounter * 7), 1)[17]) {
               Game.messages.insertElementAt(Messages.get(-26), 0);
               return;
            }

            // The item being replaced goes back to the inventory before the new one is applied.
            if (player.equipped[currentMode] != -1) {
               player.changeItemCount(player.equipped[currentMode], 1, true);
            }

            player.applyEquipment((Integer) detailLines.elementAt(animFrame + hitCounter * 7));
            int selectedItem = 0;
            if (detailLines.size() > 0) {
               selectedItem = (Integer) detailLines.elementAt(animFrame + hitCounter * 7);
            }

            // One of the chosen item leaves the inventory, then the list is rebuilt from the new
            // counts.
            player.changeItemCount(((Integer) detailLines.elementAt(animFrame + hitCounter * 7)).intValue(), -1, true);
            filterByCategory(currentMode);
            setMode((byte) 1);
            background.setAction(0, 0);
            animFrame = 0;
            // The defaults differ per slot, so an empty slot never equals another slot and an
            // incomplete outfit never counts as a set.
            short set0 = -1;
            short set1 = -2;
            short set2 = -3;
            if (player.equipped[0] != -1) {
               set0 = GameData.getItemData(player.equipped[0], 1)[19];
            }

            if (player.equipped[1] != -1) {
               set1 = GameData.getItemData(player.equipped[1], 1)[19];
            }

            if (player.equipped[2] != -1) {
               set2 = GameData.getItemData(player.equipped[2], 1)[19];
            }

            // Picking the same id that was already worn leaves the set bonus state untouched.
            if (hudIndex != selectedItem) {
               // All three pieces of one set worn: apply the set bonus.
               if (set0 == set1 && set1 == set2 && set0 == set2) {
                  player.equipped[3] = GameData.getItemData(player.equipped[0], 1)[19];
                  player.changeStat(false, true, 0, Integer.parseInt(Tables.setBonuses[player.equipped[3]][0]));
                  player.changeStat(false, true, 1, Integer.parseInt(Tables.setBonuses[player.equipped[3]][1]));
                  player.changeStat(false, true, 2, Integer.parseInt(Tables.setBonuses[player.equipped[3]][2]));
                  player.changeStat(false, true, 3, Integer.parseInt(Tables.setBonuses[player.equipped[3]][3]));
                  player.changeStat(false, true, 4, Integer.parseInt(Tables.setBonuses[player.equipped[3]][4]));
                  player.changeStat(false, true, 5, Integer.parseInt(Tables.setBonuses[player.equipped[3]][5]));
                  player.changeStat(false, true, 6, Integer.parseInt(Tables.setBonuses[player.equipped[3]][6]));
                  player.changeStat(false, true, 7, Integer.parseInt(Tables.setBonuses[player.equipped[3]][7]));
                  player.changeStat(false, true, 8, Integer.parseInt(Tables.setBonuses[player.equipped[3]][8]));
                  player.changeStat(false, true, 9, Integer.parseInt(Tables.setBonuses[player.equipped[3]][9]));
                  // Leaves the switch; nothing else in update runs after this.
                  break;
               }

               // The three pieces no longer share one set, so any active bonus is taken back and
               // slot 3 cleared.
               if (player.equipped[3] != -1) {
                  player.changeStat(false, true, 0, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][0]));
                  player.changeStat(false, true, 1, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][1]));
                  player.changeStat(false, true, 2, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][2]));
                  player.changeStat(false, true, 3, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][3]));
                  player.changeStat(false, true, 4, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][4]));
                  player.changeStat(false, true, 5, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][5]));
                  player.changeStat(false, true, 6, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][6]));
                  player.changeStat(false, true, 7, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][7]));
                  player.changeStat(false, true, 8, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][8]));
                  player.changeStat(false, true, 9, -Integer.parseInt(Tables.setBonuses[player.equipped[3]][9]));
                  player.equipped[3] = -1;
               }
            }
            return;
         }

         // Cancel returns to the list without changing anything.
         background.setAction(1, 0);
         setMode((byte) 2);
         return;
      case 4:
         // hoverIndex is the depth: 0 the tab bar, 1 choosing one of two lists, 2 scrolling
         // entries of that list.
         if (hoverIndex == 0) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(buttonRects[3])) {
                  hoverIndex = 1;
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

         if (hoverIndex == 1) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(buttonRects[3])) {
                  hoverIndex = 2;
                  return;
               }

               if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                  // Two lists, so the cursor wraps between 0 and 1.
                  if (--currentMode < 0) {
                     currentMode = 1;
                  }
               } else if (GameFlags.isPressed(GameFlags.down | GameFlags.downAlt) && ++currentMode > 1) {
                  currentMode = 0;
               }
            } else {
               hoverIndex = 0;
               currentMode = 0;
               animFrame = 0;
               hitCounter = 0;
               bonusCounter = 0;
            }
         }

         if (hoverIndex == 2) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
                  if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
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
                     // Journal.entryCount(currentMode) - 1; with 12 entries hitCounter stops at 7,
                     // showing entries 7 to 11.
                     if (++animFrame > 4) {
                        animFrame = 4;
                        if (hitCounter + animFrame < Journal.entryCount(currentMode) - 1) {
                           ++hitCounter;
                        }
                     }

                     frameCounter = -20;
                     return;
                  }
               }
               break;
            }

            hoverIndex = 1;
            animFrame = 0;
            hitCounter = 0;
            return;
         }
         break;
      case 5:
         // shopState: 0 the tab bar, 1 the five-button panel, 2 to 4 picking an item for one of
         // the three slots kept in cooldownTimers.
         if (shopState == 0) {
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

               shopState = 1;
               return;
            }

            background.setAction(11, 0);
            setMode((byte) 0);
            return;
         }

         if (shopState == 1) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
                  // Panel layout: 0 on top, 1 and 2 in the middle row, 3 and 4 in the bottom row.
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

               // Buttons 0 to 2 open a pick list, 3 runs the combination and 4 clears every pick.
               switch(currentMode) {
               case 0:
                  background.setAction(9, 0);
                  shopState = 2;
                  filterByCategory(3);
                  break dispatch;
               case 1:
                  background.setAction(9, 0);
                  shopState = 3;
                  filterByCategory(0);
                  break dispatch;
               case 2:
                  background.setAction(9, 0);
                  shopState = 4;
                  filterByCategory(3);
                  break dispatch;
               case 3:
                  // Slot 0 must be filled first; otherwise message -19.
                  if (cooldownTimers[0] == -1) {
                     Game.messages.insertElementAt(Messages.get(-19), 0);
                     return;
                  }

                  // Slot 1 must hold exactly slot 0's data[16] + 180; data[16] = 2 needs id 182.
                  // Any other combination gives message -20.
                  if (cooldownTimers[1] == GameData.getItemData(cooldownTimers[0], 1)[16] + 180 && cooldownTimers[1] != -1) {
                     // Needs stat 11 of at least 300; otherwise message -21.
                     if (player.getStat(11, false) < 300) {
                        Game.messages.insertElementAt(Messages.get(-21), 0);
                        return;
                     }

                     // When data[13] equals data[14] the combination is refused with message -13.
                     if (GameData.getItemData(cooldownTimers[0], 1)[13] == GameData.getItemData(cooldownTimers[0], 1)[14]) {
                        Game.messages.insertElementAt(Messages.get(-13), 0);
                        return;
                     }

                     // chance is out of 1000 and compared with randomInt(0, 999); data[18] = 250
                     // succeeds on about a quarter of rolls. A filled slot 2 raises chance to
                     // 1000.
                     short chance = GameData.getItemData(cooldownTimers[0], 1)[18];
                     short product = GameData.getItemData(cooldownTimers[0], 1)[15];
                     if (cooldownTimers[2] != -1) {
                        chance = 1000;
                     }

                     if (CollisionUtil.randomInt(0, 999) < chance) {
                        player.changeItemCount(product, 1, true);
                        player.changeItemCount(cooldownTimers[1], -1, true);
                        if (cooldownTimers[2] != -1) {
                           player.changeItemCount(cooldownTimers[2], -1, true);
                        }

                        Game.messages.insertElementAt(Messages.get(-9), 0);
                     } else {
                        Game.messages.insertElementAt(Messages.get(-10), 0);
                     }

                     // Slot 0's item is used up whether the roll succeeds or fails, and all three
                     // picks are cleared so the next attempt starts empty.
                     player.changeItemCount(cooldownTimers[0], -1, true);
                     cooldownTimers[0] = -1;
                     cooldownTimers[1] = -1;
                     cooldownTimers[2] = -1;
                     break dispatch;
                  }

                  Game.messages.insertElementAt(Messages.get(-20), 0);
                  return;
               case 4:
                  shopState = 0;
                  currentMode = 0;
                  animFrame = 0;
                  hitCounter = 0;
                  bonusCounter = 0;
                  cooldownTimers[0] = -1;
                  cooldownTimers[1] = -1;
                  cooldownTimers[2] = -1;
                  break;
               default:
                  break;
               }
               return;
            }

            // Cancel from the panel drops all three picks and resets the cursors.
            shopState = 0;
            cooldownTimers[0] = -1;
            cooldownTimers[1] = -1;
            cooldownTimers[2] = -1;
            currentMode = 0;
            animFrame = 0;
            hitCounter = 0;
            bonusCounter = 0;
            return;
         }

         if (shopState != 2 && shopState != 3 && shopState != 4) {
            break;
         }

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
                  // Five columns and four visible rows (animFrame 0..19), scrolled by bonusCounter
                  // 0..7; the index is animFrame + bonusCounter * 5, so 17 + 3 * 5 = 32.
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

            // Confirm on an empty cell does nothing.
            if (detailLines.size() > animFrame + bonusCounter * 5) {
               // currentMode still names the panel button that opened the list: 0 fills slot 2, 1
               // fills slot 0, 2 fills slot 1.
               switch(currentMode) {
               case 0:
                  cooldownTimers[2] = (Integer) detailLines.elementAt(animFrame + bonusCounter * 5);
                  // Slot 2 takes only id 0; any other id is rejected with message -22 and the slot
                  // reset to -1.
                  if (cooldownTimers[2] != 0) {
                     Game.messages.insertElementAt(Messages.get(-22), 0);
                     cooldownTimers[2] = -1;
                     return;
                  }
                  break;
               case 1:
                  cooldownTimers[0] = (Integer) detailLines.elementAt(animFrame + bonusCounter * 5);
                  break;
               case 2:
                  cooldownTimers[1] = (Integer) detailLines.elementAt(animFrame + bonusCounter * 5);
                  // Slot 1 takes only ids 180 to 183; any other id is rejected with message -22.
                  if (cooldownTimers[1] != 180 && cooldownTimers[1] != 181 && cooldownTimers[1] != 182 && cooldownTimers[1] != 183) {
                     Game.messages.insertElementAt(Messages.get(-22), 0);
                     cooldownTimers[1] = -1;
                     return;
                  }
                  break;
               default:
                  break;
               }

               background.setAction(4, 0);
               shopState = 1;
               return;
            }
            break;
         }

         background.setAction(4, 0);
         shopState = 1;
         animFrame = 0;
         return;
      case 6:
         // Confirm turns music on and cancel turns it off; both return to the options menu.
         if (!GameFlags.isPressed(GameFlags.confirm) && !GameFlags.isTouched(buttonRects[3])) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               break;
            }

            // Muted stays set even when stop throws; the exception is only printed.
            Scene.app.sound.setMuted(true);
            try {
               Scene.app.sound.stop();
            } catch (MediaException e) {
               e.printStackTrace();
            }

            setMode((byte) 7);
            background.setAction(6, 0);
            return;
         }

         // Playback restarts only if it was muted, using the saved currentTrack and currentLoop.
         if (Scene.app.sound.isMuted()) {
            try {
               Scene.app.sound.setMuted(false);
               Scene.app.sound.play(Scene.app.sound.currentTrack, Scene.app.sound.currentLoop);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         setMode((byte) 7);
         background.setAction(6, 0);
         return;
      case 7:
         // Options list of five entries with a wrapping cursor: 0 save, 1 sound, 2 about, 3 quit,
         // 4 arena.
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
               activeDialog = new AboutScreen(true);
               background.setAction(18, 0);
               break dispatch;
            case 3:
               // Table 1 is committed before the app is stopped and the running flags are cleared.
               Tables.commit(1);
               Game.app.stop();
               Game.running = false;
               exitRequested = true;
               break dispatch;
            case 4:
               // The arena needs progress[0] of at least 4 and Arena.unlocked; otherwise message
               // -29.
               if (Game.progress[0] >= 4 && Arena.unlocked) {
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

         // Cancel first clears hasBonus and stays in this mode; a second cancel goes back to mode
         // 0 with all cursors reset.
         if (hasBonus) {
            hasBonus = false;
            return;
         }

         currentMode = 0;
         animFrame = 0;
         hitCounter = 0;
         bonusCounter = 0;
         background.setAction(11, 0);
         setMode((byte) 0);
         return;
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

            // Save slots 0..2; while canUse is false, saving is refused with message -24.
            if (canUse) {
               saveGame(currentMode);
               Game.messages.insertElementAt(Messages.get(-25), 0);
               return;
            }

            Game.messages.insertElementAt(Messages.get(-24), 0);
            return;
         }

         currentMode = 0;
         setMode((byte) 7);
         background.setAction(6, 0);
         return;
      case 9:
         // confirmState: 0 the tab bar, 1 the stock grid, 2 the buy yes/no prompt.
         if (confirmState == 0) {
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

               confirmState = 1;
               return;
            }

            background.setAction(11, 0);
            setMode((byte) 0);
            return;
         }

         if (confirmState == 1) {
            if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
               // The stock grid has 7 columns and 4 rows, indexed 0..27 in currentMode; row 2,
               // column 3 is 17.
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

               confirmState = 0;
               currentMode = 0;
               return;
            }

            // A -1 cell is empty and cannot be opened.
            if (itemSlots[currentMode] != -1) {
               confirmState = 2;
               return;
            }
            break;
         }

         if (confirmState == 2) {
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

               confirmState = 1;
               animFrame = 0;
               return;
            }

            // animFrame 0 buys and 1 backs out.
            switch(animFrame) {
            case 0:
               {
                  // Buying one costs data[11] of stat 11; with less, message -21 and nothing
                  // changes.
                  short price = GameData.getItemData(itemSlots[currentMode], 1)[11];
                  if (player.getStat(11, false) >= price) {
                     player.changeStat(false, true, 11, -price);
                     player.changeItemCount(itemSlots[currentMode], 1, true);
                     confirmState = 1;
                     Game.messages.insertElementAt(Messages.get(-23), 0);
                     break dispatch;
                  }

                  Game.messages.insertElementAt(Messages.get(-21), 0);
                  break dispatch;
               }
            case 1:
               confirmState = 1;
               animFrame = 0;
               break;
            default:
               break;
            }
            return;
         }
         break;
      case 10:
         if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
            if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(buttonRects[3])) {
               // The first confirm moves focus onto the category list; a second opens the sell
               // grid in mode 11.
               if (!hasBonus) {
                  hasBonus = true;
                  detailLines.removeAllElements();
                  filterByCategory(currentMode);
                  return;
               }

               cursorIndex = 0;
               setMode((byte) 11);
            }
         } else {
            currentMode = 0;
            animFrame = 0;
            hitCounter = 0;
            bonusCounter = 0;
            if (hasBonus) {
               hasBonus = false;
               return;
            }

            background.setAction(11, 0);
            setMode((byte) 0);
         }

         // With focus on the list, up and down move among categories 0..3 and refill detailLines
         // on every press.
         if (hasBonus) {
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

         if (!hasBonus) {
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
      case 11:
         if (cursorIndex == 0) {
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

               // Items of category 3 cannot be sold; confirm on an empty cell is ignored.
               if (detailLines.size() > animFrame + bonusCounter * 5 && currentMode != 3) {
                  cursorIndex = 1;
                  hitCounter = 0;
                  return;
               }
               break;
            }

            setMode((byte) 10);
            animFrame = 0;
            return;
         }

         if (cursorIndex == 1) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
                  if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                     // The yes/no cursor wraps between 0 and 1.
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

               switch(hitCounter) {
               case 0:
                  // Sell for a quarter of the price.
                  if (animFrame + bonusCounter * 5 < detailLines.size()) {
                     // With data[11] = 150 the sale pays 37; integer division drops the remainder.
                     short price = GameData.getItemData((Integer) detailLines.elementAt(animFrame + bonusCounter * 5), 1)[11];
                     player.changeStat(false, true, 11, price / 4);
                     player.changeItemCount(((Integer) detailLines.elementAt(animFrame + bonusCounter * 5)).intValue(), -1, true);
                     cursorIndex = 0;
                     filterByCategory(currentMode);
                     break dispatch;
                  }
                  break;
               case 1:
                  cursorIndex = 0;
                  hitCounter = 0;
                  break;
               default:
                  break;
               }
               return;
            }

            cursorIndex = 0;
            hitCounter = 0;
            return;
         }
         break;
      case 12:
         // equipState: 0 the tab bar, 1 the magic grid, 2 the action menu, 3 the shortcut picker,
         // 4 the info view.
         if (equipState == 0) {
            if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
               cursorIndex = 0;
               setMode((byte) 10);
               filterByCategory(0);
               background.setAction(9, 0);
            } else if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
               dragState = 0;
               setMode((byte) 13);
               background.setAction(12, 0);
            } else if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(buttonRects[3])) {
                  equipState = 1;
                  // Grid cells are numbered 12..22 and map to activeSlots[animFrame - 12], indexes
                  // 0..10.
                  animFrame = 12;
                  return;
               }
            } else {
               background.setAction(11, 0);
               setMode((byte) 0);
            }
         }

         if (equipState == 1) {
            // Columns of the magic grid; 0 in the last column is not selectable.
            byte[] column0 = {12, 14, 17, 20};
            byte[] column1 = {13, 15, 18, 21, 22};
            byte[] column2 = {0, 16, 19};
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(buttonRects[3])) {
                  // A cell whose getActiveMagic result is null cannot be opened.
                  if (GameData.getActiveMagic(activeSlots[animFrame - 12]) != null) {
                     equipState = 2;
                     return;
                  }
                  break;
               }

               if (GameFlags.isPressed(GameFlags.up | GameFlags.upAlt)) {
                  // The three columns hold disjoint values apart from the placeholder 0, so at
                  // most one loop matches the cursor.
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

                  // i > 1 keeps the cursor off the placeholder 0 at the top of column2.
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
                  for (int i = 0; i < column1.length; i++) {
                     // Only the first four rows of column1 have a left neighbour; 22 has none.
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
                  for (int i = 0; i < column0.length; i++) {
                     if (animFrame == column0[i] && i < column1.length) {
                        animFrame = column1[i];
                        return;
                     }
                  }

                  for (int i = 0; i < column1.length; i++) {
                     // i > 0 skips the placeholder, so 13 has no right neighbour.
                     if (animFrame == column1[i] && i < column2.length && i > 0) {
                        animFrame = column2[i];
                        return;
                     }
                  }
               }
            } else {
               equipState = 0;
               currentMode = 0;
               animFrame = 0;
               hitCounter = 0;
               bonusCounter = 0;
            }
         }

         if (equipState == 2) {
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
                        int stones = SpriteEntry.countItem(153);
                        int level = player.getStat(12, false);
                        short[] data;
                        // When data[9] equals data[8] the upgrade is refused with message -13 and
                        // nothing is spent.
                        if ((data = GameData.getActiveMagic(activeSlots[animFrame - 12]))[9] == data[8]) {
                           Game.messages.insertElementAt(Messages.get(-13), 0);
                           break;
                        }

                        // Checks run in order: stat 12 against data[6] (else -16), then the
                        // prerequisite in data[12] when it is not -1, then the item 153 count
                        // against data[10] (else -14).
                        if (level >= data[6]) {
                           if (data[12] != -1) {
                              // data[12] is a 1-based index into activeSlots; that magic's data[8]
                              // must be nonzero, otherwise message -15.
                              if (GameData.getActiveMagic(activeSlots[data[12] - 1])[8] != 0) {
                                 if (stones >= data[10]) {
                                    // An upgrade replaces the slot with the id in data[14] and
                                    // spends data[10] of item 153.
                                    short nextId = data[14];
                                    activeSlots[animFrame - 12] = nextId;
                                    player.changeItemCount(153, -data[10], true);
                                    equipState = 1;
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
                              equipState = 1;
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
                     // Only magic whose data[8] is nonzero can be put on a shortcut; otherwise
                     // message -17.
                     if (GameData.getActiveMagic(activeSlots[animFrame - 12])[8] == 0) {
                        Game.messages.insertElementAt(Messages.get(-17), 0);
                        break;
                     }

                     equipState = 3;
                     bonusCounter = 0;
                     return;
                  case 2:
                     equipState = 4;
                     background.setAction(15, 0);
                     return;
                  case 3:
                     equipState = 1;
                     break;
                  default:
                     break;
                  }
               }
            } else {
               equipState = 1;
               hitCounter = 0;
            }
         }

         if (equipState == 3) {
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
                  for (int i = 0; i < Hud.current.shortcuts.length; i++) {
                     if (Hud.current.shortcuts[i] == activeSlots[animFrame - 12]) {
                        Hud.current.shortcuts[i] = -1;
                     }
                  }

                  // bonusCounter runs 0..4, so shortcuts needs at least five entries. With {5, -1,
                  // -1, -1, -1}, assigning 5 to slot 3 gives {-1, -1, -1, 5, -1}.
                  Hud.current.shortcuts[bonusCounter] = activeSlots[animFrame - 12];
                  equipState = 2;
                  bonusCounter = 0;
               }
            } else {
               equipState = 2;
               bonusCounter = 0;
               background.setAction(10, 0);
            }
         }

         if (equipState == 4) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
                  break;
               }

               equipState = 1;
               background.setAction(10, 0);
               return;
            }

            equipState = 1;
            background.setAction(10, 0);
            return;
         }
         break;
      case 13:
         // dragState: 0 the tab bar, 1 the passive grid, 2 the action menu, 3 the info view.
         if (dragState == 0) {
            if (GameFlags.isPressed(GameFlags.left | GameFlags.leftAlt)) {
               equipState = 0;
               setMode((byte) 12);
               background.setAction(10, 0);
            } else if (GameFlags.isPressed(GameFlags.right | GameFlags.rightAlt)) {
               setMode((byte) 5);
               background.setAction(4, 0);
            } else if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(buttonRects[3])) {
                  // The passive grid opens only when progress[0] is at least 15; otherwise message
                  // -27.
                  if (Game.progress[0] < 15) {
                     Game.messages.insertElementAt(Messages.get(-27), 0);
                     return;
                  }

                  dragState = 1;
                  // Cells 1..7 map to passiveSlots[animFrame - 1]; 7 is the extra last row of
                  // column1 and has no left neighbour.
                  animFrame = 1;
                  return;
               }
            } else {
               background.setAction(11, 0);
               setMode((byte) 0);
            }
         }

         if (dragState == 1) {
            byte[] column0 = {1, 3, 5};
            byte[] column1 = {2, 4, 6, 7};
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) || GameFlags.isTouched(buttonRects[3])) {
                  if (GameData.getPassiveMagic(passiveSlots[animFrame - 1]) != null) {
                     dragState = 2;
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
               dragState = 0;
               currentMode = 0;
               animFrame = 0;
               hitCounter = 0;
               bonusCounter = 0;
            }
         }

         if (dragState == 2) {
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
                        int stones = SpriteEntry.countItem(154);
                        int level = player.getStat(12, false);
                        short[] data;
                        // Passive data uses other indexes than active data: data[11] against
                        // data[10] for the cap, data[15] for the level, data[13] for the
                        // prerequisite, data[12] for the item 154 count and data[14] for the next
                        // id.
                        if ((data = GameData.getPassiveMagic(passiveSlots[animFrame - 1]))[11] == data[10]) {
                           Game.messages.insertElementAt(Messages.get(-13), 0);
                           break;
                        }

                        if (level >= data[15]) {
                           if (data[13] != -1) {
                              // data[13] is a 1-based index into passiveSlots; that magic's
                              // data[10] must be nonzero, otherwise message -15.
                              if (GameData.getPassiveMagic(passiveSlots[data[13] - 1])[10] != 0) {
                                 if (stones >= data[12]) {
                                    short nextId;
                                    short[] nextData = GameData.getPassiveMagic(nextId = data[14]);
                                    passiveSlots[animFrame - 1] = nextId;
                                    // Each stat k gains nextData[k] percent of baseStats[k][0],
                                    // truncated; nextData[0] = 10 with a base of 250 adds 25.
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
                                    player.changeItemCount(154, -nextData[12], true);
                                    dragState = 1;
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
                                      .append(GameData.getPassiveMagic(passiveSlots[data[13] - 1])[10]).toString());
                              Game.messages.insertElementAt(Messages.get(-15), 0);
                              break;
                           }

                           if (stones >= data[12]) {
                              short nextId;
                              short[] nextData = GameData.getPassiveMagic(nextId = data[14]);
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
                              player.changeItemCount(154, -nextData[12], true);
                              dragState = 1;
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
                     dragState = 3;
                     background.setAction(15, 0);
                     hitCounter = 0;
                     return;
                  case 2:
                     hitCounter = 0;
                     dragState = 1;
                     break;
                  default:
                     break;
                  }
               }
            } else {
               dragState = 1;
               hitCounter = 0;
            }
         }

         if (dragState == 3) {
            if (!GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
               if (!GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok) && !GameFlags.isTouched(buttonRects[3])) {
                  break;
               }

               dragState = 1;
               background.setAction(12, 0);
               return;
            }

            dragState = 1;
            background.setAction(12, 0);
            return;
         }
         break;
      case 14:
         // The same 7x4 grid as mode 9, but over equipSlots.
         if (detailMode == 0) {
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

               if (equipSlots[currentMode] != -1) {
                  detailMode = 1;
                  return;
               }
               break;
            }

            background.setAction(11, 0);
            setMode((byte) 0);
            currentMode = 0;
            return;
         }

         if (detailMode == 1) {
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

               detailMode = 0;
               animFrame = 0;
               return;
            }

            // Buying costs data[11] of stat 11 and adds one item; with less, message -21.
            short price = GameData.getItemData(equipSlots[currentMode], 1)[11];
            if (player.getStat(11, false) >= price) {
               player.changeStat(false, true, 11, -price);
               player.changeItemCount(equipSlots[currentMode], 1, true);
               detailMode = 0;
               Game.messages.insertElementAt(Messages.get(-23), 0);
               break;
            }

            Game.messages.insertElementAt(Messages.get(-21), 0);
            return;
         }
         break;
      case 15:
         // Here cancel pairs with buttonRects[3] and confirm with buttonRects[4]; both lead back
         // to mode 0.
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
         // Keys, a pointer press or the end of the sound also leave this mode; idleTimer is reset
         // either way.
         if (GameFlags.isPressed(GameFlags.cancel) || GameFlags.isPressed(GameFlags.confirm) || Game.app.sound.finished || Game.pointerPressed()) {
            background.setAction(11, 0);
            setMode((byte) 0);
            idleTimer = 0;
         }

         // The limit is 15 * maxIdle, which is 30 with maxIdle at 2.
         if (idleTimer >= 15 * maxIdle) {
            background.setAction(11, 0);
            setMode((byte) 0);
            idleTimer = 0;
            return;
         }
         break;
      case 18:
         effects.update();
         return;
      case 19:
         if (!GameFlags.isPressed(GameFlags.confirm) && !GameFlags.isPressed(GameFlags.cancel) && !GameFlags.isTouched(buttonRects[4])) {
            break;
         }

         // The dialog is marked closed before the options menu is restored.
         activeDialog.closed = true;
         setMode((byte) 7);
         background.setAction(6, 0);
         return;
      case 20:
         // Any input commits table 1 and requests exit.
         if (GameFlags.anyInput()) {
            Tables.commit(1);
            exitRequested = true;
            return;
         }
         break;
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

            // Entries 0, 2 and 4 start only while their Arena.completed value is 0 (message -28
            // otherwise); entries 1 and 3 always start.
            switch(currentMode) {
            case 0:
               if (Arena.completed[0] == 0) {
                  Battle.start(0, 0, 0, 0, (byte) 1);
                  return;
               }

               Game.messages.insertElementAt(Messages.get(-28), 0);
               return;
            case 1:
               Battle.start(1, 0, 1, 1, (byte) 3);
               return;
            case 2:
               if (Arena.completed[2] == 0) {
                  Battle.start(2, 0, 2, 2, (byte) 5);
                  return;
               }

               Game.messages.insertElementAt(Messages.get(-28), 0);
               return;
            case 3:
               Battle.start(3, 0, 3, 3, (byte) 7);
               return;
            case 4:
               if (Arena.completed[4] == 0) {
                  Battle.start(4, 0, 4, 4, (byte) 9);
                  return;
               }

               Game.messages.insertElementAt(Messages.get(-28), 0);
               return;
            default:
               return;
            }
         }

         // Leaving puts the options cursor back on entry 4, the arena entry.
         currentMode = 4;
         setMode((byte) 7);
         background.setAction(6, 0);
         return;
      default:
         break;
      }

   }

   static {
      itemSlots = new short[40];
      equipSlots = new short[40];
      background = null;
      introPhase = 1;
      exitRequested = false;
      canUse = true;
      // Rectangles are {x, y, width, height}. Entries 0 and 2 are 15x15 squares in the bottom
      // corners; entries 3 and 4 serve as confirm and cancel in most modes.
      buttonRects = new int[][]{{0, CollisionUtil.SCREEN_HEIGHT - 15, 15, 15}, {163, 300, 18, 18}, {CollisionUtil.SCREEN_WIDTH - 15, CollisionUtil.SCREEN_HEIGHT - 15, 15, 15}, {28, 244, 38, 19}, {174, 244, 38, 19}};
   }
}
