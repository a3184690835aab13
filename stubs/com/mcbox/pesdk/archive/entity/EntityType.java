// Stand-in for the SDK's entity types, with their Minecraft PE entity ids.
package com.mcbox.pesdk.archive.entity;

public enum EntityType {
    UNKNOWN(-1),
    CHICKEN(10),
    COW(11),
    PIG(12),
    SHEEP(13),
    WOLF(14),
    VILLAGER(15),
    MUSHROOM_COW(16),
    SQUID(17),
    RABBIT(18),
    BAT(19),
    IRON_GOLEM(20),
    SNOW_GOLEM(21),
    OCELOT(22),
    ZOMBIE(32),
    CREEPER(33),
    SKELETON(34),
    SPIDER(35),
    PIG_ZOMBIE(36),
    SLIME(37),
    ENDERMAN(38),
    SILVERFISH(39),
    CAVE_SPIDER(40),
    ZOMBIE_VILLAGER(44),
    PLAYER(63),
    ITEM(64),
    PRIMED_TNT(65),
    FALLING_BLOCK(66),
    ARROW(80),
    SNOWBALL(81),
    EGG(82),
    PAINTING(83);

    private final int id;

    EntityType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
