package unnamed;

/**
 * Texts of the notices the menus queue on Game.messages, by their negative ids.
 */
public final class Messages {
   private static final String[] TEXTS = {
      "精炼成功！",
      "精炼失败，武器损毁了。",
      "升级成功！",
      "", // -12 is not used
      "已经是最高等级了。",
      "福音不足。",
      "请先学会前置技能。",
      "等级不足。",
      "尚未学会该技能。",
      "精灵草不足。",
      "请先放入武器。",
      "炼化石与武器不符。",
      "金钱不足。",
      "此处不能放入该物品。",
      "购买成功。",
      "此地不能存档。",
      "存档成功。",
      "等级不足，不能装备。",
      "精灵树尚未开启。",
      "已经购买过了。",
      "暂时还不能进入。"
   };

   private Messages() {
   }

   /**
    * The text of a notice id from -9 to -29.
    */
   public static String get(int id) {
      return TEXTS[-9 - id];
   }
}
