// Stand-in for the SDK's material key: item id and damage value, and a category id where a caller
// looks a material up within one category (0 when none is given).
package com.mcbox.pesdk.archive.material;

public class MaterialKey {
    private final short id;
    private final short damage;
    private final int type;

    public MaterialKey(short id, short damage) {
        this(id, damage, 0);
    }

    public MaterialKey(short id, short damage, int type) {
        this.id = id;
        this.damage = damage;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MaterialKey)) {
            return false;
        }
        MaterialKey k = (MaterialKey) o;
        return id == k.id && damage == k.damage && type == k.type;
    }

    @Override
    public int hashCode() {
        return ((id << 16) + damage) * 31 + type;
    }
}
