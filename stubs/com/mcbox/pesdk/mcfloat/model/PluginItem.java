// Stand-in for the SDK's JS item: an item that a loaded game script adds.
package com.mcbox.pesdk.mcfloat.model;

public class PluginItem {
    public int id;
    public String name;

    public PluginItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
