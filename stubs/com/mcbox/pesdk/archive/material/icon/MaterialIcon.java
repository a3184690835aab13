// Stand-in for the SDK's material icon table: one bitmap per material key.
package com.mcbox.pesdk.archive.material.icon;

import android.graphics.Bitmap;

import com.mcbox.pesdk.archive.material.MaterialKey;

import java.util.HashMap;
import java.util.Map;

public class MaterialIcon {
    public static Map<MaterialKey, MaterialIcon> icons = new HashMap<>();

    public Bitmap bitmap;

    public MaterialIcon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
