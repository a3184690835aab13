// Stand-in for the SDK's material category, as Material.materialTypeMaps holds it.
package com.mcbox.pesdk.archive.material;

public class MaterialType {
    private final String name;

    public MaterialType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
