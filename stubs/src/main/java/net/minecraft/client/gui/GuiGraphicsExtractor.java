// Stand-in for Minecraft's GuiGraphicsExtractor: draws nothing, records each text and item id.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    public final List<String> drawn = new ArrayList<>();

    public void centeredText(Font font, String text, int x, int y, int color) {
        drawn.add(text);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        drawn.add(text.getString());
    }

    public void fakeItem(ItemStack stack, int x, int y) {
        drawn.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }
}
