// Stand-in for the SDK's potion entry: effect id, the game's effect name (key), the shown name,
// the highest level in normal mode and the name of its drawable.
package com.mcbox.pesdk.mcfloat.model;

public class PotionItem {
    public int id;
    public String key;
    public String name;
    public int level;
    public String drwPath;

    public PotionItem(int id, String key, String name, int level, String drwPath) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.level = level;
        this.drwPath = drwPath;
    }
}
