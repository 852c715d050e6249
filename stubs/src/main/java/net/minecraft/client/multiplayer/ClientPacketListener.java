// Stand-in for the client's connection: a command sent runs on the joined server as its player.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    public final List<String> sent = new ArrayList<>();
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public void sendCommand(String command) {
        sent.add(command);
        if (serverPlayer != null) {
            serverPlayer.level().getServer().getCommands()
                    .performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
        }
    }
}
