/*
 * Keeps two static lists of loaded task records, split by kind 0 and kind 1, each with a progress
 * state. The flow is load, then register, which sorts the record into its list by kind; after
 * that, setState and resetStates change states by id. refresh walks both lists and, for each task
 * on the world's map, finds the target sprite through SpiritManager. It then sets that
 * sprite's mark and icon animations to match the task's state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class TaskManager {

  public String name;
  public String label;
  public int state = 0;
  private int id;
  private int kind;
  private short mapId;
  private int targetId;

  public static void resetStates() {
    for (int i = 0; i < kindOneEntries.size(); i++) {
      TaskManager task = (TaskManager) kindOneEntries.elementAt(i);
      task.state = 0;
    }
    for (int i = 0; i < kindZeroEntries.size(); i++) {
      TaskManager task = (TaskManager) kindZeroEntries.elementAt(i);
      task.state = 0;
    }
  }

  /**
   * Field order in the stream: int id, two UTF strings, int kind, short map id, int target sprite
   * id; a read error leaves the remaining fields at their defaults.
   */
  public final void load(DataInputStream stream) {
    try {
      id = stream.readInt();
      name = stream.readUTF();
      label = stream.readUTF();
      kind = stream.readInt();
      mapId = stream.readShort();
      targetId = stream.readInt();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void register(TaskManager task) {
    // Records with any kind other than 0 or 1 go into neither list, so refresh, setState and
    // countOf never see them.
    if (task.kind == 1) {
      kindOneEntries.addElement(task);
    } else if (task.kind == 0) {
      kindZeroEntries.addElement(task);
    }
  }

  /**
   * Returns -1 for any kind other than 0 or 1.
   */
  public static int countOf(int kind) {
    if (kind == 0) {
      return kindZeroEntries.size();
    }
    if (kind == 1) {
      return kindOneEntries.size();
    }
    return -1;
  }

  /**
   * Every record in the chosen list with a matching id is updated, so duplicate ids all change
   * together.
   */
  public static void setState(int id, int kind, int newState) {
    if (kind == 0) {
      for (int i = 0; i < kindZeroEntries.size(); i++) {
        TaskManager task = (TaskManager) kindZeroEntries.elementAt(i);
        if (task.id == id) {
          task.state = newState;
        }
      }
    }
    if (kind == 1) {
      for (int i = 0; i < kindOneEntries.size(); i++) {
        TaskManager task = (TaskManager) kindOneEntries.elementAt(i);
        if (task.id == id) {
          task.state = newState;
        }
      }
    }
  }

  /**
   * Only tasks whose mapId equals the current world's mapIndex are handled; a missing world or a
   * target sprite not found skips the task.
   */
  public static void refresh() {
    for (int i = 0; i < kindOneEntries.size(); i++) {
      TaskManager task = (TaskManager) kindOneEntries.elementAt(i);
      if (Config.world != null && task.mapId == Config.world.mapIndex) {
        Mover s = SpiritManager.findSprite(task.targetId);
        if (s != null) {
          playMark("renwubiaoshi.ani", s, task.state);
          playIcon("xiaoditubiaoshi.ani", s, task.state);
        }
      }
    }
    for (int i = 0; i < kindZeroEntries.size(); i++) {
      TaskManager task = (TaskManager) kindZeroEntries.elementAt(i);
      if (Config.world != null && task.mapId == Config.world.mapIndex) {
        Mover s = SpiritManager.findSprite(task.targetId);
        if (s != null) {
          playMark("renwubiaoshi.ani", s, task.state);
          playIcon("xiaoditubiaoshi.ani", s, task.state);
        }
      }
    }
  }

  /**
   * Same rules as playMark, applied to iconAnimation.
   */
  private static void playIcon(String file, Mover sprite, int state) {
    switch (state) {
      case 0:
        return;
      case 1:
        if (sprite.iconAnimation == null) {
          sprite.iconAnimation = SpritePlayer.loadPlayer(file, (byte) 1);
        }
        if (sprite.iconAnimation.getActionIndex() != 1) {
          sprite.iconAnimation.setAction(1, 0);
          return;
        } else {
          return;
        }
      case 2:
        if (sprite.iconAnimation == null) {
          sprite.iconAnimation = SpritePlayer.loadPlayer(file, (byte) 1);
        }
        if (sprite.iconAnimation.getActionIndex() != 2) {
          sprite.iconAnimation.setAction(2, 0);
          return;
        } else {
          return;
        }
      case 3:
        if (sprite.iconAnimation == null) {
          sprite.iconAnimation = SpritePlayer.loadPlayer(file, (byte) 1);
        }
        if (sprite.iconAnimation.getActionIndex() != 3) {
          sprite.iconAnimation.setAction(3, 0);
          return;
        } else {
          return;
        }
      case 4:
        sprite.iconAnimation = null;
        return;
      case 5:
        sprite.iconAnimation = null;
      default:
        return;
    }
  }

  /**
   * State 0 leaves the animation untouched. States 1 to 3 load the player on first need and switch
   * to the action numbered like the state. setAction runs only when that action is not already
   * playing, so repeated refresh calls do not restart it from frame 0. States 4 and 5 drop the
   * animation; any other value does nothing.
   */
  private static void playMark(String file, Mover sprite, int state) {
    switch (state) {
      case 0:
        return;
      case 1:
        if (sprite.markAnimation == null) {
          sprite.markAnimation = SpritePlayer.loadPlayer(file, (byte) 1);
        }
        if (sprite.markAnimation.getActionIndex() != 1) {
          sprite.markAnimation.setAction(1, 0);
          return;
        } else {
          return;
        }
      case 2:
        if (sprite.markAnimation == null) {
          sprite.markAnimation = SpritePlayer.loadPlayer(file, (byte) 1);
        }
        if (sprite.markAnimation.getActionIndex() != 2) {
          sprite.markAnimation.setAction(2, 0);
          return;
        } else {
          return;
        }
      case 3:
        if (sprite.markAnimation == null) {
          sprite.markAnimation = SpritePlayer.loadPlayer(file, (byte) 1);
        }
        if (sprite.markAnimation.getActionIndex() != 3) {
          sprite.markAnimation.setAction(3, 0);
          return;
        } else {
          return;
        }
      case 4:
        sprite.markAnimation = null;
        return;
      case 5:
        sprite.markAnimation = null;
      default:
        return;
    }
  }
  public static Vector kindZeroEntries = new Vector();
  public static Vector kindOneEntries = new Vector();
}
