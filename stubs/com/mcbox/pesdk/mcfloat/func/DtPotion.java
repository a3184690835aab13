// Stand-in for the SDK's potion table: the Minecraft PE status effects with their effect ids and
// the game's effect names, split into gain and negative effects. The drawable of each is
// "potion_<key>".
package com.mcbox.pesdk.mcfloat.func;

import android.content.Context;

import com.mcbox.pesdk.mcfloat.model.PotionItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DtPotion {
    public static List<PotionItem> gainList = new ArrayList<>();
    public static List<PotionItem> negativeList = new ArrayList<>();
    /** Every effect by its effect id. */
    public static Map<Integer, PotionItem> enchantItems = new LinkedHashMap<>();

    public static void loadDtPotionList(Context context) {
        gainList.clear();
        negativeList.clear();
        enchantItems.clear();
        gain(1, "speed", "速度", 5);
        negative(2, "slowness", "缓慢", 5);
        gain(3, "haste", "急迫", 5);
        negative(4, "mining_fatigue", "挖掘疲劳", 5);
        gain(5, "strength", "力量", 5);
        gain(6, "instant_health", "瞬间治疗", 2);
        negative(7, "instant_damage", "瞬间伤害", 2);
        gain(8, "jump_boost", "跳跃提升", 5);
        negative(9, "nausea", "反胃", 1);
        gain(10, "regeneration", "生命恢复", 5);
        gain(11, "resistance", "抗性提升", 4);
        gain(12, "fire_resistance", "抗火", 1);
        gain(13, "water_breathing", "水下呼吸", 1);
        gain(14, "invisibility", "隐身", 1);
        negative(15, "blindness", "失明", 1);
        gain(16, "night_vision", "夜视", 1);
        negative(17, "hunger", "饥饿", 3);
        negative(18, "weakness", "虚弱", 2);
        negative(19, "poison", "中毒", 4);
        negative(20, "wither", "凋零", 2);
        gain(21, "health_boost", "生命提升", 5);
        gain(22, "absorption", "伤害吸收", 4);
        gain(23, "saturation", "饱和", 1);
        negative(24, "levitation", "飘浮", 2);
    }

    private static void gain(int id, String key, String name, int level) {
        gainList.add(add(id, key, name, level));
    }

    private static void negative(int id, String key, String name, int level) {
        negativeList.add(add(id, key, name, level));
    }

    private static PotionItem add(int id, String key, String name, int level) {
        PotionItem item = new PotionItem(id, key, name, level, "potion_" + key);
        enchantItems.put(id, item);
        return item;
    }
}
