// Stand-in for Minecraft's BuiltInRegistries: the entity types and items the mod meets, with the
// game's base values (health, speed, armour, knockback resistance, attack, knockback, size).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /**
     * Only the types registered in the static block exist here, while Minecraft's registry holds
     * every entity type, so any other id gives an empty Optional.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();

    private static final double NONE = Double.NaN;

    static {
        ENTITY_TYPE.register("player", EntityType.PLAYER);
        // Not in alphabetical order, so that a list sorted by name has to sort.
        mob("zombie", 0.6f, 1.95f, 20, 0.23, 2, 0, 3, 0);
        mob("drowned", 0.6f, 1.95f, 20, 0.23, 2, 0, 3, 0);
        mob("skeleton", 0.6f, 1.99f, 20, 0.25, 0, 0, 2, 0);
        mob("creeper", 0.6f, 1.7f, 20, 0.25, 0, 0, 2, 0);
        mob("spider", 1.4f, 0.9f, 16, 0.3, 0, 0, 2, 0);
        mob("enderman", 0.6f, 2.9f, 40, 0.3, 0, 0, 7, 0);
        mob("evoker", 0.6f, 1.95f, 24, 0.5, 0, 0, NONE, NONE);
        mob("ravager", 1.95f, 2.2f, 100, 0.3, 0, 0.75, 12, 1.5);
        mob("warden", 0.9f, 2.9f, 500, 0.3, 0, 1, 30, 1.5);
        mob("blaze", 0.6f, 1.8f, 20, 0.23, 0, 0, 6, 0);
        mob("slime", 1.04f, 1.04f, 4, 0.3, 0, 0, 2, 0);
        ENTITY_TYPE.register("ender_dragon", new EntityType<>("ender_dragon", EnderDragon::new, true,
                16f, 8f, 200, 0.7, 0, 0, NONE, NONE));
        ITEM.register("ender_dragon_spawn_egg", new Item());
        mob("iron_golem", 1.4f, 2.7f, 100, 0.25, 0, 1, 15, 0);
        mob("allay", 0.35f, 0.6f, 20, 0.1, 0, 0, 2, 0);
        mob("cod", 0.5f, 0.3f, 3, 0.7, 0, 0, NONE, NONE);
        mob("cow", 0.9f, 1.4f, 10, 0.2, 0, 0, NONE, NONE);
        mob("pig", 0.9f, 0.9f, 10, 0.25, 0, 0, NONE, NONE);
        mob("sheep", 0.9f, 1.3f, 8, 0.23, 0, 0, NONE, NONE);
        mob("chicken", 0.4f, 0.7f, 4, 0.25, 0, 0, NONE, NONE);
        for (String shot : new String[]{"small_fireball", "fireball", "wither_skull", "dragon_fireball", "llama_spit"}) {
            thing(shot, Projectile::new, 0.3125f);
        }
        thing("evoker_fangs", Entity::new, 0.5f);
        thing("item_display", Entity::new, 0f);
        thing("tnt", Entity::new, 0.98f);

        ITEM.register("air", Items.AIR);
        ITEM.register("paper", Items.PAPER);
        for (String item : new String[]{"blaze_rod", "ghast_tear", "nether_star", "dragon_breath", "popped_chorus_fruit",
                "echo_shard", "bone", "prismarine_shard", "emerald", "leather"}) {
            ITEM.register(item, new Item());
        }
    }

    private static void mob(String id, float width, float height, double health, double speed, double armor,
                            double knockbackResistance, double attack, double knockback) {
        ENTITY_TYPE.register(id, new EntityType<>(id, Mob::new, true, width, height,
                health, speed, armor, knockbackResistance, attack, knockback));
        ITEM.register(id + "_spawn_egg", new Item());
    }

    private static <T extends Entity> void thing(String id, EntityType.Factory<T> factory, float size) {
        ENTITY_TYPE.register(id, new EntityType<>(id, factory, true, size, size, 0, 0, 0, 0, NONE, NONE));
    }
}
