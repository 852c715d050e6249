package com.solratra.mixin;

import com.solratra.MorphSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives a morphed player his copy's hurt and death sounds ({@link MorphSounds#hurtSound},
 * {@link MorphSounds#deathSound}). require = 0 so a failed injection is non-fatal.
 */
@Mixin(Player.class)
public abstract class PlayerSoundMixin {
    @Inject(method = "getHurtSound", at = @At("HEAD"), cancellable = true, require = 0)
    private void solratra$hurtSound(DamageSource source, CallbackInfoReturnable<SoundEvent> cir) {
        SoundEvent sound = MorphSounds.hurtSound((Player) (Object) this, source);
        // Without a copy nearby the player keeps his own sound.
        if (sound != null) {
            cir.setReturnValue(sound);
        }
    }

    @Inject(method = "getDeathSound", at = @At("HEAD"), cancellable = true, require = 0)
    private void solratra$deathSound(CallbackInfoReturnable<SoundEvent> cir) {
        SoundEvent sound = MorphSounds.deathSound((Player) (Object) this);
        if (sound != null) {
            cir.setReturnValue(sound);
        }
    }
}
