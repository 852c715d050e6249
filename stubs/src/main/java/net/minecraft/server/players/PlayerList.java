// Stand-in for Minecraft's PlayerList: players join in offline mode and respawn.
package net.minecraft.server.players;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null);
    }

    public ServerPlayer join(String name) {
        return add(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    /** A fresh player with the same UUID takes the old one's place. */
    public ServerPlayer respawn(ServerPlayer old, boolean alive) {
        players.remove(old);
        old.discard();
        // Nothing is copied from the old player and COPY_FROM never fires, whereas Minecraft's
        // respawn restores data onto the new player first.
        ServerPlayer fresh = add(old.getUUID());
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, fresh, alive);
        return fresh;
    }

    private ServerPlayer add(UUID id) {
        ServerPlayer player = new ServerPlayer(server.overworld(), id);
        players.add(player);
        server.overworld().addFreshEntity(player);
        return player;
    }
}
