// Stand-in for Minecraft's LivingEntity: attributes from its type, health, damage and death,
// effects, equipment and the arm swing.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float yHeadRot;
    public float yBodyRot;
    public boolean swinging;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        attributes.put(Attributes.MAX_HEALTH, new AttributeInstance(type.health));
        attributes.put(Attributes.MOVEMENT_SPEED, new AttributeInstance(type.speed));
        attributes.put(Attributes.ARMOR, new AttributeInstance(type.armor));
        attributes.put(Attributes.SCALE, new AttributeInstance(1));
        attributes.put(Attributes.KNOCKBACK_RESISTANCE, new AttributeInstance(type.knockbackResistance));
        if (!Double.isNaN(type.attack)) {
            attributes.put(Attributes.ATTACK_DAMAGE, new AttributeInstance(type.attack));
            attributes.put(Attributes.ATTACK_KNOCKBACK, new AttributeInstance(type.knockback));
        }
        health = getMaxHealth();
    }

    /** Null for an attribute this type lacks. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value().id());
        // Only the base value is used, because no modifiers exist here, and it is not clamped to
        // the attribute's range as Minecraft's value is.
        return instance.getBaseValue();
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    /** Asks ALLOW_DAMAGE, takes the health and, at 0, dies: AFTER_DEATH, and a mob is discarded. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (health <= 0 || !ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        // The full amount is taken here, since no armour, effects or hurt cooldown reduce it,
        // unlike Minecraft.
        setHealth(health - amount);
        if (health <= 0) {
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
            // The mob goes at once here; in Minecraft it is removed after its death animation.
            if (this instanceof Mob) discard();
        }
        return true;
    }

    public boolean addEffect(MobEffectInstance effect) {
        // A new effect replaces the old one outright; Minecraft merges it with one already
        // present.
        effects.put(effect.effect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    public void swing(InteractionHand hand, SwingAnimation animation) {
        swinging = true;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return new SoundEvent(soundId("hurt"));
    }

    protected SoundEvent getDeathSound() {
        return new SoundEvent(soundId("death"));
    }
}
