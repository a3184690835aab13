// Stand-in for the SDK's entity name table: each entity type with the string resource of its
// name, in a fixed order. initNamesMap fills the first entities; addEntityMaps adds the later ones.
package com.mcbox.pesdk.archive.entity;

import com.dallevex.mcfloat.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityTypeLocalization {
    public static Map<EntityType, Integer> namesMap = new LinkedHashMap<>();

    public static void initNamesMap() {
        namesMap.put(EntityType.CHICKEN, R.string.entity_chicken);
        namesMap.put(EntityType.COW, R.string.entity_cow);
        namesMap.put(EntityType.PIG, R.string.entity_pig);
        namesMap.put(EntityType.SHEEP, R.string.entity_sheep);
        namesMap.put(EntityType.WOLF, R.string.entity_wolf);
        namesMap.put(EntityType.VILLAGER, R.string.entity_villager);
        namesMap.put(EntityType.MUSHROOM_COW, R.string.entity_mushroom_cow);
        namesMap.put(EntityType.SQUID, R.string.entity_squid);
        namesMap.put(EntityType.ZOMBIE, R.string.entity_zombie);
        namesMap.put(EntityType.CREEPER, R.string.entity_creeper);
        namesMap.put(EntityType.SKELETON, R.string.entity_skeleton);
        namesMap.put(EntityType.SPIDER, R.string.entity_spider);
        namesMap.put(EntityType.PIG_ZOMBIE, R.string.entity_pig_zombie);
        namesMap.put(EntityType.PLAYER, R.string.entity_player);
        namesMap.put(EntityType.ITEM, R.string.entity_item);
        namesMap.put(EntityType.PRIMED_TNT, R.string.entity_primed_tnt);
        namesMap.put(EntityType.FALLING_BLOCK, R.string.entity_falling_block);
        namesMap.put(EntityType.ARROW, R.string.entity_arrow);
        namesMap.put(EntityType.SNOWBALL, R.string.entity_snowball);
        namesMap.put(EntityType.EGG, R.string.entity_egg);
        namesMap.put(EntityType.PAINTING, R.string.entity_painting);
    }

    public static void addEntityMaps() {
        namesMap.put(EntityType.RABBIT, R.string.entity_rabbit);
        namesMap.put(EntityType.BAT, R.string.entity_bat);
        namesMap.put(EntityType.IRON_GOLEM, R.string.entity_iron_golem);
        namesMap.put(EntityType.SNOW_GOLEM, R.string.entity_snow_golem);
        namesMap.put(EntityType.OCELOT, R.string.entity_ocelot);
        namesMap.put(EntityType.SLIME, R.string.entity_slime);
        namesMap.put(EntityType.ENDERMAN, R.string.entity_enderman);
        namesMap.put(EntityType.SILVERFISH, R.string.entity_silverfish);
        namesMap.put(EntityType.CAVE_SPIDER, R.string.entity_cave_spider);
        namesMap.put(EntityType.ZOMBIE_VILLAGER, R.string.entity_zombie_villager);
    }
}
