// The host's part, done by hand on the stand-in (stubs/): loads the mod as Fabric Loader does,
// starts a server on a world folder (the first argument, else a new temporary one), joins one
// player and runs each line of standard input as a command he typed, then ticks the server 20
// times and prints what he was told, the new lines of the command log and the sounds his level heard.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class Example {
    public static void main(String[] args) throws IOException {
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
        Path world = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("solratra-world");
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        ServerPlayer player = server.getPlayerList().join("Steve");
        int told = 0;
        int logged = server.commandLog.size();
        int heard = server.overworld().sounds.size();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            for (int i = 0; i < 20; i++) server.tick();
            for (; told < player.chat.size(); told++) System.out.println(player.chat.get(told));
            for (; logged < server.commandLog.size(); logged++) System.out.println("  [command] " + server.commandLog.get(logged));
            for (; heard < server.overworld().sounds.size(); heard++) System.out.println("  [sound] " + server.overworld().sounds.get(heard));
        }
        server.stop();
    }
}
