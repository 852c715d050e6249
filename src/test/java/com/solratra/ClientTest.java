/*
 * Drives the mod's client side through the client singleton's screen, level, player and key
 * mappings, with a fresh server and player from ModHost behind each test. Screens are reached by
 * pressing buttons found by their label, and their text is read by rendering them once into a
 * graphics collector. The methods run in name order, c1 to c5, and the client's screen and level
 * carry over between them: c3 sets no level and works on the one c2 left. c4 and c5 also morph the
 * server player, so they check what the client sends and what the server marks.
 */
package com.solratra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.solratra.client.MorphDetailScreen;
import com.solratra.client.MorphListScreen;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** C1 to C5 on the stand-in client. In order: the mob list is built once, in the first world. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ClientTest extends ModHost {
    /**
     * Every test instance gets the same client from getInstance, so screen, level and player set
     * here are seen by later tests.
     */
    private final Minecraft mc = Minecraft.getInstance();

    /**
     * Labels are compared after trimming; orElseThrow makes a missing button fail the test instead
     * of returning null.
     */
    private static Button button(Screen screen, String label) {
        return Screens.getWidgets(screen).stream()
                .filter(b -> b.getMessage().getString().trim().equals(label)).findFirst().orElseThrow();
    }

    /**
     * Renders once with the mouse at 0,0 and partial tick 0, then joins every drawn string and
     * collapses whitespace runs to single spaces, so a phrase split over several lines still
     * matches one contains() check.
     */
    private static String drawn(Screen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0);
        return String.join(" ", graphics.drawn).replaceAll("\\s+", " ");   // wrapped lines joined
    }

    @Test
    void c1PauseScreenOpensMorphInfo() {
        PauseScreen pause = new PauseScreen(true);
        mc.gui.setScreen(pause);
        // Back must restore the very same pause screen instance, so the list keeps the parent it
        // was opened from.
        button(pause, "Morph Info").onPress();
        assertInstanceOf(MorphListScreen.class, mc.screen);
        button(mc.screen, "Back").onPress();
        assertSame(pause, mc.screen);
    }

    @Test
    void c2MobListPagesSortedMobs() {
        // Without a level the list has no mobs to show and draws only the hint.
        mc.level = null;
        mc.gui.setScreen(new MorphListScreen(null));
        assertTrue(drawn(mc.screen).contains("Open this menu while you are in a world."));

        mc.level = new ClientLevel();
        mc.gui.setScreen(new MorphListScreen(null));
        List<Button> widgets = Screens.getWidgets(mc.screen);
        assertEquals(19, widgets.size());   // 16 mobs, <, >, Back
        // Buttons come in alphabetical order of display name.
        assertEquals(List.of("Allay", "Blaze", "Chicken"),
                widgets.subList(0, 3).stream().map(b -> b.getMessage().getString().trim()).toList());
        String text = drawn(mc.screen);
        // 19 mobs at 16 per page make 2 pages: page 1 has 16 mob buttons plus the three others
        // (19), page 2 has the last 3 plus the three others (6).
        assertTrue(text.startsWith("Morph Info (19 mobs, page 1/2)"), text);
        // Each mob's line includes its spawn egg's item id.
        assertTrue(text.contains("minecraft:allay_spawn_egg"));
        // The arrows switch off at either end: < on page 1, > on the last page.
        assertFalse(button(mc.screen, "<").active);
        button(mc.screen, ">").onPress();
        assertEquals(6, Screens.getWidgets(mc.screen).size());
        assertTrue(drawn(mc.screen).contains("page 2/2"));
        assertFalse(button(mc.screen, ">").active);
        assertTrue(button(mc.screen, "<").active);
    }

    @Test
    void c3MobDetailsDescribeTheMob() {
        MorphListScreen list = new MorphListScreen(null);
        mc.gui.setScreen(list);
        button(list, "Blaze").onPress();
        String blaze = drawn(assertInstanceOf(MorphDetailScreen.class, mc.screen));
        // Health 20 is shown also as hearts, half the number.
        assertTrue(blaze.contains("Health: 20 (10.0 hearts)"), blaze);
        assertTrue(blaze.contains("- Fire Resistance I (always on)"));
        assertTrue(blaze.contains("- Flight: double-tap jump to fly"));
        assertTrue(blaze.contains("- Fireballs: Shoots 3 small fireballs where you look."));
        assertTrue(blaze.contains("Cooldown 1.5 s."));
        button(mc.screen, "Back").onPress();
        assertSame(list, mc.screen);

        // A mob without abilities gets the fallback line.
        button(list, "Cow").onPress();
        assertTrue(drawn(mc.screen).contains("No special abilities: you just get its health, size and speed."));
    }

    @Test
    void c4SoundKeySendsMobSound() throws Exception {
        // The mapping is found by its translation key; Tab must be its default.
        KeyMapping key = KeyMappingHelper.MAPPINGS.stream()
                .filter(k -> k.getName().equals("key.solratra.sound")).findFirst().orElseThrow();
        assertEquals(InputConstants.KEY_TAB, key.defaultKey);
        // The category's lang key is built from its Identifier namespace and path; the reader is
        // closed by try-with-resources.
        String category = "key.category." + key.category.id().getNamespace() + "." + key.category.id().getPath();
        try (Reader lang = new InputStreamReader(getClass().getResourceAsStream("/assets/solratra/lang/en_us.json"),
                StandardCharsets.UTF_8)) {
            assertEquals("Mob Morph", JsonParser.parseReader(lang).getAsJsonObject().get(category).getAsString());
        }

        run("/morph cow");
        tick(1);
        // A click ticked while there is no player sends nothing and is not kept: after the player
        // appears, the next tick still sends nothing.
        mc.player = null;
        key.click();
        mc.tick();
        // The local player wraps the server player, so the sent payload plays the copy's ambient
        // sound on the server level.
        mc.player = new LocalPlayer(new ClientLevel(), player);
        mc.tick();
        assertEquals(List.of(), mc.player.connection.sent);
        key.click();
        mc.tick();
        assertEquals(List.of("mobsound"), mc.player.connection.sent);
        assertEquals(List.of("minecraft:entity.cow.ambient"), level.sounds);
    }

    @Test
    void c5HiddenPlayersAndOwnCopies() {
        run("/morph cow");
        tick(1);
        // The morphed player is hidden, his copy carries his UUID as owner, and a plain cow has no
        // owner.
        assertTrue(MorphSounds.isHidden(player));
        assertEquals(player.getUUID().toString(), DecoyMarker.owner(copy()));
        assertNull(DecoyMarker.owner(spawn("cow", 0, 0, 0)));
        assertFalse(MorphSounds.isHidden(copy()));
    }
}
