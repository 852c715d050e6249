// Stand-in for Minecraft's Attributes: those the mod reads and sets.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    private Attributes() {}

    public static final Holder<Attribute> MAX_HEALTH = of("max_health");
    public static final Holder<Attribute> MOVEMENT_SPEED = of("movement_speed");
    public static final Holder<Attribute> ATTACK_DAMAGE = of("attack_damage");
    public static final Holder<Attribute> ARMOR = of("armor");
    public static final Holder<Attribute> SCALE = of("scale");
    public static final Holder<Attribute> ATTACK_KNOCKBACK = of("attack_knockback");
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = of("knockback_resistance");

    private static Holder<Attribute> of(String id) {
        // Each carries only an id; Minecraft's attributes also hold a default and a valid range.
        return new Holder<>(new Attribute(id));
    }
}
