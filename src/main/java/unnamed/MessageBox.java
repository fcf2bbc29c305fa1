package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The purchase prompt: it shows the offer of one charge point with its price and asks to
 * confirm. Confirmed, the billing service is asked to send the charge; paid, the purchase is
 * recorded in PlayerData and what it grants is given, otherwise a notice says it did not go
 * through and nothing changes. While it is up it takes the keys and the scene waits.
 */
public final class MessageBox {
   /**
    * One per charge point: 0 to 4 the offers screen (mode 21), 5 the revive on death, 6 the story
    * after map 61.
    */
   static final ChargeInfo[] charges = new ChargeInfo[7];
   private static int point;
   private static byte type = 0;

   static {
      charge(0, "开通双倍经验：此后打败敌人获得的经验加倍。");
      charge(1, "购买福音五个，可开启及升级技能。");
      charge(2, "开通坐骑：随时可以按0键骑乘坐骑。");
      charge(3, "购买精灵草五棵，可开启及升级精灵树。");
      charge(4, "购买锻造石五个，精炼武器必定成功。");
      charge(5, "原地复活：生命全满，继续游戏。");
      charge(6, "开启后续剧情，继续冒险。");
   }

   private MessageBox() {
   }

   private static void charge(int index, String tip) {
      ChargeInfo info = new ChargeInfo();
      info.chargeTip = tip;
      info.chargeCount = 1;
      info.unitPrice = 2;
      charges[index] = info;
   }

   /**
    * Opens the prompt for a charge point; type (2 * point + 1) is what getType answers while it
    * is up. The second to fourth arguments are the billing module's own (the charge point
    * again, and 1 at the story gate); the prompt needs none of them.
    */
   public static void show(int chargePoint, int gate, int smsIndex, int tipIndex, byte promptType) {
      point = chargePoint;
      type = promptType;
   }

   /**
    * The type of the prompt that is up, 0 when none is.
    */
   public static byte getType() {
      return type;
   }

   /**
    * Reads the keys while a prompt is up (confirm buys, the right soft key declines) and returns
    * true then, so the scene skips the frame.
    */
   public static boolean update() {
      if (type == 0) {
         return false;
      }

      if (GameFlags.isPressed(GameFlags.confirm | GameFlags.select | GameFlags.ok)) {
         type = 0;
         if (SmsBilling.send(charges[point])) {
            bought(point);
            Game.messages.insertElementAt(Messages.get(-23), 0);
         } else {
            Game.messages.insertElementAt("购买未成功。", 0);
         }
      } else if (GameFlags.isPressed(GameFlags.cancel)) {
         type = 0;
      }

      return true;
   }

   /**
    * Records a paid charge point and gives what it grants.
    */
   private static void bought(int index) {
      PlayerData.values[index] = 1;
      switch (index) {
      case 1:
         SpiritManager.hero.changeItemCount(153, 5, true);
         break;
      case 3:
         SpiritManager.hero.changeItemCount(154, 5, true);
         break;
      case 4:
         SpiritManager.hero.changeItemCount(0, 5, true);
         break;
      case 5:
         // Revived with full life, back on the field.
         SpiritManager.hero.changeStat(true, false, 0, SpiritManager.hero.getStat(0, false));
         GameManager.setMode((byte) 0);
         GameManager.background.setAction(11, 0);
         break;
      default:
         break;
      }
   }

   public static void paint(Graphics g) {
      if (type == 0) {
         return;
      }

      ChargeInfo info = charges[point];
      String[] lines = Screen.wrapText(info.chargeTip, Screen.width - 40, 0);
      int height = (lines.length + 1) * 18 + 12;
      int top = (Screen.height - height) / 2;
      g.setClip(0, 0, Screen.width, Screen.height);
      Screen.drawPanel(g, 10, top, Screen.width - 20, height, 0);
      Screen.setColors(0xFFFF00, -1);
      for (int i = 0; i < lines.length; ++i) {
         Screen.drawString(g, lines[i], 20, top + 6 + i * 18, Graphics.TOP | Graphics.LEFT);
      }

      Screen.setColors(0xFFFFFF, -1);
      Screen.drawString(g, "资费" + info.unitPrice * info.chargeCount + "元，确定购买吗？", 20, top + 6 + lines.length * 18, Graphics.TOP | Graphics.LEFT);
      Screen.drawString(g, "确定", 0, Screen.height - 14, Graphics.TOP | Graphics.LEFT);
      Screen.drawString(g, "取消", Screen.width, Screen.height - 14, Graphics.TOP | Graphics.RIGHT);
      Screen.setColors(0, 0);
   }
}
