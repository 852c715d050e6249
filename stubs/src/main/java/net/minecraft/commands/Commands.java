// Stand-in for Minecraft's Commands: runs the registered commands; any other is only logged, and
// of those "team join" and "team leave" change the target's team.
package net.minecraft.commands;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.Team;

public class Commands {
    /**
     * Only DEDICATED exists here, so listeners never see ALL or INTEGRATED as the real enum has.
     */
    public enum CommandSelection { DEDICATED }

    private static final Pattern EXECUTE_AS = Pattern.compile("execute as (\\S+) at \\S+ run ");

    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(MinecraftServer server) {
        this.server = server;
        CommandRegistrationCallback.EVENT.invoker()
                .register(dispatcher, new CommandBuildContext(), CommandSelection.DEDICATED);
    }

    public static ArgumentBuilder<CommandSourceStack> literal(String name) {
        return new ArgumentBuilder<>(name, null);
    }

    public static ArgumentBuilder<CommandSourceStack> argument(String name, ArgumentType<?> type) {
        return new ArgumentBuilder<>(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        if (dispatcher.knows(line.split(" ")[0])) {
            try {
                dispatcher.execute(line, source);
            } catch (RuntimeException e) {
                source.sendFailure(Component.literal(e.getMessage()));
            }
            return;
        }
        server.commandLog.add(command);
        Entity self = source.getEntity();
        Matcher execute = EXECUTE_AS.matcher(line);
        if (execute.lookingAt()) {
            self = target(execute.group(1), self);
            line = line.substring(execute.end());
        }
        String[] words = line.split(" ");
        if (words.length == 4 && line.startsWith("team join ")) {
            Entity target = target(words[3], self);
            // Any team name works; the real command fails for a team not yet added.
            if (target != null) target.team = new Team(words[2]);
        } else if (words.length == 3 && line.startsWith("team leave ")) {
            Entity target = target(words[2], self);
            if (target != null) target.team = null;
        }
    }

    private Entity target(String name, Entity self) {
        // Only @s or a UUID is understood; real selectors and names are not.
        return name.equals("@s") ? self : server.overworld().getEntity(UUID.fromString(name));
    }
}
