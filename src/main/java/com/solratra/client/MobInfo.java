package com.solratra.client;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Shared helpers for turning a mob id into a display name and a representative icon item. */
final class MobInfo {
    private MobInfo() { }

    /** Human readable name, or the id itself when no such entity type is registered. */
    static String name(String id) {
        // An id that names no registered entity type falls back to the raw id string as the
        // display name.
        Optional<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(id));
        return type.map(t -> t.getDescription().getString()).orElse(id);
    }

    /** The spawn egg for a mob if one exists, otherwise paper. */
    static ItemStack icon(String id) {
        Identifier mob = Identifier.parse(id);
        // The egg is looked up by appending "_spawn_egg" to the path in the same namespace, e.g.
        // "minecraft:zombie" becomes "minecraft:zombie_spawn_egg".
        Identifier egg = Identifier.fromNamespaceAndPath(mob.getNamespace(), mob.getPath() + "_spawn_egg");
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(egg);
        return new ItemStack(item.orElse(Items.PAPER));
    }
}
