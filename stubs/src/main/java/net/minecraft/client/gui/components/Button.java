// Stand-in for Minecraft's Button: a label, a place and an action run when it is pressed.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button {
    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    private final Component message;
    private final OnPress onPress;
    public int x, y, width, height;
    public boolean active = true;

    private Button(Component message, OnPress onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public static Button builder(Component message, OnPress onPress) {
        return new Button(message, onPress);
    }

    public Button pos(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Button size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Button build() {
        return this;
    }

    public Component getMessage() {
        return message;
    }

    /** A click: runs the action when the button is active. */
    public void onPress() {
        if (active) onPress.onPress(this);
    }
}
