/*
 * Calls SolraTra.onSwing and MorphSounds directly, as the swing and sound mixins would, and reads
 * the results from the copy's flags, the level's events and sounds, and the command log.
 */
package com.solratra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;

import org.junit.jupiter.api.Test;

/** S14 and S15: what the mixins call (the stand-in applies no mixins). */
class MixinCallsTest extends ModHost {

    @Test
    void swingMovesTheCopysArmsAtMostEvery4Ticks() {
        run("/morph zombie");
        tick(1);
        SolraTra.onSwing(player);
        // A zombie copy shows the swing through its swinging flag; an iron golem's copy instead
        // broadcasts event 4, at most once per 4 ticks.
        assertTrue(copy().swinging);

        run("/morph iron_golem");
        tick(20);   // a new copy is made at most every 20 ticks
        SolraTra.onSwing(player);
        SolraTra.onSwing(player);
        assertEquals(1, Collections.frequency(level.events, "iron_golem 4"));
        tick(4);
        SolraTra.onSwing(player);
        assertEquals(2, Collections.frequency(level.events, "iron_golem 4"));
    }

    @Test
    void aMorphedPlayerSoundsLikeHisCopy() {
        ServerPlayer alex = server.getPlayerList().join("Alex");
        run("/morph zombie");
        tick(1);
        var source = level.damageSources().drown();
        assertEquals(new SoundEvent("minecraft:entity.zombie.hurt"), MorphSounds.hurtSound(player, source));
        assertEquals(new SoundEvent("minecraft:entity.zombie.death"), MorphSounds.deathSound(player));
        // Alex is not morphed, so both calls give null and he keeps his own sounds.
        assertNull(MorphSounds.hurtSound(alex, source));
        assertNull(MorphSounds.deathSound(alex));

        MorphSounds.step(player, null, null);
        assertEquals(1, Collections.frequency(level.sounds, "minecraft:entity.zombie.step"));
        run("/morph cod");
        tick(20);
        MorphSounds.step(player, null, null);
        // A cod's step is played by command at coordinates with two decimals and volume 0.8.
        assertEquals(1, logged("playsound minecraft:entity.cod.flop player @a 0.00 0.00 0.00 0.8"));
    }
}
