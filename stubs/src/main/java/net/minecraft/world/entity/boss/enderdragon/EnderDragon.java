// Stand-in for Minecraft's EnderDragon: a mob with a boss health bar.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob {
    public final ServerBossEvent bossEvent = new ServerBossEvent();

    public EnderDragon(EntityType<?> type, Level level) {
        super(type, level);
    }
}
