// Stand-in for the SDK's material category, as Material.materialTypeMaps holds it.
package com.mcbox.pesdk.archive.material;

public class MaterialType {
    private final int id;
    private final String name;

    public MaterialType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
