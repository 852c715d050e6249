/*
 * Instantiates every summonable entity type once in the current client level to read its base
 * stats, keeps only Mob instances, and caches the sorted id list and a stats map in static fields.
 * STATS is filled only as a side effect of mobs(), so mobs() must run before stats() or describe()
 * can report numbers. describe() joins those stats with the ability table entry for the id's path
 * and produces headed, word-wrapped lines, using pretty, roman and gearName to turn table keys and
 * give commands into readable text.
 */
package com.solratra.client;

import com.solratra.Ability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Builds the full mob list and a plain language description of each mob, from live registry data. */
final class MorphData {
    private MorphData() { }

    /**
     * Snapshot of one mob's max health, base speed, attack and armor, its hitbox height, and the
     * scale factor derived from that height.
     */
    record Stats(float hp, double speed, double attack, double armor, double height, double scale) { }
    /**
     * One row of output; heading marks a section title, which the detail screen draws bold with
     * extra space above.
     */
    record Line(String text, boolean heading) { }

    /**
     * Filled only inside mobs() and keyed by the full registry id; it stays empty until mobs()
     * first builds the list.
     */
    private static final Map<String, Stats> STATS = new HashMap<>();
    /**
     * Null until built; once set it is returned as is, so the list is computed at most once per
     * run.
     */
    private static List<String> mobs;

    /**
     * Reads the unmodified base value rather than the value after modifiers; the fallback covers
     * mobs without that attribute, e.g. 1.0 attack when ATTACK_DAMAGE is absent.
     */
    private static double base(Mob mob, Holder<Attribute> attribute, double fallback) {
        AttributeInstance instance = mob.getAttribute(attribute);
        return instance != null ? instance.getBaseValue() : fallback;
    }

    /** Every mob that can be summoned, alphabetical by display name. Built once. */
    static List<String> mobs() {
        if (mobs != null) return mobs;
        List<String> found = new ArrayList<>();
        ClientLevel level = Minecraft.getInstance().level;
        // Nothing can be instantiated without a loaded level; this empty result is not cached, so
        // a later call from inside a world builds the real list.
        if (level == null) return found;
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
            // Any Throwable from creating or probing one type is swallowed, so only that type is
            // left out of both the list and STATS while the loop continues.
            try {
                if (type.canSummon()) {
                    Entity e = type.create(level, EntitySpawnReason.LOAD);
                    if (e instanceof Mob mob) {
                        float hp = mob.getMaxHealth();
                        double height = mob.getBbHeight();
                        // Scale is height over 1.8, clamped: a 0.7 block mob gives 0.39, a 0.25
                        // block mob gives 0.139 which is raised to 0.15, and a 12 block mob gives
                        // 6.67 which is cut to 6.0.
                        STATS.put(id, new Stats(hp, base(mob, Attributes.MOVEMENT_SPEED, 0.25),
                                base(mob, Attributes.ATTACK_DAMAGE, 1.0),
                                base(mob, Attributes.ARMOR, 0.0), height, Mth.clamp(height / 1.8, 0.15, 6.0)));
                        found.add(id);
                    }
                    if (e != null) e.discard();
                }
            } catch (Throwable ignored) { }
        }
        // Sorted by display name ignoring case, so order follows the shown names rather than ids;
        // each comparison does two registry lookups through MobInfo.name.
        found.sort((a, b) -> MobInfo.name(a).compareToIgnoreCase(MobInfo.name(b)));
        mobs = found;
        return mobs;
    }

    /**
     * Null for ids that mobs() did not record: before mobs() has run, for non-Mob types, or for
     * types whose probe threw.
     */
    static Stats stats(String id) {
        return STATS.get(id);
    }


    /**
     * Maps 1 to 8 onto numerals; anything outside that range, such as 0 or 9, falls back to plain
     * digits.
     */
    private static String roman(int n) {
        String[] numerals = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII"};
        return n >= 1 && n <= numerals.length ? numerals[n - 1] : Integer.toString(n);
    }

    /**
     * Turns snake case into title-cased words, so polar_bear becomes Polar Bear; empty parts from
     * doubled or leading underscores are skipped, so no extra spaces appear.
     */
    private static String pretty(String snake) {
        StringBuilder sb = new StringBuilder();
        for (String part : snake.split("_")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    /**
     * Expects a space-separated command whose third token is the item, optionally followed by
     * bracketed components; with fewer than three tokens the command is returned unchanged.
     */
    private static String gearName(String command) {
        String[] t = command.split(" ");
        if (t.length < 3) return command;
        String item = t[2].split("\\[")[0];
        String name = pretty(item);
        if (t[2].contains("infinity")) name += " (Infinity)";
        if (t[2].contains("loyalty")) name += " (Loyalty)";
        // The potion name is the text after potion:"minecraft: up to the next quote, so
        // strong_healing adds (Strong Healing); if no closing quote follows, Math.max turns -1
        // into 0 and the result is empty parentheses rather than an exception.
        int p = t[2].indexOf("potion:\"minecraft:");
        if (p >= 0) {
            String rest = t[2].substring(p + "potion:\"minecraft:".length());
            name += " (" + pretty(rest.substring(0, Math.max(0, rest.indexOf('"')))) + ")";
        }
        return name;
    }

    /** Wrap a long paragraph to a character width so it fits the panel. */
    private static List<String> wrap(String text, int width) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            // Breaks before a word that would push the line past width, counting its joining
            // space; an empty line never breaks, so a word longer than width sits alone on an
            // overlong line.
            if (line.length() + word.length() + 1 > width && line.length() > 0) {
                out.add(line.toString());
                line = new StringBuilder("   ");
            }
            // The isBlank test stops a separator space from being added at the start or right
            // after the three-space continuation indent.
            if (line.length() > 0 && !line.toString().isBlank()) line.append(' ');
            line.append(word);
        }
        if (line.length() > 0) out.add(line.toString());
        return out;
    }

    private static void add(List<Line> out, String text) {
        for (String wrapped : wrap(text, 60)) out.add(new Line(wrapped, false));
    }

    /** Plain language description of a mob's stats and abilities, built from the ability table. */
    static List<Line> describe(String id) {
        List<Line> out = new ArrayList<>();
        Stats stat = stats(id);
        String path = Identifier.parse(id).getPath();
        // The ability table is keyed by path alone, so the namespace is ignored; unknown paths use
        // Ability.NONE.
        Ability a = Ability.TABLE.getOrDefault(path, Ability.NONE);

        out.add(new Line("Stats", true));
        // The stats block is left out when stats() returns null, for example if describe runs
        // before mobs() has built the map.
        if (stat != null) {
            add(out, String.format("Health: %.0f  (%.1f hearts)", stat.hp(), stat.hp() / 2.0));
            add(out, String.format("Size: %.1f blocks tall  (you are scaled x%.2f)", stat.height(), stat.scale()));
            add(out, String.format("Speed: %.2f     Attack: %.1f     Armor: %.0f", stat.speed(), stat.attack(), stat.armor()));
        }
        add(out, "Look: your own model is hidden and a copy of the mob follows you. It is only visible in third person "
                + "(press F5) and has no hitbox. You are not invisible, so mobs and the game treat you normally.");

        out.add(new Line("Abilities", true));
        // Each ability branch sets this; if none does, the fallback sentence below is shown
        // instead.
        boolean any = false;
        for (Map.Entry<String, Integer> et : a.effects.entrySet()) {
            add(out, "- " + pretty(et.getKey()) + " " + roman(et.getValue() + 1) + " (always on)");
            any = true;
        }
        if (a.fly) {
            add(out, "- Flight: double-tap jump to fly, hold sneak to go down.");
            any = true;
        }
        if (a.climb) {
            add(out, "- Wall climbing: walk into a wall and you climb it. Sneak to stop climbing.");
            any = true;
        }
        switch (a.sneak) {
            case EXPLODE -> {
                add(out, "- Explode: hold sneak for 1.5 seconds and you blow up. You get brief resistance so you usually survive. Cooldown 3 seconds.");
                any = true;
            }
            case TELEPORT -> {
                add(out, "- Teleport: press sneak to blink 8 blocks forward. Cooldown 2 seconds.");
                any = true;
            }
            default -> { }
        }
        for (Ability.Attack atk : a.attacks) {
            add(out, "- " + atk.label + ": " + atk.info + " Use it by right-clicking the "
                    + pretty(atk.item).toLowerCase() + " you are given. Cooldown "
                    + String.format(Locale.ROOT, "%.1f", atk.cooldown / 20.0) + " s.");
            any = true;
        }
        if (a.lift > 0) {
            add(out, "- Launch: your hits throw what they hit up into the air, like the real mob does.");
            any = true;
        }
        if (a.waterMiner()) {
            add(out, "- Underwater mining: you mine blocks under water as fast as on land.");
            any = true;
        }
        if (a.aquatic) {
            add(out, "- Water creature: you can NOT breathe out of water. A bubble bar runs out and you take drowning "
                    + "damage on land or in the air. Stay in water or rain.");
            any = true;
        }
        if (!a.gear.isEmpty()) {
            StringBuilder items = new StringBuilder();
            for (String g : a.gear) {
                if (items.length() > 0) items.append(", ");
                items.append(gearName(g));
            }
            // These four paths get the extra Infinity sentence whatever their gear list holds.
            add(out, "- Items: you are given " + items + " when you turn into it."
                    + (path.equals("skeleton") || path.equals("stray") || path.equals("bogged") || path.equals("parched")
                    ? " Arrows never run out (Infinity)." : ""));
            any = true;
        }
        if (!any) {
            add(out, "No special abilities: you just get its health, size and speed.");
        }

        out.add(new Line("Left click", true));
        add(out, "Left click plays this mob's attack animation, and your hits use its knockback strength and damage. "
                + "The mob's items show in its hand (or floating beside it if its model has no hands).");

        out.add(new Line("Sounds", true));
        add(out, "You sound like the mob: its footsteps when you walk, its hurt and death noises, and its jump and "
                + "landing sounds (like the slime squelch). Press Tab to make the noise this mob usually makes. "
                + "(Change the key in Options > Controls > Mob Morph. Not every mob has a noise.)");

        out.add(new Line("How it works", true));
        add(out, "Kill this mob with a sword, fists, arrows or anything normal to turn into it. Kills made with an "
                + "ability attack (sonic boom, beams, fireballs, skulls, spit, breath, fangs, roar, potions) do NOT turn you into the mob.");
        add(out, "Type /morph and pick any mob from the list to become it without killing it.");
        add(out, "When you turn into another mob, or type /unmorph, your ability items disappear. Effects last until /unmorph or death.");
        return out;
    }

}
