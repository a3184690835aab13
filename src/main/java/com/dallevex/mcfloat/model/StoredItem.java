/*
 * Serializable item record holding an id, a name, a damage value and extra text; equality looks at
 * the name alone.
 */
package com.dallevex.mcfloat.model;

import java.io.Serializable;

//格式化物品信息
public class StoredItem implements Serializable {
    public int id;
    public String name;
    public short damage;
    public String extra;

    public StoredItem() {
        super();
    }

    public StoredItem(int id, String name, short damage, String extra) {
        super();
        this.id = id;
        this.name = name;
        this.damage = damage;
        this.extra = extra;
    }

    /**
     * Id, damage and extra are ignored, so two records with the same name are equal whatever their
     * ids.
     */
    @Override
    public boolean equals(Object o) {
        return name.equals(((StoredItem)o).name);
    }
}
