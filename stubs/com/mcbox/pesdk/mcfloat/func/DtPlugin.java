// Stand-in for the SDK's JS item list: the items that the game's loaded scripts add, and their
// icons (plain placeholder bitmaps, as the scripts' art is not here).
package com.mcbox.pesdk.mcfloat.func;

import android.graphics.Bitmap;
import android.os.Handler;

import com.mcbox.pesdk.mcfloat.model.PluginItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DtPlugin {
    private final List<PluginItem> pluginList = new ArrayList<>();
    private final Map<Integer, Bitmap> icons = new HashMap<>();

    /** The live list: the game (or a test) adds the scripts' items to it. */
    public List<PluginItem> getPluginList() {
        return pluginList;
    }

    /** Loads an icon for every item, then sends an empty message to the handler. */
    public void loadPluginDrw(Handler handler) {
        for (PluginItem item : pluginList) {
            if (!icons.containsKey(item.id)) {
                Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xFF000000 | ((item.id * 0x3B5D1F) & 0xFFFFFF));
                icons.put(item.id, bitmap);
            }
        }
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /** The item's icon, or null before loadPluginDrw has loaded it. */
    public Bitmap getDrwId(int id) {
        return icons.get(id);
    }
}
