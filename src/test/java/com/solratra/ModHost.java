/*
 * Loads the mod once when the class initializes, then gives every test its own temporary world
 * folder, a server on it started before the test and stopped after, and the player Steve. The
 * helpers run commands as Steve, advance ticks, read his last chat line, count command log lines,
 * fetch his copy and spawn mobs. restart replaces server, level and player together, so references
 * kept from before a restart point at the old server.
 */
package com.solratra;

import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Does the host's part: loads the mod once (Fabric's events are static), then a server and a player per test. */
abstract class ModHost {
    static {
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
    }

    /**
     * JUnit gives every test a new empty folder here.
     */
    @TempDir
    Path world;
    MinecraftServer server;
    ServerLevel level;
    ServerPlayer player;

    @BeforeEach
    void startServer() {
        restart(world);
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /** Stops the running server, if any, and starts one on that world folder with Steve in it. */
    void restart(Path worldDir) {
        // Only one server runs: the old one stops before the new one starts.
        if (server != null) server.stop();
        server = new MinecraftServer(worldDir);
        server.start();
        level = server.overworld();
        player = server.getPlayerList().join("Steve");
    }

    void run(String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    void tick(int times) {
        for (int i = 0; i < times; i++) server.tick();
    }

    /** The last line Steve was told. */
    String told() {
        // Throws if Steve was told nothing yet.
        return player.chat.get(player.chat.size() - 1);
    }

    long logged(String part) {
        // Counts lines containing the text, so a short part can match several commands.
        return server.commandLog.stream().filter(line -> line.contains(part)).count();
    }

    Mob copy() {
        // Null when Steve has no copy.
        return MorphSounds.decoyOf(player);
    }

    Mob spawn(String id, double x, double y, double z) {
        // Identifier.parse takes ids with or without a namespace; an unknown id throws, and a type
        // that makes no Mob fails the cast.
        Mob mob = (Mob) BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(id)).orElseThrow()
                .create(level, EntitySpawnReason.COMMAND);
        mob.setPos(x, y, z);
        level.addFreshEntity(mob);
        return mob;
    }
}
