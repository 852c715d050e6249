/*
 * Client entry point that sets up two things at startup. It adds a Morph Info button at the top
 * left of the pause menu, which opens MorphListScreen with the pause screen as its parent. It also
 * registers a Tab-bound key that sends a command to the server to play the morphed mob's sound.
 */
package com.solratra.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.solratra.SolraTra;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SolraTraClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // AFTER_INIT fires on every screen init, so the button is added again each time the
            // pause screen is built or resized.
            if (screen instanceof PauseScreen) {
                Screens.getWidgets(screen).add(Button.builder(Component.literal("Morph Info"),
                                b -> client.gui.setScreen(new MorphListScreen(screen)))
                        .pos(10, 10).size(120, 20).build());
            }
        });

        // Sound key: sends the /mobsound command to play the morphed mob's usual noise.
        KeyMapping.Category category = KeyMapping.Category.register(Identifier.fromNamespaceAndPath(SolraTra.MOD_ID, "keys"));
        KeyMapping soundKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.solratra.sound", InputConstants.Type.KEYBOARD, InputConstants.KEY_TAB, category));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop drains every press queued since the last tick and sends one command per
            // press; presses made while there is no player are consumed and dropped.
            while (soundKey.consumeClick()) {
                if (client.player != null) {
                    client.player.connection.sendCommand("mobsound");
                }
            }
        });
    }
}
