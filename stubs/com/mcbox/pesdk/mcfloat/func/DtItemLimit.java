// Stand-in for the SDK's stack limit table: how many of an item the game takes at a time.
package com.mcbox.pesdk.mcfloat.func;

import java.util.HashMap;
import java.util.Map;

public class DtItemLimit {
    /** Limits by "id" or, for one damage value only, by "id:damage". */
    private static final Map<String, Integer> limits = new HashMap<>();

    public static void loadData() {
        limits.clear();
        // Tools, weapons, armour and other single items.
        int[][] singleRanges = {{256, 259}, {261, 261}, {267, 279}, {282, 286}, {290, 294},
                {298, 317}, {329, 329}, {346, 346}, {355, 355}, {359, 359}, {403, 403}};
        for (int[] range : singleRanges) {
            for (int id = range[0]; id <= range[1]; id++) {
                limits.put(String.valueOf(id), 1);
            }
        }
        // Items that stack to 16; a filled bucket (damage other than 0) stacks to 1.
        for (int id : new int[]{323, 325, 332, 344, 368}) {
            limits.put(String.valueOf(id), 16);
        }
        limits.put("325:1", 1);
        limits.put("325:8", 1);
        limits.put("325:10", 1);
    }

    /** The most the game takes at a time, or -1 for no cap. */
    public static int getLimitNum(int id, short damage) {
        Integer limit = limits.get(id + ":" + damage);
        if (limit == null) {
            limit = limits.get(String.valueOf(id));
        }
        return limit == null ? -1 : limit;
    }
}
