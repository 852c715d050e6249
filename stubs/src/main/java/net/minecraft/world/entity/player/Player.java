// Stand-in for Minecraft's Player: inventory, abilities and the state a test or the host sets.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private boolean shiftKeyDown;
    public boolean creative, inWater, underWater, inRain;
    public float attackStrengthScale = 1;

    public Player(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public void onUpdateAbilities() {
        if (!abilities.mayfly) abilities.flying = false;
    }

    public boolean isCreative() {
        return creative;
    }

    /**
     * Always false here, unlike Minecraft, where spectator mode follows the player's game mode.
     */
    public boolean isSpectator() {
        return false;
    }

    public float getAttackStrengthScale(float partialTick) {
        return attackStrengthScale;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public boolean isUnderWater() {
        return underWater;
    }

    public boolean isInWaterOrRain() {
        return inWater || underWater || inRain;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        // The main hand is fixed to inventory slot 0 here, while Minecraft uses the selected
        // hotbar slot.
        return slot == EquipmentSlot.MAINHAND ? inventory.getItem(0) : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(0, stack);
        else super.setItemSlot(slot, stack);
    }
}
