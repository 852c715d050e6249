// Stand-in for the client's screen handling: opens a screen at a fixed size and fires AFTER_INIT.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private static final int WIDTH = 640, HEIGHT = 360;
    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setScreen(Screen screen) {
        minecraft.screen = screen;
        if (screen == null) return;
        screen.init(minecraft, WIDTH, HEIGHT);
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, screen, WIDTH, HEIGHT);
    }
}
