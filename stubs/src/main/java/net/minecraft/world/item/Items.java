// Stand-in for Minecraft's Items: the ones the mod names.
package net.minecraft.world.item;

public final class Items {
    private Items() {}

    public static final Item AIR = new Item();
    public static final Item PAPER = new Item();
}
