// Stand-in for the SDK's bag entry: one slot of the player's bag as the game reports it.
package com.mcbox.pesdk.mcfloat.model;

import java.util.Arrays;

public class BagItem {
    private final int id;
    private final int data;
    private final int count;
    private final String showName;
    private final int[] enchantData;

    public BagItem(int id, int data, int count) {
        this(id, data, count, null, null);
    }

    /** enchantData holds (enchant id, level) pairs, or null for an item without enchants. */
    public BagItem(int id, int data, int count, String showName, int[] enchantData) {
        this.id = id;
        this.data = data;
        this.count = count;
        this.showName = showName;
        this.enchantData = enchantData;
    }

    public int getId() {
        return id;
    }

    public int getData() {
        return data;
    }

    public int getCount() {
        return count;
    }

    public String getShowName() {
        return showName;
    }

    public int[] getEnchantData() {
        return enchantData;
    }

    @Override
    public String toString() {
        return "BagItem(" + id + ":" + data + " x" + count
                + (showName == null ? "" : " " + showName)
                + (enchantData == null ? "" : " " + Arrays.toString(enchantData)) + ")";
    }
}
