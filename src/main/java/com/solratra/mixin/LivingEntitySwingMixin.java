package com.solratra.mixin;

import com.solratra.SolraTra;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Passes a player's arm swing on to {@link SolraTra#onSwing}, so the copy swings too. require = 0
 * so a failed injection is non-fatal.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntitySwingMixin {
    @Inject(method = "swing(Lnet/minecraft/world/InteractionHand;)V", at = @At("HEAD"), require = 0)
    private void solratra$swing(InteractionHand hand, CallbackInfo ci) {
        // Only server-side players have a copy; every other swing is left alone.
        if ((Object) this instanceof ServerPlayer player) {
            SolraTra.onSwing(player);
        }
    }
}
