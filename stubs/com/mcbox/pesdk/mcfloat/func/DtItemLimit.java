// Stand-in for the SDK's stack limit table: how many of an item the game takes at a time.
package com.mcbox.pesdk.mcfloat.func;

import java.util.HashMap;
import java.util.Map;

public class DtItemLimit {
    /** Limits by item id. */
    private static final Map<Integer, Integer> limits = new HashMap<>();

    public static void loadData() {
        limits.clear();
        // Tools, weapons and armour: single items.
        for (int id : new int[]{257, 261, 267, 276, 278, 283}) {
            limits.put(id, 1);
        }
        for (int id = 302; id <= 317; id++) {
            limits.put(id, 1);
        }
    }

    /** The most the game takes at a time, or -1 for no cap. */
    public static int getLimitNum(int id, short damage) {
        Integer limit = limits.get(id);
        return limit == null ? -1 : limit;
    }
}
