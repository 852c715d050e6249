// Stand-in for Minecraft's EntityType: makes entities of one kind and holds their base values.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /** How an entity of the type is made; null for a type that cannot be made this way. */
    public interface Factory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final EntityType<Player> PLAYER =
            new EntityType<>("player", null, false, 0.6f, 1.8f, 20, 0.1, 0, 0, 1, 0);

    public final String id;
    private final Factory<T> factory;
    private final boolean summonable;
    public final float width, height;
    /** Base values; attack and knockback are NaN for a mob without an attack. */
    public final double health, speed, armor, knockbackResistance, attack, knockback;

    public EntityType(String id, Factory<T> factory, boolean summonable, float width, float height,
                      double health, double speed, double armor, double knockbackResistance,
                      double attack, double knockback) {
        this.id = id;
        this.factory = factory;
        this.summonable = summonable;
        this.width = width;
        this.height = height;
        this.health = health;
        this.speed = speed;
        this.armor = armor;
        this.knockbackResistance = knockbackResistance;
        this.attack = attack;
        this.knockback = knockback;
    }

    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.create(this, level);
    }

    public boolean canSummon() {
        return summonable;
    }

    /** The English name: "iron_golem" is "Iron Golem". */
    public Component getDescription() {
        StringBuilder name = new StringBuilder();
        for (String word : id.split("_")) {
            if (!name.isEmpty()) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }
}
