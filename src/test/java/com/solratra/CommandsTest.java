/*
 * Checks server start-up, the /morph, /unmorph and /mobsound commands, and a restart onto another
 * world. Each test gets a fresh server and Steve from ModHost; results are read from his chat, his
 * attribute values, the server's command log and the level's sound list. Counts with logged()
 * match substrings, so each check names a command text that occurs once. Restarting on the same
 * world folder rereads solratra.txt, which is how saved morphs are tested.
 */
package com.solratra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** S1, S2, S4, S5, S16: loading, the three commands and server stop. */
class CommandsTest extends ModHost {

    /**
     * Asks Brigadier for suggestions as Steve, blocks on the future with join and keeps just the
     * suggestion texts.
     */
    private List<String> complete(String input) {
        return server.getCommands().getDispatcher()
                .getCompletionSuggestions(input, player.createCommandSourceStack()).join()
                .getList().stream().map(Suggestion::getText).toList();
    }

    /**
     * The attribute's current value, after every modifier the morph added.
     */
    private double attribute(Holder<Attribute> attribute) {
        return player.getAttributeValue(attribute);
    }

    @Test
    void startMakesTeamsListsMobsAndReadsSavedMorphs() throws Exception {
        // Each team command is issued exactly once at start.
        assertEquals(1, logged("team add solratra_nopush"));
        assertEquals(1, logged("team modify solratra_nopush collisionRule never"));
        assertEquals(1, logged("team add solratra_hidden"));
        // The morph argument suggests all 19 mobs, never player, and filters by prefix: bl leaves
        // only blaze.
        assertEquals(19, complete("morph ").size());
        assertFalse(complete("morph ").contains("player"));
        assertEquals(List.of("blaze"), complete("morph bl"));

        // An old 7-field line: no knockback fields.
        Files.writeString(world.resolve("solratra.txt"), player.getUUID() + "|minecraft:cow|10.0|0.2|1.0|0.0|0.78\n");
        // Restarting on the same folder makes the new server read the line; /unmorph then
        // succeeds, so the 7-field line was taken as a morph.
        restart(world);
        run("/unmorph");
        assertEquals("You are yourself again.", told());
    }

    @Test
    void morphGivesTheMobsBody() {
        run("/morph warden");
        // Both max and current health become the mob's 500.
        assertEquals(500, player.getMaxHealth());
        assertEquals(500, player.getHealth());
        assertEquals(0.12, attribute(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(30, attribute(Attributes.ATTACK_DAMAGE));
        // Scale is expected as 2.9 / 1.8, about 1.611.
        assertEquals(2.9 / 1.8, attribute(Attributes.SCALE), 1e-6);
        assertEquals(1.5, attribute(Attributes.ATTACK_KNOCKBACK));
        assertEquals(1, attribute(Attributes.KNOCKBACK_RESISTANCE));
        // Effects are given by commands run as the player, each logged once.
        assertEquals(1, logged("run effect give @s minecraft:strength infinite 3 true"));
        // The ability item sits in hotbar slot 0.
        assertEquals("[Morph] Sonic boom", player.getInventory().getItem(0).getHoverName().getString());
        assertFalse(player.getAbilities().mayfly);
        assertEquals(List.of("You turned into a Warden!  (/unmorph to go back)", "Sonic boom: right-click the echo shard.",
                "Press Tab to make its sound."), player.chat);
    }

    @Test
    void morphRefusesNonMobsAndIgnoresTheSameMob() {
        // Unknown ids, non-mob entities and player all get the same refusal.
        run("/morph bogus");
        assertEquals("'bogus' is not a mob you can morph into.", told());
        run("/morph item_display");
        assertEquals("'item_display' is not a mob you can morph into.", told());
        run("/morph player");
        assertEquals("'player' is not a mob you can morph into.", told());

        run("/morph blaze");
        assertTrue(player.getAbilities().mayfly);   // fliers may fly
        // A second /morph into the current mob changes nothing: no chat line, no command.
        int lines = player.chat.size();
        int commands = server.commandLog.size();
        run("/morph blaze");
        assertEquals(lines, player.chat.size());
        assertEquals(commands, server.commandLog.size());
        run("/morph iron_golem");
        assertFalse(player.getAbilities().mayfly);   // a flier's flight goes with it
    }

    @Test
    void unmorphGivesThePlayerBack() {
        run("/unmorph");
        assertEquals("You are not morphed.", told());

        run("/morph blaze");
        tick(1);
        assertTrue(copy() != null);
        run("/unmorph");
        assertEquals("You are yourself again.", told());
        assertEquals(20, player.getMaxHealth());
        assertEquals(0.1, attribute(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(1, attribute(Attributes.ATTACK_DAMAGE));
        assertEquals(1, attribute(Attributes.SCALE));
        // Unmorph clears the mob's effect, empties slot 0, drops flight and the team; the copy
        // goes only on the next tick.
        assertEquals(1, logged("run effect clear @s minecraft:fire_resistance"));
        assertTrue(player.getInventory().getItem(0).isEmpty());
        assertFalse(player.getAbilities().mayfly);
        assertNull(player.getTeam());
        tick(1);
        assertNull(copy());
    }

    @Test
    void mobSoundPlaysTheCopysNoiseAtMostEvery15Ticks() {
        run("/morph cow");
        // Before any tick there is no copy, so the sound goes out as a command.
        run("/mobsound");   // no copy yet: the playsound command
        assertEquals(1, logged("run playsound minecraft:entity.cow.ambient player @a ~ ~ ~ 1"));

        // After 15 ticks the copy exists and the sound plays on the level; 14 more ticks are
        // refused, the 15th is allowed, so plays are at least 15 ticks apart.
        tick(15);
        run("/mobsound");
        assertEquals(List.of("minecraft:entity.cow.ambient"), level.sounds);
        tick(14);
        run("/mobsound");
        assertEquals(1, level.sounds.size());
        tick(1);
        run("/mobsound");
        assertEquals(2, level.sounds.size());
        // The copy stays silent; the noise comes only from /mobsound.
        assertTrue(copy().silent);
    }

    @Test
    void stopClearsEverything(@TempDir Path otherWorld) {
        run("/morph cow");
        tick(1);
        // A new server on another world starts with no morphs, yet a fresh /morph still finds the
        // hide team, so start-up recreated it.
        restart(otherWorld);
        run("/unmorph");
        assertEquals("You are not morphed.", told());
        run("/morph cow");
        tick(1);
        assertEquals(DecoyMarker.HIDE_TEAM, player.getTeam().getName());
    }
}
