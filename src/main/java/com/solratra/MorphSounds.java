package com.solratra;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Team;

/**
 * Sounds of a morphed player, taken from their decoy mob. The protected Mob methods
 * (playStepSound, getHurtSound...) are called by reflection, looked up once per type.
 */
public final class MorphSounds {

    private MorphSounds() {}

    /** Whether the entity is on the decoys' hidden team. */
    public static boolean isHidden(Entity entity) {
        // Any failure while reading the team counts as not hidden.
        try {
            Team team = entity.getTeam();
            return team != null && DecoyMarker.HIDE_TEAM.equals(team.getName());
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Keyed by class name and method name only, without parameter types. Each name here is looked
     * up with one signature.
     */
    private static final Map<String, Method> METHODS = new HashMap<>();

    /** A decoy of this player within 3 blocks, or null. */
    public static Mob decoyOf(Player player) {
        String uuid = player.getUUID().toString();
        // Searches the bounding box grown by 3 blocks on every side. With several matching decoys,
        // the first one returned by the search wins.
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(3.0),
                m -> uuid.equals(DecoyMarker.owner(m)))) {
            return mob;
        }
        return null;
    }

    /** Finds a declared method on the type or its superclasses; results, including misses, are cached. */
    private static Method find(Class<?> type, String name, Class<?>... params) {
        String key = type.getName() + "#" + name;
        // containsKey is used because misses are cached as null, and get alone could not tell a
        // cached miss from a missing entry.
        if (METHODS.containsKey(key)) {
            return METHODS.get(key);
        }
        Method found = null;
        // Walks up to Object and stops at the first class that declares the method.
        for (Class<?> c = type; c != null && found == null; c = c.getSuperclass()) {
            try {
                found = c.getDeclaredMethod(name, params);
                // The sound methods are protected, so invoking them needs access enabled.
                found.setAccessible(true);
            } catch (Throwable ignored) { // missing here or not accessible: try the superclass
                found = null;
            }
        }
        METHODS.put(key, found);
        return found;
    }

    /** Mobs whose step is replaced by a fixed sound instead of their own step sound. */
    private static final Map<String, String> STEP_REPLACEMENT = new HashMap<>();
    static {
        STEP_REPLACEMENT.put("guardian", "minecraft:entity.guardian.flop");
        STEP_REPLACEMENT.put("elder_guardian", "minecraft:entity.elder_guardian.flop");
        STEP_REPLACEMENT.put("cod", "minecraft:entity.cod.flop");
        STEP_REPLACEMENT.put("salmon", "minecraft:entity.salmon.flop");
        STEP_REPLACEMENT.put("tropical_fish", "minecraft:entity.tropical_fish.flop");
        STEP_REPLACEMENT.put("pufferfish", "minecraft:entity.pufferfish.flop");
    }

    /** Plays the decoy's step sound for the player's step, server side only. */
    public static void step(Player player, BlockPos pos, BlockState state) {
        // The replacement sound runs a server command, and the decoy is looked up in the server
        // world.
        if (player.level().isClientSide()) {
            return;
        }
        Mob decoy = decoyOf(player);
        if (decoy == null) {
            return;
        }
        try {
            // The path has no namespace, matching STEP_REPLACEMENT keys such as "cod".
            String typePath = BuiltInRegistries.ENTITY_TYPE.getKey(decoy.getType()).getPath();
            String replacement = STEP_REPLACEMENT.get(typePath);
            if (replacement != null) {
                // Played to everyone at the player's position.
                MinecraftServer server = player.level().getServer();
                // Locale.ROOT keeps a dot as the decimal separator so the command parses under any
                // default locale. The trailing 0.8 is the volume.
                server.getCommands().performPrefixedCommand(
                        server.createCommandSourceStack().withSuppressedOutput(),
                        String.format(Locale.ROOT,
                                "playsound %s player @a %.2f %.2f %.2f 0.8",
                                replacement, player.getX(), player.getY(), player.getZ()));
                return;
            }
            Method playStep = find(decoy.getClass(), "playStepSound",
                    BlockPos.class, BlockState.class);
            if (playStep == null) {
                return;
            }
            // finally restores silence even when the invoked method throws.
            decoy.setSilent(false); // the decoy is silent otherwise; let this step through
            try {
                playStep.invoke(decoy, pos, state);
            } finally {
                decoy.setSilent(true);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the decoy's hurt sound, or null when there is no decoy within 3 blocks or the
     * reflective call fails.
     */
    public static SoundEvent hurtSound(Player player, DamageSource source) {
        Mob decoy = decoyOf(player);
        if (decoy == null) {
            return null;
        }
        try {
            Method m = find(decoy.getClass(), "getHurtSound", DamageSource.class);
            return m == null ? null : (SoundEvent) m.invoke(decoy, source);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns the decoy's death sound, or null when there is no decoy within 3 blocks or the
     * reflective call fails.
     */
    public static SoundEvent deathSound(Player player) {
        Mob decoy = decoyOf(player);
        if (decoy == null) {
            return null;
        }
        try {
            Method m = find(decoy.getClass(), "getDeathSound");
            return m == null ? null : (SoundEvent) m.invoke(decoy);
        } catch (Throwable t) {
            return null;
        }
    }
}
