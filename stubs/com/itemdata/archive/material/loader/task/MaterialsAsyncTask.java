// Stand-in for the SDK's item data loader. It reads res/xml/item_data.xml, of the form
// <materials><category id="1" name="..."><item id="1" damage="0" name="..."/>...</category>...</materials>,
// into Material's tables, and gives each material a small solid placeholder icon of its own colour
// (the game's item art is not here).
package com.itemdata.archive.material.loader.task;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;

import com.mcbox.pesdk.archive.material.Material;
import com.mcbox.pesdk.archive.material.MaterialKey;
import com.mcbox.pesdk.archive.material.MaterialType;
import com.mcbox.pesdk.archive.material.icon.MaterialIcon;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class MaterialsAsyncTask {
    private final XmlResourceParser parser;

    public MaterialsAsyncTask(XmlResourceParser parser) {
        this.parser = parser;
    }

    public void run() {
        Material.materialTypeDataMaps.clear();
        Material.materialTypeMaps.clear();
        Material.materialMap.clear();
        MaterialIcon.icons.clear();
        try {
            int categoryId = 0;
            List<Material> category = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("category".equals(parser.getName())) {
                    categoryId = Integer.parseInt(parser.getAttributeValue(null, "id").trim());
                    category = new ArrayList<>();
                    Material.materialTypeMaps.put(categoryId, new MaterialType(parser.getAttributeValue(null, "name")));
                    Material.materialTypeDataMaps.put(categoryId, category);
                } else if ("item".equals(parser.getName()) && category != null) {
                    short id = Short.parseShort(parser.getAttributeValue(null, "id").trim());
                    short damage = Short.parseShort(parser.getAttributeValue(null, "damage").trim());
                    Material material = new Material(id, damage, parser.getAttributeValue(null, "name"));
                    category.add(material);
                    MaterialKey key = new MaterialKey(id, damage);
                    Material.materialMap.putIfAbsent(key, material);
                    Material.materialMap.put(new MaterialKey(id, damage, categoryId), material);
                    if (!MaterialIcon.icons.containsKey(key)) {
                        MaterialIcon.icons.put(key, new MaterialIcon(placeholder(MaterialIcon.icons.size())));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
    }

    /** A 16 x 16 square of one colour; the n-th icon gets a colour no other icon has. */
    private static Bitmap placeholder(int n) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF000000 | (((n + 1) * 0x5A3C2F) & 0xFFFFFF));
        return bitmap;
    }
}
