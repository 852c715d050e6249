package com.solratra.client.mixin;

import com.solratra.DecoyMarker;
import com.solratra.MorphSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Two client-only tweaks to {@link Entity#shouldRender}:
 * <ol>
 *   <li>Hide entities that {@link MorphSounds} reports as hidden.</li>
 *   <li>Hide <em>your own</em> copy of any decoy/morph owned by you while you're in
 *       first-person. Third-person views are untouched.</li>
 * </ol>
 * The check runs before vanilla's render logic.
 * require = 0 so a failed injection is non-fatal.
 */
@Mixin(Entity.class)
public abstract class EntityRenderMixin {
    @Inject(method = "shouldRender(DDD)Z", at = @At("HEAD"),
            cancellable = true, require = 0)
    private void solratra$hideOwnCopy(double x, double y, double z,
                                      CallbackInfoReturnable<Boolean> cir) {
        try {
            // The double cast is needed because the mixin class is not an Entity at compile time;
            // at runtime this is the target entity.
            Entity self = (Entity) (Object) this;

            // (1) Entities marked hidden are never rendered.
            if (MorphSounds.isHidden(self)) {
                // Setting a return value on a cancellable HEAD inject skips vanilla's own check
                // entirely.
                cir.setReturnValue(false);
                return;
            }

            // (2) Your own decoy / morph: hidden only while you're in first-person, so
            // you still see it normally in third-person.
            String owner = DecoyMarker.owner(self);
            if (owner == null) {
                return;
            }
            Minecraft mc = Minecraft.getInstance();
            // The owner must match the UUID in its string form; with no local player there is
            // nothing to compare, so vanilla decides.
            if (mc.player != null
                    && owner.equals(mc.player.getUUID().toString())
                    && mc.options.getCameraType().isFirstPerson()) {
                cir.setReturnValue(false);
            }
        } catch (Throwable ignored) {
            // Defensive: if anything goes sideways, fall through to the original logic.
        }
    }
}
