package com.solratra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a given mob grants a player who morphs into it: passive effects, gear commands, active
 * attacks, flight, climbing, sneak behavior and so on. The mapping is data, not code: a single
 * table keyed by mob id ({@link #of}).
 */
public final class Ability {

    /** What sneaking does: nothing, explode like a creeper, or teleport like an enderman. */
    public enum Sneak { NONE, EXPLODE, TELEPORT }

    /** Which kind of active ability an {@link Attack} is. */
    public enum Kind {
        /** Shoots a vanilla projectile entity ({@link #projectile}), possibly several in a burst. */
        PROJECTILE,
        /** A beam along the line of sight. */
        SONIC,
        /** A breath cloud ahead of the player. */
        BREATH,
        /** A line of fangs in front of the player. */
        FANGS,
        /** A roar that damages and knocks back everything around the player. */
        ROAR
    }

    /** An active ability bound to one item. */
    public static final class Attack {
        /** Vanilla id of the projectile entity ({@link Kind#PROJECTILE}). */
        public String projectile;
        /** Id of the item that activates it, plus its display label and description. */
        public String item, label, info;
        public Kind kind;
        /** Damage and reach ({@link Kind#SONIC}/{@link Kind#BREATH}/{@link Kind#ROAR}/{@link Kind#FANGS}). */
        public double damage, range;
        /** Cooldown between uses. */
        public int cooldown = 20;
        /** Amount of projectiles fired in a burst ({@link Kind#PROJECTILE}). */
        public int burst = 1;
        /** Vanilla sound played on use. */
        public String sound;
        /** Particle type id drawn along the beam ({@link Kind#SONIC}). */
        public String particle;
        /** Launch speed ({@link Kind#PROJECTILE}) or knockback strength ({@link Kind#ROAR}). */
        public double speed = 0.4;
    }

    /**
     * Maps an effect id to its amplifier, where 0 is level I. For example, fx("strength", 2) on
     * giant gives Strength III. Repeating fx for the same effect keeps only the last amplifier.
     */
    public final Map<String, Integer> effects = new HashMap<>();
    public final List<String> gear = new ArrayList<>(); // /give commands run for the player
    /**
     * One ability can hold several attacks, each on its own item. ender_dragon has two:
     * dragon_breath and popped_chorus_fruit.
     */
    public final List<Attack> attacks = new ArrayList<>();
    public boolean fly, climb, aquatic;
    /**
     * Stays 0 unless lift() is called.
     */
    public double lift;                    // vertical boost (iron golem / hoglin)
    public Sneak sneak = Sneak.NONE;

    /** True for mobs that grant water breathing. */
    public boolean waterMiner() { return effects.containsKey("water_breathing"); }

    /** The mobs that are drawn holding an item; everyone else is drawn empty-handed. */
    private static final Set<String> DRAWS_HELD_ITEM = Set.of(
            "zombie", "husk", "drowned", "zombie_villager", "zombified_piglin", "giant",
            "skeleton", "stray", "bogged", "parched", "wither_skeleton", "piglin", "piglin_brute",
            "pillager", "vindicator", "evoker", "illusioner",
            "vex", "allay", "villager", "wandering_trader", "witch");

    /**
     * Takes the bare mob id, as in TABLE keys. A null id throws NullPointerException, because a
     * Set.of set rejects null lookups.
     */
    public static boolean drawsHeldItem(String id) { return DRAWS_HELD_ITEM.contains(id); }

    /**
     * Not registered in TABLE. Its collections are public and mutable, so anything added to them
     * would affect every user of NONE.
     */
    public static final Ability NONE = new Ability();
    public static final Map<String, Ability> TABLE = new HashMap<>();

    /**
     * Infinity still needs one arrow in the inventory, so each bow entry also gives "arrow 1".
     */
    private static final String INF_BOW =
            "give @s bow[enchantments={\"minecraft:infinity\":1}]";
    private static final String INF_CROSSBOW =
            "give @s crossbow[enchantments={\"minecraft:infinity\":1}]";

    static {
        // ===== Hostile ===================================================
        of("skeleton").give(INF_BOW).give("give @s arrow 1");
        // Besides the single arrow, 32 arrows tipped with slowness.
        of("stray").give(INF_BOW).give("give @s arrow 1")
                .give(tipped("slowness", 32));
        of("bogged").give(INF_BOW).give("give @s arrow 1")
                .give(tipped("poison", 32));
        of("parched").give(INF_BOW).give("give @s arrow 1")
                .give(tipped("weakness", 32));
        of("wither_skeleton").give("give @s stone_sword").fx("fire_resistance", 0);
        of("illusioner").give(INF_BOW).give("give @s arrow 1");
        of("pillager").give(INF_CROSSBOW).give("give @s arrow 1");
        of("piglin").give(INF_CROSSBOW).give("give @s arrow 1").give("give @s golden_sword");
        of("piglin_brute").give("give @s golden_axe").fx("fire_resistance", 0).fx("resistance", 0);
        of("vindicator").give("give @s iron_axe").fx("strength", 0);
        // Evoker: the line of fangs
        of("evoker").give("give @s totem_of_undying")
                .fangs("emerald", "Evoker fangs",
                        "A line of fangs bursts out of the ground in front of you and bites everything it touches for 6 damage (3 hearts).", 60);
        of("witch").fx("water_breathing", 0)
                .give(splash("harming")).give(splash("poison"))
                .give(splash("slowness")).give(splash("weakness"));
        // All three ids share one instance, so a later builder call on it changes all three.
        of("zombie", "husk", "zombie_villager").fx("strength", 0);
        // Amplifiers 2 and 1 mean Strength III and Resistance II.
        of("giant").fx("strength", 2).fx("resistance", 1);
        of("drowned").give("give @s trident[enchantments={\"minecraft:loyalty\":3}]")
                .fx("water_breathing", 0).fx("dolphins_grace", 0);
        of("zombified_piglin").give("give @s golden_sword").fx("fire_resistance", 0).fx("strength", 0);

        // ===== Sneak and climb ===========================================
        of("creeper").sneak(Sneak.EXPLODE);
        of("spider").climb().fx("night_vision", 0);
        of("cave_spider").climb().fx("night_vision", 0).fx("speed", 0);
        // Enderman: sneaking teleports.
        of("enderman", "endermite").sneak(Sneak.TELEPORT).fx("night_vision", 0);
        of("silverfish").fx("speed", 1);

        // ===== Nether ====================================================
        of("blaze").fly().fx("fire_resistance", 0)
                .projectile("small_fireball", "blaze_rod", "Fireballs",
                        "Shoots 3 small fireballs where you look.",
                        "minecraft:entity.blaze.shoot", 3, 30, 0.4);
        of("magma_cube").fx("fire_resistance", 0).fx("jump_boost", 1);
        of("slime").fx("jump_boost", 1);
        of("strider").fx("fire_resistance", 0).fx("speed", 0);
        of("ghast").fly().fx("fire_resistance", 0)
                .projectile("fireball", "ghast_tear", "Fireball",
                        "Shoots a big exploding fireball where you look.",
                        "minecraft:entity.ghast.shoot", 1, 40, 0.4);
        of("happy_ghast").fly();
        // Shared by hoglin and zoglin. The lift is lower than iron_golem's 0.4.
        of("hoglin", "zoglin").fx("strength", 1).fx("resistance", 0).lift(0.3);

        // ===== Bosses ====================================================
        of("wither").fly().fx("fire_resistance", 0).fx("resistance", 1)
                .projectile("wither_skull", "nether_star", "Wither skulls",
                        "Shoots a wither skull where you look.",
                        "minecraft:entity.wither.shoot", 1, 12, 0.5);
        // Ender Dragon: a fireball plus its breath.
        of("ender_dragon").fly().fx("resistance", 1).fx("strength", 2)
                .projectile("dragon_fireball", "dragon_breath", "Dragon fireball",
                        "Shoots a dragon fireball that leaves a lingering cloud where it lands.",
                        "minecraft:entity.ender_dragon.shoot", 1, 40, 0.4)
                .breath("popped_chorus_fruit", "Dragon's breath",
                        "Breathes a purple cloud about 6 blocks ahead that hurts everything inside it for 5 seconds.",
                        3.0, 3.5, 100);
        // Warden: the sonic boom.
        of("warden").fx("strength", 3).fx("resistance", 2).fx("night_vision", 0)
                .sonic("echo_shard", "Sonic boom",
                        "A sonic boom that goes straight through walls and ignores armor. Hits everything in a line up to 20 blocks.",
                        10.0, 20.0, "minecraft:sonic_boom",
                        "minecraft:entity.warden.sonic_boom", 40);
        // Ravager: a roar that hurts and knocks back.
        of("ravager").fx("strength", 1).fx("resistance", 1)
                .roar("bone", "Roar",
                        "A roar that hurts and knocks back everything within 6 blocks.",
                        6.0, 6.0, 1.6,
                        "minecraft:entity.ravager.roar", 80);

        // ===== Golems and constructs =====================================
        of("iron_golem").fx("strength", 2).fx("resistance", 1).lift(0.4);
        of("snow_golem").give("give @s snowball 16");
        of("copper_golem").fx("haste", 1);
        of("creaking").fx("resistance", 1);
        of("shulker").fx("resistance", 1);

        // ===== Flight ====================================================
        of("breeze").fx("jump_boost", 3).fx("slow_falling", 0)
                .give("give @s wind_charge 64");
        of("vex").fly();
        of("bat").fly().fx("night_vision", 0);
        of("allay").fly();
        of("bee", "phantom").fly();
        of("parrot").fly().fx("slow_falling", 0);
        of("chicken").fx("slow_falling", 0);

        // ===== Aquatic ===================================================
        of("squid", "glow_squid", "cod", "salmon", "tropical_fish", "pufferfish",
                "tadpole", "nautilus").fx("water_breathing", 0)
                .fx("dolphins_grace", 0).aquatic();
        // Same effects as the fish group but not aquatic().
        of("zombie_nautilus").fx("water_breathing", 0).fx("dolphins_grace", 0);
        of("dolphin").fx("water_breathing", 0).fx("dolphins_grace", 0)
                .fx("speed", 1).aquatic();
        // guardian and elder_guardian both bind their beam to prismarine_shard. They are separate
        // abilities with different damage and range.
        of("guardian").fx("water_breathing", 0).fx("conduit_power", 0)
                .sonic("prismarine_shard", "Guardian beam",
                        "A beam that hurts the first things in a line up to 15 blocks.",
                        6.0, 15.0, "minecraft:end_rod",
                        "minecraft:entity.guardian.attack", 40);
        of("elder_guardian").fx("water_breathing", 0).fx("conduit_power", 0)
                .sonic("prismarine_shard", "Elder guardian beam",
                "A strong beam that hurts everything in a line up to 18 blocks.", 8.0, 18.0,
                "minecraft:end_rod", "minecraft:entity.elder_guardian.curse", 40);

        // ===== Passives ==================================================
        of("turtle").fx("water_breathing", 0).fx("resistance", 2)
                .fx("slowness", 0);
        of("axolotl").fx("water_breathing", 0).fx("regeneration", 0)
                .fx("dolphins_grace", 0).aquatic();
        of("rabbit").fx("jump_boost", 3).fx("speed", 1);
        of("frog").fx("jump_boost", 2);
        of("goat").fx("jump_boost", 2).fx("strength", 0);
        // Seven ids share this one instance.
        of("horse", "donkey", "mule", "skeleton_horse", "zombie_horse",
                "camel", "camel_husk").fx("speed", 1).fx("jump_boost", 1);
        // Llama: spits.
        of("llama", "trader_llama").fx("speed", 1).fx("jump_boost", 1)
                .projectile("llama_spit", "leather", "Spit",
                        "Spits at whatever you look at.",
                        "minecraft:entity.llama.spit", 1, 15, 1.5);

        // ===== Fauna =====================================================
        of("fox").fx("speed", 1).fx("jump_boost", 1).fx("night_vision", 0);
        of("cat", "ocelot").fx("speed", 1).fx("jump_boost", 1)
                .fx("slow_falling", 0).fx("night_vision", 0);
        of("wolf").fx("speed", 1).fx("strength", 0);
        of("panda", "polar_bear").fx("strength", 0);
        of("armadillo").fx("resistance", 2);
        of("sniffer").fx("resistance", 0);
    }

    /** Creates one shared ability and registers it under every given mob id. */
    private static Ability of(String... ids) {
        Ability a = new Ability();
        for (String id : ids) {
            // Registering an id that is already in TABLE replaces the earlier ability for that id.
            TABLE.put(id, a);
        }
        return a;
    }

    /**
     * put overwrites, so the last amplifier given for an effect wins.
     */
    private Ability fx(String effect, int amp) { effects.put(effect, amp); return this; }
    private Ability give(String command) { gear.add(command); return this; }
    private Ability fly() { fly = true; return this; }
    private Ability climb() { climb = true; return this; }
    private Ability lift(double v) { lift = v; return this; }
    private Ability aquatic() { aquatic = true; return this; }
    private Ability sneak(Sneak s) { sneak = s; return this; }

    /**
     * Appends to attacks and returns the Attack. The public builders return the Ability instead,
     * so chaining continues on the ability.
     */
    private Attack attack(Kind kind, String item, String label, String info) {
        Attack a = new Attack();
        a.kind = kind;
        a.item = item;
        a.label = label;
        a.info = info;
        attacks.add(a);
        return a;
    }

    /** A projectile shot: vanilla projectile entity, burst, vanilla sound. */
    private Ability projectile(String entity, String item, String label, String info,
                               String sound, int burst, int cooldown, double speed) {
        // The argument order is burst, then cooldown, then speed. blaze passes 3, 30, 0.4, which
        // gives 3 fireballs per use, cooldown 30 and speed 0.4.
        Attack a = attack(Kind.PROJECTILE, item, label, info);
        a.projectile = entity;
        a.sound = sound;
        a.burst = burst;
        a.cooldown = cooldown;
        a.speed = speed;
        return this;
    }

    private Ability sonic(String item, String label, String info, double dmg, double range,
                           String particle, String sound, int cooldown) {
        Attack a = attack(Kind.SONIC, item, label, info);
        a.damage = dmg;
        a.range = range;
        a.particle = particle;
        a.sound = sound;
        a.cooldown = cooldown;
        return this;
    }

    /**
     * blocks is stored in range. The sound is always the dragon growl. ender_dragon passes 3.0
     * damage, 3.5 range and cooldown 100.
     */
    private Ability breath(String item, String label, String info, double dmg, double blocks, int cooldown) {
        Attack a = attack(Kind.BREATH, item, label, info);
        a.damage = dmg;
        a.range = blocks;
        a.cooldown = cooldown;
        a.sound = "minecraft:entity.ender_dragon.growl";
        return this;
    }

    /**
     * Damage is always 6.0 whatever the caller wants. range stays 0.
     */
    private Ability fangs(String item, String label, String info, int cooldown) {
        Attack a = attack(Kind.FANGS, item, label, info);
        a.damage = 6.0;
        a.cooldown = cooldown;
        a.sound = "minecraft:entity.evoker.prepare_attack";
        return this;
    }

    /**
     * push goes into speed, the same field PROJECTILE uses for launch speed. ravager passes 6.0
     * damage, 6.0 range and 1.6 push.
     */
    private Ability roar(String item, String label, String info, double dmg, double blocks, double push,
                          String sound, int cooldown) {
        Attack a = attack(Kind.ROAR, item, label, info);
        a.damage = dmg;
        a.range = blocks;
        a.speed = push;
        a.sound = sound;
        a.cooldown = cooldown;
        return this;
    }

    /** Give command for arrows tipped with a potion. */
    private static String tipped(String potion, int count) {
        // Pass the bare potion name, since "minecraft:" is prepended. tipped("poison", 32) yields
        // ...potion:"minecraft:poison"}] 32.
        return "give @s tipped_arrow[potion_contents={potion:\"minecraft:" + potion + "\"}] " + count;
    }

    /** Give command for three splash potions. */
    private static String splash(String potion) {
        // The count is always 3.
        return "give @s splash_potion[potion_contents={potion:\"minecraft:" + potion + "\"}] 3";
    }
}
