/*
 * Serializable holder pairing a display name with an EntityType from the pesdk archive library;
 * both start null and are set and read through plain accessors.
 */
package com.dallevex.mcfloat.model;

import com.mcbox.pesdk.archive.entity.EntityType;

import java.io.Serializable;

public class EntityItem implements Serializable {
    private String name;
    private EntityType type;

    public String getName() {
        return name;
    }

    public void setType(EntityType type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EntityType getType() {
        return type;
    }
}
