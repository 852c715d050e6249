package com.solratra.mixin;

import com.solratra.MorphSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces a hidden player's own footstep sound with the one played by
 * {@link MorphSounds#step}, cancelling the vanilla step sound. require = 0 so a failed
 * injection is non-fatal.
 */
@Mixin(Entity.class)
public abstract class EntitySoundMixin {
    @Inject(method = "playStepSound", at = @At("HEAD"), cancellable = true, require = 0)
    private void solratra$mobStep(BlockPos pos, BlockState state, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        // Only hidden players are affected; other entities and visible players keep the vanilla
        // step sound.
        if (self instanceof Player player && MorphSounds.isHidden(player)) {
            MorphSounds.step(player, pos, state);
            // Cancelling after the replacement plays means only the morph step is heard, never
            // both.
            ci.cancel();
        }
    }
}
