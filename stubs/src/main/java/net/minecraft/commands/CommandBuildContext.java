// Stand-in for Minecraft's CommandBuildContext; the mod's commands need nothing from it.
package net.minecraft.commands;

public final class CommandBuildContext {}
