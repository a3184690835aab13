/*
 * Parses the enchant XML resource once into static tables and answers lookups from them. load
 * fills enchantMap, enchantList and the private item table. findEnchants and describeEnchants only
 * read those tables, so before load they return an empty list or empty text. The tables are shared
 * by every caller in the process.
 */
package com.plugin.launcher.mod.extend.data;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.dallevex.mcfloat.R;
import com.mcbox.pesdk.mcfloat.model.EnchantItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The enchant data from res/xml/enchant_data.xml: the enchantable items, every enchantment by id,
 * and which enchantments each item takes.
 */
public class EnchantDataLoader {
    public static List<EnchantItem> enchantList = new ArrayList<>();
    /**
     * The LinkedHashMap keeps enchantments in the XML's order. enchantMap being non-empty is also
     * the only sign that load has already run.
     */
    public static Map<Short, EnchantItem> enchantMap = new LinkedHashMap<>();
    /**
     * Maps an item id to the ids of the enchantments it takes. Only findEnchants reads it.
     */
    private static Map<Short, short[]> itemEnchants = new LinkedHashMap<>();

    /** Reads the data once; later calls keep what was read. */
    public static synchronized void load(Context context) {
        // The check and the parse both run under the class lock, so concurrent first calls parse
        // once. A caller that clears enchantMap makes the next call parse again and append to
        // enchantList.
        if (!enchantMap.isEmpty()) {
            return;
        }
        XmlResourceParser parser = context.getResources().getXml(R.xml.enchant_data);
        try {
            while (parser.next() != XmlResourceParser.END_DOCUMENT) {
                // Only start tags that carry an id are read. End tags, text and id-less wrapper
                // elements are skipped.
                if (parser.getEventType() != XmlResourceParser.START_TAG || parser.getAttributeValue(null, "id") == null) {
                    continue;
                }
                short id = Short.parseShort(parser.getAttributeValue(null, "id"));
                String name = parser.getAttributeValue(null, "name");
                if ("enchant".equals(parser.getName())) {
                    short level = Short.parseShort(parser.getAttributeValue(null, "level"));
                    enchantMap.put(id, new EnchantItem(id, name, parser.getAttributeValue(null, "chName"), level));
                } else if ("item".equals(parser.getName())) {
                    // The enchants attribute is a comma-separated id list, and each part is
                    // trimmed before parsing, so "0, 1, 17" becomes {0, 1, 17}.
                    String[] ids = parser.getAttributeValue(null, "enchants").split(",");
                    short[] enchants = new short[ids.length];
                    for (int i = 0; i < ids.length; i++) {
                        enchants[i] = Short.parseShort(ids[i].trim());
                    }
                    // An item is kept as an EnchantItem with its name in both name fields and
                    // level 0.
                    enchantList.add(new EnchantItem(id, name, name, (short) 0));
                    itemEnchants.put(id, enchants);
                }
            }
        } catch (Exception e) {
            // Any parse failure, such as a missing attribute or a non-numeric id, stops the
            // reading. Entries read before it stay in the tables.
            e.printStackTrace();
        } finally {
            parser.close();
        }
    }

    /** The enchantments the item takes, each a new entry at its highest level; none for an unknown item. */
    public static List<EnchantItem> findEnchants(short itemId) {
        List<EnchantItem> result = new ArrayList<>();
        short[] ids = itemEnchants.get(itemId);
        if (ids != null) {
            for (short id : ids) {
                EnchantItem enchant = enchantMap.get(id);
                // Each call builds new entries, so changing a returned entry's level leaves
                // enchantMap's entries as they were.
                result.add(new EnchantItem(enchant.id, enchant.name, enchant.chName, enchant.level));
            }
        }
        return result;
    }

    /**
     * Turns a stored "id, level, id, level" text into readable names and levels, e.g. "9, 5, 17, 3"
     * gives "锋利 5级 耐久 3级". Unknown ids and text that is not such a list give what could be read.
     */
    public static String describeEnchants(String stored) {
        StringBuilder text = new StringBuilder();
        String[] parts = stored.split(",");
        try {
            // Reads the parts as pairs: i is an id and i + 1 its level. A trailing id without a
            // level is ignored, so "9, 5, 17" yields only the first pair.
            for (int i = 0; i + 1 < parts.length; i += 2) {
                // An id missing from enchantMap skips its pair. A non-numeric id ends the loop
                // through the catch, and the text built so far is kept. Levels are copied as text,
                // not parsed.
                EnchantItem enchant = enchantMap.get(Short.parseShort(parts[i].trim()));
                if (enchant != null) {
                    if (text.length() > 0) {
                        text.append(' ');
                    }
                    text.append(enchant.chName).append(' ').append(parts[i + 1].trim()).append("级");
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
