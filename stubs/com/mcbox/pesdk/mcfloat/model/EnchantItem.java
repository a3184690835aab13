// Stand-in for the SDK's enchant entry: used both for an enchantable item (id, name) and for an
// enchantment (id, chName, highest level).
package com.mcbox.pesdk.mcfloat.model;

public class EnchantItem {
    public short id;
    public String name;
    public String chName;
    public short level;

    public EnchantItem(short id, String name, String chName, short level) {
        this.id = id;
        this.name = name;
        this.chName = chName;
        this.level = level;
    }
}
