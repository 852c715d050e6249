/*
 * Lays out the ids from MorphData.mobs() as pages of 16 buttons in a 2 by 8 grid, and each button
 * opens a MorphDetailScreen that returns here. The current page is held in page; changing it calls
 * rebuildWidgets, so init recreates only that page's buttons. extractRenderState repeats the same
 * cell arithmetic to draw spawn egg icons over each button's padded left side.
 */
package com.solratra.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Morph Info menu: a paged grid of every mob with its spawn egg; click one for details. */
public class MorphListScreen extends Screen {
    private static final int COLS = 2;
    private static final int ROWS = 8;
    private static final int PER_PAGE = COLS * ROWS;
    private static final int CELL_W = 150;
    private static final int CELL_H = 20;
    private static final int GAP = 4;
    private static final int TOP = 44;

    private final Screen parent;
    private final List<String> ids;
    private int page = 0;

    public MorphListScreen(Screen parent) {
        super(Component.literal("Morph Info"));
        this.parent = parent;
        this.ids = MorphData.mobs();
    }

    private int originX() {
        // Centres the grid: two 150 px columns with one 4 px gap make 304 px, so on a 424 px wide
        // screen the grid starts at x 60.
        return (this.width - (COLS * CELL_W + GAP * (COLS - 1))) / 2;
    }

    @Override
    protected void init() {
        int x0 = originX();
        int start = page * PER_PAGE;
        for (int i = 0; i < PER_PAGE && start + i < ids.size(); i++) {
            String id = ids.get(start + i);
            int col = i % COLS;
            int row = i / COLS;
            // The leading spaces leave room for the icon drawn over the button's left edge during
            // rendering.
            addRenderableWidget(Button.builder(Component.literal("      " + MobInfo.name(id)),
                            b -> minecraft.gui.setScreen(new MorphDetailScreen(this, id)))
                    .pos(x0 + col * (CELL_W + GAP), TOP + row * (CELL_H + GAP)).size(CELL_W, CELL_H).build());
        }
        int bottom = this.height - 28;
        var prev = addRenderableWidget(Button.builder(Component.literal("<"), b -> changePage(-1))
                .pos(this.width / 2 - 100, bottom).size(30, 20).build());
        var next = addRenderableWidget(Button.builder(Component.literal(">"), b -> changePage(1))
                .pos(this.width / 2 + 70, bottom).size(30, 20).build());
        // Turning off the arrows at either end keeps page between 0 and the last page, because
        // changePage only adds the delta.
        prev.active = page > 0;
        // With 40 mobs: on page index 1, 2 * 16 = 32 is below 40, so Next stays on; on index 2, 48
        // is not below 40, so Next turns off.
        next.active = (page + 1) * PER_PAGE < ids.size();
        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
                .pos(this.width / 2 - 60, bottom).size(120, 20).build());
    }

    private void changePage(int delta) {
        page += delta;
        rebuildWidgets();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        super.extractRenderState(g, mouseX, mouseY, a);
        // Ceiling division with a minimum of 1: 40 mobs gives (40 + 15) / 16 = 3 pages, and an
        // empty list still reads page 1/1.
        int pages = Math.max(1, (ids.size() + PER_PAGE - 1) / PER_PAGE);
        g.centeredText(font, "Morph Info  (" + ids.size() + " mobs, page " + (page + 1) + "/" + pages + ")",
                this.width / 2, 12, 0xFFFFFFFF);
        g.centeredText(font, "Kill a mob to become it.  /unmorph turns you back.  Click a mob for details.",
                this.width / 2, 26, 0xFFAAAAAA);

        // Spawn egg icons, drawn in the left padding of each mob button.
        int x0 = originX();
        int start = page * PER_PAGE;
        for (int i = 0; i < PER_PAGE && start + i < ids.size(); i++) {
            int col = i % COLS;
            int row = i / COLS;
            int x = x0 + col * (CELL_W + GAP) + 4;
            // The extra 2 px centres the 16 px item icon in the 20 px tall button.
            int y = TOP + row * (CELL_H + GAP) + 2;
            g.fakeItem(MobInfo.icon(ids.get(start + i)), x, y);
        }
        // An empty list means mobs() ran while no level was loaded.
        if (ids.isEmpty()) {
            g.centeredText(font, "Open this menu while you are in a world.", this.width / 2, this.height / 2, 0xFFAAAAAA);
        }
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
