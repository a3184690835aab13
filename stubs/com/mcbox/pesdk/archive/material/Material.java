// Stand-in for the SDK's material (item and block) record and the tables the item loader fills.
package com.mcbox.pesdk.archive.material;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Material {
    /** The materials of each category, by category id 1..n. */
    public static Map<Integer, List<Material>> materialTypeDataMaps = new LinkedHashMap<>();
    /** The categories by id, in the order they were read. */
    public static Map<Integer, MaterialType> materialTypeMaps = new LinkedHashMap<>();
    /** Every material by (id, damage), and again by (id, damage, category id). */
    public static Map<MaterialKey, Material> materialMap = new HashMap<>();

    private final int id;
    private final short damage;
    private final String name;

    public Material(int id, short damage, String name) {
        this.id = id;
        this.damage = damage;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public short getDamage() {
        return damage;
    }

    public String getName() {
        return name;
    }
}
