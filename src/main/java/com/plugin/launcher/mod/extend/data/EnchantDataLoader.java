package com.plugin.launcher.mod.extend.data;

import android.content.Context;

import com.mcbox.pesdk.mcfloat.model.EnchantItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The enchant data: the enchantable items, every enchantment by id, and which enchantments each
 * item takes.
 */
public class EnchantDataLoader {
    public static List<EnchantItem> enchantList = new ArrayList<>();
    public static Map<Short, EnchantItem> enchantMap = new LinkedHashMap<>();

    public static void load(Context context) {
    }

    public static List<EnchantItem> findEnchants(short itemId) {
        return new ArrayList<>();
    }

    public static String describeEnchants(String stored) {
        return "";
    }
}
