package com.solratra;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kill a mob and you become it. Right-click to use its attack.
 */
public class SolraTra implements ModInitializer {

    public static final String MOD_ID = "solratra";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static final String DECOY_TAG = "solratra_decoy";
    private static final String NO_PUSH_TEAM = "solratra_nopush";
    private static final String ITEM_PREFIX = "[Morph] ";

    // True while the ability itself is dealing damage, so our own "was I killed"
    // check doesn't count that as the mob being beaten.
    private static boolean abilityDamage = false;

    private static MinecraftServer SERVER;

    // When each player's copy may next swing its arm.
    private static final Map<UUID, Long> SWING_READY = new HashMap<>();

    // These mobs use an attack event that makes their arms play (iron golem,
    // ravager, warden and friends).
    private static final Set<String> ATTACK_EVENT =
            Set.of("iron_golem", "ravager", "hoglin", "zoglin", "warden");

    private static final String ITEM_TAG = "solratra_item";

    // Each player's held-item display entity, shown in the copy's hand. Not
    // shown for mobs that draw the held item themselves.
    private static final Map<UUID, UUID> ITEM_DISPLAYS = new HashMap<>();
    // The stack each held-item display currently shows, so it is only rewritten
    // when the real item changes.
    private static final Map<UUID, ItemStack> DISPLAY_ITEM = new HashMap<>();

    // Players who are currently hidden because their copy is walking around.
    private static final Set<UUID> HIDDEN = new HashSet<>();
    // Last on-the-ground state per player, for the jump/land sounds. Null until
    // the player is first seen, so their log-in does not make a sound.
    private static final Map<UUID, Boolean> LAST_GROUND = new HashMap<>();
    private static final Map<UUID, Double> LAST_Y = new HashMap<>();
    // Holds mob ids, built once the server is up.
    private static final List<String> MOB_IDS = new ArrayList<>();
    // Jump/landing sounds (command path) for the mobs that make them.
    private static final Map<String, String[]> JUMP_SOUNDS = new HashMap<>();
    static {
        JUMP_SOUNDS.put("slime", new String[]{"minecraft:entity.slime.jump", "minecraft:entity.slime.squish"});
        JUMP_SOUNDS.put("magma_cube", new String[]{"minecraft:entity.magma_cube.jump", "minecraft:entity.magma_cube.squish"});
        JUMP_SOUNDS.put("rabbit", new String[]{"minecraft:entity.rabbit.jump", null});
        JUMP_SOUNDS.put("frog", new String[]{"minecraft:entity.frog.long_jump", null});
        JUMP_SOUNDS.put("goat", new String[]{"minecraft:entity.goat.long_jump", null});
        for (String horse : new String[]{"horse", "skeleton_horse", "zombie_horse"}) {
            JUMP_SOUNDS.put(horse, new String[]{"minecraft:entity.horse.jump", "minecraft:entity.horse.land"});
        }
    }

    // Who is morphed into what. Saved across restarts, cleared on death.
    private static final Map<UUID, Morph> MORPHS = new HashMap<>();

    // The mob you see walking around, one each.
    private static final Map<UUID, Mob> DECOYS = new HashMap<>();
    private static final Set<Mob> DECOY_SET =
            Collections.newSetFromMap(new IdentityHashMap<>());

    // Counts how long each player has been sneaking at once.
    private static final Map<UUID, Integer> SNEAK_TICKS = new HashMap<>();

    // Tick when a player's teleport works again.
    private static final Map<UUID, Long> COOLDOWN = new HashMap<>();

    // If you were sneaking last tick, to notice the instant you start sneaking.
    private static final Set<UUID> WAS_SNEAKING = new HashSet<>();

    // Maps each decoy back to its owner.
    private static final Map<Mob, UUID> DECOY_OWNER = new IdentityHashMap<>();

    // When each ability can next be used: player id + item.
    private static final Map<String, Long> ATTACK_READY = new HashMap<>();

    // When each player can next play their mob's noise.
    private static final Map<UUID, Long> SOUND_READY = new HashMap<>();

    // Air left for each aquatic morph while out of water.
    private static final Map<UUID, Integer> LAND_AIR = new HashMap<>();

    // Players whose current morph lets them mine fast underwater; used to
    // keep the attribute edit from being re-issued every tick.
    private static final Set<UUID> MINING_BOOST = new HashSet<>();

    // Health seen last tick per player, to see when the copy should flinch.
    private static final Map<UUID, Float> LAST_HEALTH = new HashMap<>();

    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD,
            EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    // Things to do a little later.
    private record Later(long due, Runnable task) {}
    private static final List<Later> LATER = new ArrayList<>();

    private static final ArrayDeque<Runnable> PENDING = new ArrayDeque<>();
    private static final ArrayDeque<Entity> TO_DISCARD = new ArrayDeque<>();

    private static Path saveFile;
    private static long tickCounter = 0;
    private static int errors = 0;

    // Tick when a player's copy may next be created again.
    private static final Map<UUID, Long> DECOY_RETRY = new HashMap<>();
    // Ids we already complained about, so the log is not flooded.
    private static final Set<String> WARNED = new HashSet<>();

    private record Morph(String type, float hp, double speed, double attack,
                         double armor, double scale, double knockback,
                         double kbResist) {}

    @Override
    public void onInitialize() {

        // --- World starts: load saved morphs, create the teams the tricks use ---
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            SERVER = server;
            loadMorphs(server);
            console(server, "team add " + NO_PUSH_TEAM);
            console(server, "team modify " + NO_PUSH_TEAM + " collisionRule never");
            console(server, "team add " + DecoyMarker.HIDE_TEAM);
            buildMobList(server);
        });

        // Clean up when the world shuts down, so nothing stale is left behind.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            MORPHS.clear();
            DECOYS.clear();
            DECOY_SET.clear();
            SNEAK_TICKS.clear();
            COOLDOWN.clear();
            WAS_SNEAKING.clear();
            PENDING.clear();
            TO_DISCARD.clear();
            DECOY_OWNER.clear();
            ATTACK_READY.clear();
            SOUND_READY.clear();
            LAND_AIR.clear();
            MINING_BOOST.clear();
            HIDDEN.clear();
            SWING_READY.clear();
            ITEM_DISPLAYS.clear();
            DISPLAY_ITEM.clear();
            SERVER = null;
            DECOY_RETRY.clear();
            WARNED.clear();
            LAST_GROUND.clear();
            LAST_Y.clear();
            MOB_IDS.clear();
            LAST_HEALTH.clear();
            LATER.clear();
            saveFile = null;
            errors = 0;
        });

        // --- Main loop: decoys, models and abilities ---
        ServerTickEvents.END_SERVER_TICK.register(SolraTra::onTick);

        // --- Track decoys and held-item displays as they load and unload ---
        ServerEntityEvents.ENTITY_LOAD.register(SolraTra::onEntityLoad);
        ServerEntityEvents.ENTITY_UNLOAD.register(SolraTra::onEntityUnload);

        // --- When a morphed player dies the morph ends; when a player kills a mob, they turn into it ---
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            try {
                if (entity instanceof ServerPlayer dead) {
                    if (MORPHS.remove(dead.getUUID()) != null) {
                        saveMorphs();
                        dropDecoy(dead.getUUID());
                    }
                } else if (entity instanceof Mob victim && !DECOY_SET.contains(victim)) {
                    Entity attacker = source.getEntity();
                    // Our own abilities also register as a kill, which must not morph you.
                    if (attacker instanceof ServerPlayer killer && !abilityKill(source)) {
                        Morph morph = describe(victim);
                        PENDING.add(() -> morph(killer, morph));
                    }
                }
            } catch (Throwable t) { fail("death handling failed", t); }
        });

        // --- A full-strength hit from a lifting mob throws the target up ---
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            try {
                if (player instanceof ServerPlayer sp
                        && entity instanceof LivingEntity target
                        && !(entity instanceof Player)
                        && !(entity instanceof Mob copy && DECOY_SET.contains(copy))) {
                    Morph m = MORPHS.get(sp.getUUID());
                    if (m != null) {
                        Ability a = Ability.TABLE.getOrDefault(path(m), Ability.NONE);
                        // Only a full-charge hit lifts someone.
                        if (a.lift > 0 && sp.getAttackStrengthScale(0.5f) > 0.9f) {
                            double resist = target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
                            double up = a.lift * Math.max(0, 1.0 - resist);
                            LATER.add(new Later(tickCounter + 1, () -> {   // applied on the next tick
                                if (!target.isRemoved()) target.push(0, up, 0);
                            }));
                        }
                    }
                }
            } catch (Throwable t) { fail("attack handling failed", t); }
            return InteractionResult.PASS;   // let normal combat happen too
        });

        // --- Right-click shoots your loaded attacks ---
        UseItemCallback.EVENT.register((player, level, hand) -> {
            try {
                if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
                if (!(level instanceof ServerLevel)) return InteractionResult.PASS;
                Morph m = MORPHS.get(sp.getUUID());
                if (m == null) return InteractionResult.PASS;
                Ability a = Ability.TABLE.getOrDefault(path(m), Ability.NONE);
                if (a.attacks.isEmpty()) return InteractionResult.PASS;

                ItemStack held = sp.getItemInHand(hand);
                String heldId = BuiltInRegistries.ITEM.getKey(held.getItem()).getPath();
                for (Ability.Attack atk : a.attacks) {
                    if (atk.item.equals(heldId)) {
                        useAttack(sp, atk);
                        // Don't also use the item normally.
                        return InteractionResult.SUCCESS;
                    }
                }
                return InteractionResult.PASS;
            } catch (Throwable t) { fail("shooting failed", t); return InteractionResult.PASS; }
        });

        // --- Decoys take no damage ---
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof Mob copy && DECOY_OWNER.containsKey(copy)) {
                return false;   // the copy is never hurt
            }
            return true;
        });

        // --- After respawning, reset your body or put the morph back on ---
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            try {
                Morph m = MORPHS.get(newPlayer.getUUID());
                if (m == null) {
                    resetBody(newPlayer);
                    HIDDEN.remove(newPlayer.getUUID());
                    run(newPlayer.level().getServer(), newPlayer, "team leave @s");
                } else {
                    PENDING.add(() -> applyBody(newPlayer, m));
                }
            } catch (Throwable t) { fail("respawn handling failed", t); }
        });

        // --- Commands ---
        // /morph <mob>: become that mob right now, for testing or anywhere.
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, selection) ->
                dispatcher.register(Commands.literal("morph")
                        .then(Commands.argument("mob", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    MOB_IDS.forEach(builder::suggest);
                                    return builder.buildFuture();
                                })
                                .executes(context -> {
                                    Entity sourceEntity = context.getSource().getEntity();
                                    if (!(sourceEntity instanceof ServerPlayer player)) return 0;
                                    String name = StringArgumentType.getString(context, "mob");
                                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE
                                            .getOptional(Identifier.parse("minecraft:" + name)).orElse(null);
                                    Morph morph = null;
                                    if (type != null) {
                                        if (player.level() instanceof ServerLevel level) {
                                            Entity probe = type.create(level, EntitySpawnReason.COMMAND);
                                            if (probe instanceof Mob mob) morph = describe(mob);
                                            if (probe != null) probe.discard();
                                        }
                                    }
                                    if (morph == null) {
                                        context.getSource().sendFailure(Component.literal("'" + name + "' is not a mob you can morph into."));
                                        return 0;
                                    }
                                    morph(player, morph);
                                    return 1;
                                }))));

        // /mobsound: play your current mob's noise on demand while morphed.
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, selection) ->
                dispatcher.register(Commands.literal("mobsound")
                        .executes(context -> {
                            Entity sourceEntity = context.getSource().getEntity();
                            if (!(sourceEntity instanceof ServerPlayer player)) return 1;
                            try { mobSound(player); } catch (Throwable t) { fail("mob sound failed", t); }
                            return 1;
                        })));

        // /unmorph: become yourself again.
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, selection) ->
                dispatcher.register(Commands.literal("unmorph")
                        .executes(context -> {
                            Entity sourceEntity = context.getSource().getEntity();
                            if (!(sourceEntity instanceof ServerPlayer player)) return 1;
                            if (MORPHS.containsKey(player.getUUID())) {
                                unmorph(player);
                                context.getSource().sendSuccess(() -> Component.literal("You are yourself again."), false);
                            } else {
                                context.getSource().sendSuccess(() -> Component.literal("You are not morphed."), false);
                            }
                            return 1;
                        })));
    }

    // One crash must not take the server down, but an endless loop of crashes
    // must stop: errors are counted and the tick loop stops after too many.
    private static void fail(String what, Throwable t) {
        errors++;
        LOGGER.warn("[SolraTra] {} (error {})", what, errors, t);
    }

    // =========================================================================
    // Saved morphs
    // =========================================================================

    private static void loadMorphs(MinecraftServer server) {
        MORPHS.clear();
        saveFile = server.getWorldPath(LevelResource.ROOT).resolve(MOD_ID + ".txt");
        try {
            if (!Files.exists(saveFile)) return;
            for (String line : Files.readAllLines(saveFile)) {
                String[] p = line.split("\\|");
                if (p.length != 7 && p.length != 9) continue;
                double kb = p.length == 9 ? Double.parseDouble(p[7]) : 0;
                double resist = p.length == 9 ? Double.parseDouble(p[8]) : 0;
                MORPHS.put(UUID.fromString(p[0]), new Morph(p[1], Float.parseFloat(p[2]),
                        Double.parseDouble(p[3]), Double.parseDouble(p[4]), Double.parseDouble(p[5]),
                        Double.parseDouble(p[6]), kb, resist));
            }
        } catch (Exception e) {
            LOGGER.warn("[SolraTra] could not read saved morphs", e);
        }
    }

    private static void saveMorphs() {
        if (saveFile == null) return;
        List<String> lines = new ArrayList<>();
        for (Map.Entry<UUID, Morph> e : MORPHS.entrySet()) {
            Morph m = e.getValue();
            lines.add(e.getKey() + "|" + m.type() + "|" + m.hp() + "|" + m.speed()
                    + "|" + m.attack() + "|" + m.armor() + "|" + m.scale()
                    + "|" + m.knockback() + "|" + m.kbResist());
        }
        try {
            Files.write(saveFile, lines);
        } catch (IOException e) {
            LOGGER.warn("[SolraTra] could not save morphs", e);
        }
    }

    // =========================================================================
    // Reading a mob's stats
    // =========================================================================

    private static double base(Mob mob, Holder<Attribute> attribute, double fallback) {
        AttributeInstance a = mob.getAttribute(attribute);
        return a != null ? a.getBaseValue() : fallback;
    }

    /** Reads a mob's stats. */
    private static Morph describe(Mob victim) {
        String type = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType()).toString();
        double scale = Mth.clamp(victim.getBbHeight() / 1.8, 0.15, 6.0);
        return new Morph(type, victim.getMaxHealth(),
                base(victim, Attributes.MOVEMENT_SPEED, 0.25),
                base(victim, Attributes.ATTACK_DAMAGE, 1.0),
                base(victim, Attributes.ARMOR, 0.0), scale,
                base(victim, Attributes.ATTACK_KNOCKBACK, 0.0),
                base(victim, Attributes.KNOCKBACK_RESISTANCE, 0.0));
    }

    private static String path(Morph m) {
        return Identifier.parse(m.type()).getPath();
    }

    // =========================================================================
    // Applying a morph
    // =========================================================================

    private static void setBase(ServerPlayer p, Holder<Attribute> attribute, double value) {
        AttributeInstance a = p.getAttribute(attribute);
        if (a != null) a.setBaseValue(value);
    }

    /** Runs a server-wide command (never fails loudly). */
    private static void console(MinecraftServer server, String command) {
        try {
            server.getCommands().performPrefixedCommand(
                    server.createCommandSourceStack().withSuppressedOutput(), command);
        } catch (Throwable t) { fail("command failed: " + command, t); }
    }

    /** Runs a command acting as the player (never fails loudly). */
    private static void run(MinecraftServer server, ServerPlayer p, String command) {
        try {
            String id = p.getUUID().toString();
            server.getCommands().performPrefixedCommand(
                    server.createCommandSourceStack().withSuppressedOutput(),
                    "execute as " + id + " at " + id + " run " + command);
        } catch (Throwable t) { fail("command failed: " + command, t); }
    }

    /** Copies the mob onto you. */
    private static void applyBody(ServerPlayer p, Morph m) {
        setBase(p, Attributes.MAX_HEALTH, Math.max(1, m.hp()));
        setBase(p, Attributes.MOVEMENT_SPEED, Mth.clamp(0.1 * m.speed() / 0.25, 0.03, 0.2));
        setBase(p, Attributes.ATTACK_DAMAGE, Math.max(1, m.attack()));
        setBase(p, Attributes.ARMOR, m.armor());
        setBase(p, Attributes.SCALE, m.scale());
        setBase(p, Attributes.ATTACK_KNOCKBACK, m.knockback());
        setBase(p, Attributes.KNOCKBACK_RESISTANCE, m.kbResist());
    }

    /** Back to normal. */
    private static void resetBody(ServerPlayer p) {
        setBase(p, Attributes.MAX_HEALTH, 20);
        setBase(p, Attributes.MOVEMENT_SPEED, 0.1);
        setBase(p, Attributes.ATTACK_DAMAGE, 1);
        setBase(p, Attributes.ARMOR, 0);
        setBase(p, Attributes.SCALE, 1);
        setBase(p, Attributes.ATTACK_KNOCKBACK, 0);
        setBase(p, Attributes.KNOCKBACK_RESISTANCE, 0);
        run(p.level().getServer(), p,
                "attribute @s minecraft:submerged_mining_speed base set 0.2");
        run(p.level().getServer(), p,
                "attribute @s minecraft:block_break_speed base set 1");
        MINING_BOOST.remove(p.getUUID());
        LAND_AIR.remove(p.getUUID());
        takeFlight(p);
    }

    /** Flight granted by the morph is taken away again. */
    private static void takeFlight(ServerPlayer p) {
        if (!p.isCreative() && !p.isSpectator()) {
            p.getAbilities().mayfly = false;
            p.getAbilities().flying = false;
            p.onUpdateAbilities();
        }
    }

    /** Whether this mob gets a walking copy you see. */
    private static boolean hasDecoy(Morph m) {
        // Every mob gets a walking copy you see.
        return true;
    }

    /** Hides any boss health bar the mob is carrying. */
    private static void hideBossBars(Mob mob) {
        for (Class<?> c = mob.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (ServerBossEvent.class.isAssignableFrom(f.getType())) {
                    try {
                        f.setAccessible(true);
                        if (f.get(mob) instanceof ServerBossEvent bar) bar.setVisible(false);
                    } catch (Throwable ignored) {}
                }
            }
        }
    }

    private static void morph(ServerPlayer p, Morph m) {
        MinecraftServer server = p.level().getServer();
        Morph old = MORPHS.get(p.getUUID());
        if (old != null && old.type().equals(m.type())) return;   // already this mob

        if (old != null) clearAbilities(server, p, old);
        MORPHS.put(p.getUUID(), m);
        saveMorphs();
        dropDecoy(p.getUUID());   // a different mob replaces the old copy

        applyBody(p, m);
        p.setHealth(p.getMaxHealth());

        Ability a = Ability.TABLE.getOrDefault(path(m), Ability.NONE);
        for (Map.Entry<String, Integer> e : a.effects.entrySet()) {
            run(server, p, "effect give @s minecraft:" + e.getKey() + " infinite " + e.getValue() + " true");
        }
        for (String give : a.gear) run(server, p, give);
        giveAbilityItems(p, a);

        if (a.fly) {
            p.getAbilities().mayfly = true;
            p.onUpdateAbilities();
        } else {
            takeFlight(p);
        }

        p.sendSystemMessage(Component.literal("You turned into a "
                + BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(m.type()))
                .map(t -> t.getDescription().getString()).orElse(m.type()) + "!  (/unmorph to go back)"));
        for (Ability.Attack atk : a.attacks) {
            p.sendSystemMessage(Component.literal(atk.label + ": right-click the "
                    + atk.item.replace('_', ' ') + "."));
        }
        if (a.waterMiner()) {
            run(server, p, "attribute @s minecraft:submerged_mining_speed base set 1");
        }
        if (a.aquatic) {
            p.sendSystemMessage(Component.literal("You can't breathe out of water!"
                    + " Stay in water or rain."));
        }
        p.sendSystemMessage(Component.literal("Press Tab to make its sound."));
    }

    private static void clearAbilities(MinecraftServer server, ServerPlayer p, Morph m) {
        Ability a = Ability.TABLE.getOrDefault(path(m), Ability.NONE);
        for (String effect : a.effects.keySet()) {
            run(server, p, "effect clear @s minecraft:" + effect);
        }
        run(server, p, "effect clear @s minecraft:invisibility");
        HIDDEN.remove(p.getUUID());
        run(server, p, "team leave @s");
        removeAbilityItems(p);
        run(server, p, "attribute @s minecraft:submerged_mining_speed base set 0.2");
        run(server, p, "attribute @s minecraft:block_break_speed base set 1");
        MINING_BOOST.remove(p.getUUID());
        LAND_AIR.remove(p.getUUID());
    }

    /** Ends the morph. */
    private static void unmorph(ServerPlayer p) {
        Morph m = MORPHS.remove(p.getUUID());
        if (m == null) return;
        saveMorphs();
        clearAbilities(p.level().getServer(), p, m);
        resetBody(p);
        p.setHealth(Math.min(p.getHealth(), p.getMaxHealth()));

        dropDecoy(p.getUUID());

        SNEAK_TICKS.remove(p.getUUID());
        WAS_SNEAKING.remove(p.getUUID());
    }

    // =========================================================================
    // Decoys (you, but walking around)
    //
    // Every morph gets a copy of the mob that follows you around while you are
    // hidden. Leftover copies found when the world loads are removed.
    // =========================================================================

    private static void dropDecoy(UUID player) {
        removeHeldDisplay(player);
        Mob decoy = DECOYS.remove(player);
        if (decoy != null) {
            DECOY_SET.remove(decoy);
            DECOY_OWNER.remove(decoy);
            TO_DISCARD.add(decoy);   // removed on the next tick, outside event callbacks
        }
    }

    /** Creates the copy that walks around. */
    private static void ensureDecoy(ServerPlayer p, Morph m) {
        if (!hasDecoy(m)) return;
        Mob decoy = DECOYS.get(p.getUUID());
        if (decoy != null && !decoy.isRemoved() && decoy.level() == p.level()) return;
        if (decoy != null) dropDecoy(p.getUUID());   // removed, or in another world
        if (p.level() instanceof ServerLevel level) {
            if (DECOY_RETRY.getOrDefault(p.getUUID(), 0L) > tickCounter) return;
            DECOY_RETRY.put(p.getUUID(), tickCounter + 20);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(m.type())).orElse(null);
            Entity e = type == null ? null : type.create(level, EntitySpawnReason.COMMAND);
            if (e instanceof Mob copy) {
                hideBossBars(copy);
                // Tagged so a leftover copy loaded from disk is recognised and
                // removed.
                copy.addTag(DECOY_TAG);
                // Named after its owner, with the name kept hidden.
                copy.setCustomName(Component.literal(DecoyMarker.PREFIX + p.getUUID()));
                copy.setCustomNameVisible(false);
                copy.setNoAi(true);
                copy.setNoGravity(true);
                copy.setPermanentlyInvulnerable(true);
                copy.setSilent(true);
                copy.setPersistenceRequired();
                // No collisions, so it can follow the player anywhere.
                copy.noPhysics = true;
                copy.setPos(p.getX(), p.getY(), p.getZ());
                DECOY_SET.add(copy);
                DECOY_OWNER.put(copy, p.getUUID());
                DECOYS.put(p.getUUID(), copy);
                if (!level.addFreshEntity(copy)) {
                    DECOY_SET.remove(copy);
                    DECOY_OWNER.remove(copy);
                    DECOYS.remove(p.getUUID());
                    if (WARNED.add(m.type() + "#add"))
                        LOGGER.warn("[SolraTra] the game refused to add the copy of {}", m.type());
                } else {
                    console(level.getServer(), "team join " + NO_PUSH_TEAM + " " + copy.getUUID());
                }
                return;
            }
            if (WARNED.add(m.type()))
                LOGGER.warn("[SolraTra] could not create a visible copy of {}", m.type());
        }
    }

    // =========================================================================
    // Events
    // =========================================================================

    /** Removes leftover copies and held-item displays loaded from disk. */
    private static void onEntityLoad(Entity entity, ServerLevel level) {
        try {
        if (BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath().equals("item_display")) {
            if (!entity.addTag(ITEM_TAG)) {
                // Already tagged, so one of ours: remove it unless it is the
                // live one a player is holding.
                if (!ITEM_DISPLAYS.containsValue(entity.getUUID())) TO_DISCARD.add(entity);
            } else {
                entity.removeTag(ITEM_TAG);   // not ours: take the probe tag back off
            }
            return;
        }
        if (!(entity instanceof Mob mob) || DECOY_SET.contains(mob)) return;
        if (!mob.addTag(DECOY_TAG)) {
            // Already tagged: a leftover copy, remove it.
            TO_DISCARD.add(mob);
        } else {
            // Not a copy: take the probe tag back off.
            mob.removeTag(DECOY_TAG);
        }
        } catch (Throwable t) { fail("load handling failed", t); }
    }

    private static void onEntityUnload(Entity entity, ServerLevel level) {
        if (entity instanceof Mob mob && DECOY_SET.remove(mob)) {
            DECOYS.values().removeIf(d -> d == mob);
            DECOY_OWNER.remove(mob);
        }
    }

    // =========================================================================
    // Main loop
    // =========================================================================

    private static void onTick(MinecraftServer server) {
        // Stop entirely after too many errors, so the game never dies in a loop.
        if (errors > 40) return;
        try {
            tick(server);
        } catch (Throwable t) { fail("tick failed", t); }
    }

    private static void tick(MinecraftServer server) {
        tickCounter++;

        // Discard queued entities here on the main loop rather than inside
        // event callbacks.
        Entity doomed;
        while ((doomed = TO_DISCARD.poll()) != null) {
            if (!doomed.isRemoved()) doomed.discard();
        }

        // Run any scheduled tasks that are due this tick.
        if (!LATER.isEmpty()) {
            List<Later> due = new ArrayList<>();
            LATER.removeIf(l -> { if (l.due() <= tickCounter) { due.add(l); return true; } return false; });
            for (Later l : due) {
                try { l.task().run(); } catch (Throwable t) { fail("scheduled task failed", t); }
            }
        }

        // Apply a bounded number of queued actions.
        int n = Math.min(PENDING.size(), 20);
        for (int i = 0; i < n; i++) {
            Runnable r = PENDING.poll();
            if (r == null) break;
            try { r.run(); } catch (Throwable t) { fail("queued task failed", t); }
        }

        // A player who left takes his copy with him.
        for (UUID owner : new ArrayList<>(DECOYS.keySet())) {
            if (server.getPlayerList().getPlayer(owner) == null) dropDecoy(owner);
        }

        // Make sure each morphed player has their copy.
        for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) {
            Morph m = MORPHS.get(p.getUUID());
            if (m == null) {
                // Not morphed: remove any leftover copy.
                if (DECOYS.containsKey(p.getUUID())) dropDecoy(p.getUUID());
                continue;
            }

            ensureDecoy(p, m);
            Mob decoy = DECOYS.get(p.getUUID());
            boolean copyThere = decoy != null && !decoy.isRemoved();

            // Hide the player only when there really is a copy walking around.
            if (hasDecoy(m) && copyThere) {
                if (HIDDEN.add(p.getUUID())) {
                    run(server, p, "team join " + DecoyMarker.HIDE_TEAM + " @s");
                    run(server, p, "effect clear @s minecraft:invisibility");
                }
            } else {
                if (HIDDEN.remove(p.getUUID())) {
                    run(server, p, "team leave @s");
                }
            }

            // Jump and landing sounds.
            movementSounds(server, p, m);

            // The copy follows you exactly: same place, same look, same animation.
            if (decoy != null && !decoy.isRemoved()) {
                updateHeldDisplay(server, p, m, decoy);
                // Straight to your feet every tick: no AI means nothing can drag
                // it off somewhere else.
                decoy.setPos(p.getX(), p.getY(), p.getZ());
                decoy.setYRot(p.getYRot());
                decoy.setXRot(p.getXRot());
                decoy.setYHeadRot(p.getYHeadRot());
                decoy.yBodyRot = p.yBodyRot;
                // Equipment is copied every 4 ticks, and only where it changed.
                mirror(p, decoy);
            }
            abilities(server, p, m);
        }
    }

    /** What the copy shows: your armor, held items and when you get hurt. */
    private static void mirror(ServerPlayer p, Mob decoy) {
        UUID id = p.getUUID();
        if (tickCounter % 4 == 0) {
            for (EquipmentSlot slot : SLOTS) {
                ItemStack mine = p.getItemBySlot(slot);
                if (!ItemStack.matches(decoy.getItemBySlot(slot), mine)) {
                    decoy.setItemSlot(slot, mine.copy());
                }
            }
        }
        // It flinches when you do, so it looks like the copy is taking the hit.
        float hp = p.getHealth();
        Float last = LAST_HEALTH.put(id, hp);
        if (last != null && hp < last && p.level() instanceof ServerLevel level) {
            level.broadcastEntityEvent(decoy, (byte) 2);   // "hurt" pose
        }
    }

    // =========================================================================
    // Abilities
    // =========================================================================

    /** True while one of our own attacks is what killed a mob. */
    private static boolean abilityKill(DamageSource source) {
        if (abilityDamage) return true;     // we are applying it right now
        Entity direct = source.getDirectEntity();
        if (direct == null) return false;
        String n = direct.getClass().getSimpleName();
        return n.contains("Fireball") || n.contains("WitherSkull") || n.contains("LlamaSpit")
                || n.contains("WindCharge") || n.contains("Potion") || n.equals("AreaEffectCloud")
                || n.equals("EvokerFangs");
    }

    /** Hurts a mob from an ability, without it counting as a morphing kill. */
    private static void hurtByAbility(LivingEntity target, ServerLevel level, DamageSource source,
                                      float amount) {
        abilityDamage = true;
        try {
            target.hurtServer(level, source, amount);
        } finally {
            abilityDamage = false;
        }
    }

    /** Gives the items that trigger each attack on right-click. */
    private static void giveAbilityItems(ServerPlayer p, Ability a) {
        for (Ability.Attack atk : a.attacks) {
            Item item = BuiltInRegistries.ITEM.getOptional(Identifier.parse("minecraft:" + atk.item)).orElse(null);
            if (item == null) continue;    // unknown item id: skip it rather than break
            ItemStack stack = new ItemStack(item);
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(ITEM_PREFIX + atk.label));
            p.getInventory().add(stack);
        }
    }

    private static void removeAbilityItems(ServerPlayer p) {
        Inventory inventory = p.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty() && stack.getHoverName().getString().startsWith(ITEM_PREFIX)) {
                inventory.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    /** The direction you are looking in. */
    private static double[] look(ServerPlayer p) {
        double yaw = Math.toRadians(p.getYRot());
        double pitch = Math.toRadians(p.getXRot());
        return new double[]{ -Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch) };
    }

    private static void useAttack(ServerPlayer p, Ability.Attack atk) {
        String key = p.getUUID() + ":" + atk.item;
        if (ATTACK_READY.getOrDefault(key, 0L) > tickCounter) return;
        ATTACK_READY.put(key, tickCounter + atk.cooldown);
        MinecraftServer server = p.level().getServer();

        switch (atk.kind) {
            case PROJECTILE -> {
                for (int i = 0; i < atk.burst; i++) {
                    if (i == 0) fire(p, atk);
                    else LATER.add(new Later(tickCounter + i * 5L, () -> fire(p, atk)));
                }
            }
            case SONIC -> sonic(p, atk);
            case BREATH -> breath(p, atk);
            case FANGS -> fangs(p, atk);
            case ROAR -> roar(p, atk);
            default -> {}
        }

        if (atk.sound != null && atk.kind != Ability.Kind.PROJECTILE) {
            run(server, p, "playsound " + atk.sound + " player @a ~ ~ ~ 2");
        }
    }

    private static boolean isTarget(LivingEntity e, ServerPlayer shooter) {
        return e != shooter && !(e instanceof Mob m && DECOY_SET.contains(m));
    }

    // --- The attacks themselves ---

    /** Shoots a straight line and hits everything along it (sonic boom). */
    private static void sonic(ServerPlayer p, Ability.Attack atk) {
        if (!(p.level() instanceof ServerLevel level)) return;
        double[] d = look(p);
        double sx = p.getX(), sy = p.getEyeY(), sz = p.getZ();
        double range = atk.range;

        AABB box = new AABB(sx, sy, sz, sx + d[0] * range, sy + d[1] * range, sz + d[2] * range).inflate(2.0);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, x -> isTarget(x, p))) {
            double cx = e.getX() - sx, cy = e.getY() + e.getBbHeight() / 2 - sy, cz = e.getZ() - sz;
            double t = cx * d[0] + cy * d[1] + cz * d[2];           // how far along the line
            if (t < 0 || t > range) continue;
            double off2 = cx * cx + cy * cy + cz * cz - t * t;     // closest point off the line
            double r = e.getBbWidth() / 2 + 0.7;
            if (off2 > r * r) continue;
            hurtByAbility(e, level, level.damageSources().sonicBoom(p), (float) atk.damage);
            e.push(d[0] * 1.5, 0.4, d[2] * 1.5);
        }

        if (atk.particle != null) {
            for (int i = 1; i <= (int) range; i++) {
                console(level.getServer(), String.format(Locale.ROOT,
                        "particle %s %.2f %.2f %.2f 0 0 0 0 1 force",
                        atk.particle, sx + d[0] * i, sy + d[1] * i - 0.2, sz + d[2] * i));
            }
        }
    }

    /** A lingering cloud of breath a few blocks ahead that keeps hurting. */
    private static void breath(ServerPlayer p, Ability.Attack atk) {
        double[] d = look(p);
        // Anchor where the breath lands (~6 blocks out) and damage everything
        // there while it lasts.
        double tx = p.getX() + d[0] * 6;
        double ty = Math.max(p.getY(), p.getEyeY() + d[1] * 6 - 1.0);
        double tz = p.getZ() + d[2] * 6;
        for (int i = 0; i < 10; i++) {
            LATER.add(new Later(tickCounter + i * 10L, () -> breathPulse(p, atk, tx, ty, tz)));
        }
    }

    private static void breathPulse(ServerPlayer p, Ability.Attack atk, double x, double y, double z) {
        if (p.isRemoved() || !(p.level() instanceof ServerLevel level)) return;
        double r = atk.range;
        // Each pulse is a puff of dragon_breath particles over the area.
        console(level.getServer(), String.format(Locale.ROOT,
                "particle minecraft:dragon_breath %.2f %.2f %.2f %.2f 0.3 %.2f 0.02 50 force",
                x, y + 0.3, z, r * 0.5, r * 0.5));
        AABB box = new AABB(x - r, y - 1.0, z - r, x + r, y + 2.5, z + r);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, v -> isTarget(v, p))) {
            hurtByAbility(e, level, level.damageSources().indirectMagic(p, p), (float) atk.damage);
        }
    }

    /** A line of snapping fangs racing away from you. */
    private static void fangs(ServerPlayer p, Ability.Attack atk) {
        double[] d = look(p);
        double len = Math.sqrt(d[0] * d[0] + d[2] * d[2]);
        if (len < 1e-3) return;
        double hx = d[0] / len, hz = d[2] / len;
        double y = p.getY();
        double px = p.getX(), pz = p.getZ();
        for (int i = 2; i <= 11; i++) {
            final int k = i;
            long start = tickCounter + (i - 2) * 2L;
            final double fx = px + hx * k, fz = pz + hz * k;
            LATER.add(new Later(start, () -> spawnFang(p, fx, y, fz)));
            LATER.add(new Later(start + 8L, () -> fangBite(p, atk, fx, y, fz)));
        }
    }

    private static void fangBite(ServerPlayer p, Ability.Attack atk, double x, double y, double z) {
        if (p.isRemoved() || !(p.level() instanceof ServerLevel level)) return;
        AABB box = new AABB(x - 1.0, y - 1.5, z - 1.0, x + 1.0, y + 2.5, z + 1.0);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, v -> isTarget(v, p))) {
            hurtByAbility(e, level, level.damageSources().indirectMagic(p, p), (float) atk.damage);
        }
    }

    private static void spawnFang(ServerPlayer p, double x, double y, double z) {
        if (p.isRemoved() || !(p.level() instanceof ServerLevel level)) return;
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse("minecraft:evoker_fangs")).orElse(null);
        if (type == null) return;
        Entity fang = type.create(level, EntitySpawnReason.COMMAND);
        if (fang == null) return;
        fang.setPos(x, y, z);
        level.addFreshEntity(fang);
    }

    /** A shock wave that knocks everything back. */
    private static void roar(ServerPlayer p, Ability.Attack atk) {
        if (!(p.level() instanceof ServerLevel level)) return;
        double r = atk.range;
        AABB box = new AABB(p.getX() - r, p.getY() - 1.0, p.getZ() - r, p.getX() + r, p.getY() + 3.0, p.getZ() + r);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, v -> isTarget(v, p))) {
            double dx = e.getX() - p.getX(), dz = e.getZ() - p.getZ();
            double len = Math.max(0.1, Math.sqrt(dx * dx + dz * dz));
            hurtByAbility(e, level, level.damageSources().playerAttack(p), (float) atk.damage);
            e.push(dx / len * atk.speed, 0.5, dz / len * atk.speed);
        }
        console(level.getServer(), String.format(Locale.ROOT,
                "particle minecraft:large_smoke %.2f %.2f %.2f 2.5 0.5 2.5 0.05 60 force",
                p.getX(), p.getY() + 0.5, p.getZ()));
    }

    /** Launches a projectile the way you are looking. */
    private static void fire(ServerPlayer p, Ability.Attack a) {
        if (p.isRemoved() || !(p.level() instanceof ServerLevel level)) return;
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse("minecraft:" + a.projectile)).orElse(null);
        if (type == null) return;
        Entity shot = type.create(level, EntitySpawnReason.COMMAND);
        if (shot == null) return;

        double[] d = look(p);
        double dx = d[0], dy = d[1], dz = d[2];
        if (a.burst > 1) {
            dx += (level.getRandom().nextDouble() - 0.5) * 0.08;
            dy += (level.getRandom().nextDouble() - 0.5) * 0.08;
            dz += (level.getRandom().nextDouble() - 0.5) * 0.08;
        }
        shot.setPos(p.getX() + dx * 1.5, p.getEyeY() + dy * 1.5 - 0.2, p.getZ() + dz * 1.5);
        shot.setYRot(p.getYRot());
        shot.setXRot(p.getXRot());
        shot.setDeltaMovement(new Vec3(dx * a.speed, dy * a.speed, dz * a.speed));
        if (shot instanceof Projectile projectile) projectile.setOwner(p);

        level.addFreshEntity(shot);
        if (a.sound != null) run(level.getServer(), p, "playsound " + a.sound + " player @a ~ ~ ~ 1");
    }

    /** Plays your mob's sound, on demand (Tab). */
    private static void mobSound(ServerPlayer p) {
        Morph m = MORPHS.get(p.getUUID());
        if (m == null) return;
        if (SOUND_READY.getOrDefault(p.getUUID(), 0L) > tickCounter) return;
        SOUND_READY.put(p.getUUID(), tickCounter + 15L);   // about .75s gap
        // Through the decoy when there is one, so the noise is the mob's own.
        Mob decoy = DECOYS.get(p.getUUID());
        if (decoy != null && !decoy.isRemoved()) {
            decoy.setSilent(false);
            decoy.playAmbientSound();
            decoy.setSilent(true);
        } else {
            run(p.level().getServer(), p, "playsound minecraft:entity." + path(m) + ".ambient player @a ~ ~ ~ 1");
        }
    }

    // =========================================================================
    // Tab completion
    // =========================================================================

    private static void buildMobList(MinecraftServer server) {
        MOB_IDS.clear();
        ServerLevel level = server.overworld();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            String path = BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath();
            if (path.equals("player")) continue;
            try {
                if (!type.canSummon()) continue;
                Entity probe = type.create(level, EntitySpawnReason.LOAD);
                if (probe instanceof Mob) MOB_IDS.add(path);
                if (probe != null) probe.discard();
            } catch (Throwable ignored) {}
        }
        Collections.sort(MOB_IDS);
    }

    // =========================================================================
    // Arm swings
    // =========================================================================

    // Real entity methods, found once; if they can't be found this quietly
    // does nothing rather than crashing.
    private static Method swingMethod;
    private static Object swingDefault;
    private static boolean swingResolved = false;

    /** Swings the copy's arm; mobs with an arms-swinging attack need a packet. */
    public static void onSwing(ServerPlayer p) {
        try {
            MinecraftServer server = p.level().getServer();
            if (server == null || !server.isSameThread()) return;   // main tick only

            Morph m = MORPHS.get(p.getUUID());
            if (m == null) return;
            Mob decoy = DECOYS.get(p.getUUID());
            if (decoy == null || decoy.isRemoved()) return;

            if (SWING_READY.getOrDefault(p.getUUID(), 0L) > tickCounter) return;
            SWING_READY.put(p.getUUID(), tickCounter + 4L);

            // For these the arms only move from the attack event; anything else
            // uses the plain arm swing.
            if (ATTACK_EVENT.contains(path(m)) && p.level() instanceof ServerLevel level) {
                level.broadcastEntityEvent(decoy, (byte) 4);
            } else {
                swingDecoy(decoy);
            }
        } catch (Throwable t) { fail("swing handling failed", t); }
    }

    private static void swingDecoy(Mob decoy) {
        if (!swingResolved) {
            swingResolved = true;
            try {
                // Finds swing(InteractionHand, SwingAnimation) by reflection.
                Class<?> animation = Class.forName("net.minecraft.world.item.component.SwingAnimation");
                for (Method m : Mob.class.getMethods()) {
                    Class<?>[] types = m.getParameterTypes();
                    if (m.getName().equals("swing") && types.length == 2
                            && types[0] == InteractionHand.class && types[1] == animation) {
                        swingMethod = m;
                    }
                }
                // And a default swing animation: the first static constant of that type.
                for (Field f : animation.getFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == animation) {
                        swingDefault = f.get(null);
                        break;
                    }
                }
            } catch (Throwable t) {
                LOGGER.warn("[SolraTra] arm swing animation not available", t);
            }
        }
        if (swingMethod == null || swingDefault == null) return;
        try {
            swingMethod.invoke(decoy, InteractionHand.MAIN_HAND, swingDefault);
        } catch (Throwable ignored) {}
    }

    // =========================================================================
    // Held-item display
    //
    // An item_display entity sits beside the copy's hand and shows whatever the
    // player holds. It is created and moved with commands, and its name is
    // "solratra:<player uuid>".
    // =========================================================================

    private static String uuidNbt(UUID u) {
        long most = u.getMostSignificantBits();
        long least = u.getLeastSignificantBits();
        // "[I;a,b,c,d]": the UUID as four ints, most significant first.
        return "[I;" + (int) (most >>> 32) + "," + (int) most + "," + (int) (least >>> 32) + "," + (int) least + "]";
    }

    private static void updateHeldDisplay(MinecraftServer server, ServerPlayer p, Morph m, Mob decoy) {
        UUID id = p.getUUID();

        // Mobs that draw the held item themselves need no display.
        if (Ability.drawsHeldItem(path(m))) {
            removeHeldDisplay(id);
            return;
        }

        UUID display = ITEM_DISPLAYS.get(id);
        double yaw = Math.toRadians(p.getYRot());
        // Out to the copy's right side, about where a hand hangs.
        double side = decoy.getBbWidth() * 0.5 + 0.1;
        double x = p.getX() + -Math.cos(yaw) * side + -Math.sin(yaw) * 0.3;
        double z = p.getZ() + -Math.sin(yaw) * side + Math.cos(yaw) * 0.3;
        double y = p.getY() + decoy.getBbHeight() * 0.45;

        if (display == null) {
            display = UUID.randomUUID();
            ITEM_DISPLAYS.put(id, display);
            DISPLAY_ITEM.remove(id);
            // Summoned empty; the item is filled in below.
            console(server, String.format(Locale.ROOT,
                    "summon minecraft:item_display %.2f %.2f %.2f {UUID:%s,CustomName:{text:\"%s%s\"},"
                            + "item:{id:\"minecraft:air\",count:1},item_display:\"thirdperson_righthand\","
                            + "teleport_duration:1,Tags:[\"%s\"]}",
                    x, y, z, uuidNbt(display), DecoyMarker.PREFIX, id, ITEM_TAG));
        }
        // Move it beside the copy every tick.
        console(server, String.format(Locale.ROOT, "execute as %s run tp @s %.2f %.2f %.2f %.1f 0",
                display, x, y, z, p.getYRot()));
        ItemStack held = p.getMainHandItem();
        ItemStack shown = DISPLAY_ITEM.get(id);
        if (shown == null || !ItemStack.matches(held, shown)) {
            if (held.isEmpty()) {
                // For an empty hand, put air in directly rather than read a
                // (possibly nonexistent) hand slot.
                console(server, "data merge entity " + display
                        + " {item:{id:\"minecraft:air\",count:1}}");
            } else {
                console(server, "data modify entity " + display
                        + " item set from entity " + id + " SelectedItem");
            }
            DISPLAY_ITEM.put(id, held.copy());
        }
    }

    private static void removeHeldDisplay(UUID player) {
        UUID display = ITEM_DISPLAYS.remove(player);
        DISPLAY_ITEM.remove(player);
        if (display != null && SERVER != null) {
            console(SERVER, "kill " + display);
        }
    }

    // =========================================================================
    // Passive movement sounds (jump/land for mobs with their own voice)
    // =========================================================================

    private static void movementSounds(MinecraftServer server, ServerPlayer p, Morph m) {
        UUID id = p.getUUID();
        boolean ground = p.onGround();
        double y = p.getY();
        Boolean was = LAST_GROUND.put(id, ground);
        Double lastY = LAST_Y.put(id, y);
        String[] sounds = JUMP_SOUNDS.get(path(m));
        if (sounds == null || was == null || lastY == null) return;   // first sighting: no sound
        if (was && !ground && y > lastY + 0.05 && sounds[0] != null) {
            run(server, p, "playsound " + sounds[0] + " player @a ~ ~ ~ 1");
        } else if (!was && ground && sounds[1] != null) {
            run(server, p, "playsound " + sounds[1] + " player @a ~ ~ ~ 1");
        }
    }

    // =========================================================================
    // Water rules for the aquatic and water-mining morphs
    // =========================================================================

    private static void waterRules(MinecraftServer server, ServerPlayer p, Ability a) {
        UUID id = p.getUUID();

        // Water miners break blocks fast while swimming underwater; the
        // attribute is only changed when that state changes.
        if (a.waterMiner()) {
            boolean boost = p.isUnderWater() && !p.onGround();
            if (boost && MINING_BOOST.add(id)) {
                run(server, p, "attribute @s minecraft:block_break_speed base set 5");
            } else if (!boost && MINING_BOOST.remove(id)) {
                run(server, p, "attribute @s minecraft:block_break_speed base set 1");
            }
        }

        // Aquatic mobs run out of air on land (after about 15 seconds) unless
        // it rains, then take drowning damage.
        if (a.aquatic && !p.isCreative() && !p.isSpectator()) {
            if (p.isInWaterOrRain()) {
                LAND_AIR.put(id, 300);
            } else {
                int air = LAND_AIR.getOrDefault(id, 300) - 1;
                if (air <= -20) {   // drowning damage every 20 ticks below zero
                    air = 0;
                    if (p.level() instanceof ServerLevel level) {
                        p.hurtServer(level, level.damageSources().drown(), 2.0f);
                    }
                }
                LAND_AIR.put(id, air);
                p.setAirSupply(Math.max(0, air));
            }
        }

    }

    // =========================================================================
    // Per-mob abilities
    //
    // Most are made from effects, items and commands given at morph time; the
    // rest is handled here every tick.
    // =========================================================================

    private static void abilities(MinecraftServer server, ServerPlayer p, Morph m) {
        Ability a = Ability.TABLE.getOrDefault(path(m), Ability.NONE);
        UUID id = p.getUUID();

        waterRules(server, p, a);

        // Climbers float up walls with a short Levitation. Stops while
        // sneaking, so you stay on the wall.
        if (a.climb && p.horizontalCollision && !p.isShiftKeyDown()) {
            p.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 3, 3, false, false));
            p.resetFallDistance();
        }

        boolean sneaking = p.isShiftKeyDown();
        switch (a.sneak) {
            case EXPLODE -> {
                // Crouch for 1.5s: tough for that moment while a TNT goes off
                // at your feet, then a recharge.
                int t = sneaking ? SNEAK_TICKS.merge(id, 1, Integer::sum) : 0;
                // Letting go ends the charge; a recharge (below zero) still runs out.
                if (!sneaking) SNEAK_TICKS.computeIfPresent(id, (k, v) -> v < 0 ? v + 1 : null);
                if (t == 30) {
                    run(server, p, "effect give @s minecraft:resistance 2 4 true");
                    run(server, p, "summon minecraft:tnt ~ ~ ~ {fuse:1s}");
                    SNEAK_TICKS.put(id, -60);   // recharge
                }
            }
            case TELEPORT -> {
                boolean pressed = sneaking && !WAS_SNEAKING.contains(id);
                if (pressed && COOLDOWN.getOrDefault(id, 0L) <= tickCounter) {
                    run(server, p, "tp @s ^ ^ ^8");   // 8 blocks ahead
                    COOLDOWN.put(id, tickCounter + 40L);
                }
            }
            default -> {}
        }
        if (sneaking) WAS_SNEAKING.add(id);
        else WAS_SNEAKING.remove(id);
    }

}
