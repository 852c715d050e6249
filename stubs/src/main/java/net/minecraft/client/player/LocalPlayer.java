// Stand-in for Minecraft's LocalPlayer: the client's player, joined to a server player when given.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(EntityType.PLAYER, level);
        if (serverPlayer != null) uuid = serverPlayer.getUUID();
        connection = new ClientPacketListener(serverPlayer);
    }
}
