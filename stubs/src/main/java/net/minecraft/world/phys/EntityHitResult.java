// Stand-in for Minecraft's EntityHitResult; the stand-in passes none.
package net.minecraft.world.phys;

public class EntityHitResult {}
