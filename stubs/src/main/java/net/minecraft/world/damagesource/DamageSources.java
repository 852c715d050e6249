// Stand-in for Minecraft's DamageSources: the kinds the mod deals.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource sonicBoom(Entity attacker) {
        return new DamageSource("sonic_boom", attacker, attacker);
    }

    public DamageSource indirectMagic(Entity direct, Entity causing) {
        return new DamageSource("indirect_magic", direct, causing);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player, player);
    }

    public DamageSource drown() {
        return new DamageSource("drown", null, null);
    }
}
