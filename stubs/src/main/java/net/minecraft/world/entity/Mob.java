// Stand-in for Minecraft's Mob: no AI runs in the stand-in; it keeps the flag.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public boolean noAi, persistenceRequired;

    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public void playAmbientSound() {
        playSound("ambient");
    }
}
