/*
 * Full-screen page for one mob. The description lines are built once in the constructor, and each
 * frame draws the mob's icon and name and lists the lines below them. Closing the page returns to
 * the screen that opened it.
 */
package com.solratra.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Shown when you click a mob in the mob list. Everything about that one mob, in plain words. */
public class MorphDetailScreen extends Screen {
    private final Screen parent;
    private final String id;
    private final List<MorphData.Line> lines;

    public MorphDetailScreen(Screen parent, String id) {
        super(Component.literal(MobInfo.name(id)));
        this.parent = parent;
        this.id = id;
        // Computed only here, so the stats shown are whatever MorphData held when the screen
        // opened.
        this.lines = MorphData.describe(id);
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
                .pos(this.width / 2 - 60, this.height - 28).size(120, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        super.extractRenderState(g, mouseX, mouseY, a);
        int cx = this.width / 2;
        g.fakeItem(MobInfo.icon(id), cx - 8, 10);
        g.centeredText(font, MobInfo.name(id), cx, 30, 0xFFFFFFFF);

        // Text column left edge: centred around a 400 px width, at least 16 px from the screen edge.
        int x = Math.max(16, cx - 200);
        int y = 46;
        int step = this.font.lineHeight + 2;
        for (MorphData.Line line : lines) {
            // Drawing stops 40 px above the bottom to stay clear of the Back button at height -
            // 28; lines that do not fit are not shown.
            if (y > this.height - 40) break;
            if (line.heading()) {
                // Headings get 4 extra pixels above them to separate the sections.
                y += 4;
                g.text(font, Component.literal(line.text()).withStyle(ChatFormatting.BOLD, ChatFormatting.WHITE), x, y, 0xFFFFFFFF);
            } else {
                g.text(font, Component.literal(line.text()).withStyle(ChatFormatting.GRAY), x, y, 0xFFAAAAAA);
            }
            y += step;
        }
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(parent);
    }
}
