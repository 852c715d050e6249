// Stand-in for Minecraft's client: its level, player, options, gui and open screen.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public final Options options = new Options();
    public final Gui gui = new Gui(this);
    public Screen screen;

    private Minecraft() {}

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void tick() {
        // Only fires the event; a real client tick updates the game first.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
