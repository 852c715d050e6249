// Stand-in for Minecraft's CommandSourceStack: who runs a command, and where its answers go.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, Entity entity, boolean silent) {
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public Entity getEntity() {
        return entity;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, entity, true);
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        // broadcast is ignored; the real stack then also informs operators.
        tell(message.get());
    }

    public void sendFailure(Component message) {
        // Sent unstyled, where the real one is red.
        tell(message);
    }

    private void tell(Component message) {
        if (!silent && entity instanceof ServerPlayer player) player.sendSystemMessage(message);
    }
}
