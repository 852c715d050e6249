/*
 * Plays as a morphed Steve: killing mobs to morph, the copy that stands in for him, each mob's
 * ability item, sneak and movement abilities, breathing, and saving morphs. Tests act through the
 * player's own calls (attack, useItem, hurtServer, setShiftKeyDown) and advance the server tick by
 * tick, because most effects land on a later tick. Results are read from chat, health and motion
 * of spawned mobs, entities counted in a fixed box around the origin, the level's events and
 * sounds, the command log and the save file.
 */
package com.solratra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** S3, S6 to S13: playing while morphed. */
class PlayTest extends ModHost {
    /**
     * A 200-block cube centered on the origin; entities outside it are not counted.
     */
    private static final AABB EVERYWHERE = new AABB(-100, -100, -100, 100, 100, 100);

    /**
     * Looks at every chat line, not only the last; the text has two spaces before the bracket.
     */
    private boolean turnedInto(String name) {
        return player.chat.contains("You turned into a " + name + "!  (/unmorph to go back)");
    }

    /**
     * Matches on the registry path, so an id is given without namespace.
     */
    private <T extends Entity> List<T> all(Class<T> type, String id) {
        return level.getEntitiesOfClass(type, EVERYWHERE,
                e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().equals(id));
    }

    @Test
    void killingAMobMorphsOnTheNextTick() {
        Mob zombie = spawn("zombie", 0, 0, 2);
        zombie.setHealth(1);
        // The killed zombie is removed at once, but the morph waits for the next tick.
        player.attack(zombie);
        assertTrue(zombie.isRemoved());
        assertFalse(turnedInto("Zombie"));
        tick(1);
        assertTrue(turnedInto("Zombie"));
    }

    @Test
    void abilityKillsAndCopiesMorphNobody() {
        run("/morph warden");
        tick(1);
        Mob cow = spawn("cow", 0, 0, 5);
        // An ability kill does not morph, and hitting the copy neither hurts it nor morphs.
        player.useItem(InteractionHand.MAIN_HAND);   // the sonic boom kills it
        assertTrue(cow.isRemoved());
        Mob copy = copy();
        player.attack(copy);
        tick(1);
        // The copy is a warden, so 500 is its full health.
        assertEquals(500, copy.getHealth());
        assertFalse(turnedInto("Cow"));
    }

    @Test
    void theCopyStandsInForThePlayer() {
        run("/morph cow");
        tick(1);
        Mob copy = copy();
        // addTag returns false because the copy already has the tag.
        assertFalse(copy.addTag("solratra_decoy"));
        assertEquals("solratra:" + player.getUUID(), copy.getCustomName().getString());
        assertTrue(copy.noAi && copy.noGravity && copy.silent && copy.invulnerable);
        assertEquals("solratra_nopush", copy.getTeam().getName());
        assertEquals("solratra_hidden", player.getTeam().getName());

        player.setPos(5, 1, 6);
        player.setYRot(90);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.PAPER));
        // Four ticks later the copy has his position, yaw and head item.
        tick(4);
        assertEquals(List.of(5.0, 1.0, 6.0, 90f), List.of(copy.getX(), copy.getY(), copy.getZ(), copy.getYRot()));
        assertSame(Items.PAPER, copy.getItemBySlot(EquipmentSlot.HEAD).getItem());

        player.hurtServer(level, level.damageSources().drown(), 1);
        tick(1);
        // His hurt shows on the copy as event 2 on the next tick, while the copy itself refuses
        // damage and keeps the cow's 10 health.
        assertEquals(List.of("cow 2"), level.events);
        assertFalse(copy.hurtServer(level, level.damageSources().playerAttack(player), 5));
        assertEquals(10, copy.getHealth());

        // A cow draws no held item: a display stands beside it.
        assertEquals(1, logged("summon minecraft:item_display"));
        // The display's contents are set by one data merge.
        assertEquals(1, logged("data merge entity"));

        run("/unmorph");
        tick(1);
        // After unmorph the copy is gone on the next tick and Steve leaves the hide team.
        assertTrue(copy.isRemoved());
        assertNull(player.getTeam());
    }

    @Test
    void copiesOfHandedMobsAndBossesAndLeftovers() {
        run("/morph allay");
        tick(1);
        // An allay needs no display.
        assertEquals(0, logged("summon minecraft:item_display"));

        run("/morph ender_dragon");
        tick(20);   // a new copy is made at most every 20 ticks
        // The dragon copy's boss bar is hidden.
        assertFalse(assertInstanceOf(EnderDragon.class, copy()).bossEvent.visible);

        Mob leftover = spawn("cow", 0, 0, 0);
        // A tagged copy nobody owns and a tagged display are both removed on the next tick.
        leftover.addTag("solratra_decoy");
        level.addFreshEntity(leftover);
        Entity display = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse("item_display")).orElseThrow()
                .create(level, EntitySpawnReason.LOAD);
        display.addTag("solratra_item");
        level.addFreshEntity(display);
        tick(1);
        assertTrue(leftover.isRemoved());
        assertTrue(display.isRemoved());

        // A player who leaves takes his copy and its held-item display with him.
        Mob dragon = copy();
        // Leaving is modeled by taking him off the player list and discarding him; two ticks later
        // the copy is gone and one kill command was logged.
        server.getPlayerList().getPlayers().remove(player);
        player.discard();
        tick(2);
        assertTrue(dragon.isRemoved());
        assertEquals(1, logged("kill "));
    }

    @Test
    void blazeShootsThreeFireballs() {
        run("/morph blaze");
        // With the ability item in slot 0 the first use succeeds; the second, 10 ticks later, is
        // refused.
        assertEquals(InteractionResult.SUCCESS, player.useItem(InteractionHand.MAIN_HAND));
        tick(10);
        player.useItem(InteractionHand.MAIN_HAND);   // cooling down
        tick(10);
        List<Projectile> shots = all(Projectile.class, "small_fireball");
        assertEquals(3, shots.size());
        for (Projectile shot : shots) {
            assertSame(player, shot.owner);
            // Steve faces +z at yaw 0, so each shot moves about 0.4 along z.
            assertEquals(0.4, shot.getDeltaMovement().z(), 0.02);
        }
        player.getInventory().setItem(0, new ItemStack(Items.PAPER));
        // Any other item in slot 0 passes the use on.
        assertEquals(InteractionResult.PASS, player.useItem(InteractionHand.MAIN_HAND));
    }

    @Test
    void wardenSonicBoomHitsTheLineOnly() {
        run("/morph warden");
        Mob inLine = spawn("zombie", 0, 0, 5);
        Mob beside = spawn("zombie", 1.8, 0, 5);
        player.useItem(InteractionHand.MAIN_HAND);
        // The zombie straight ahead takes 10 of its 20 and is pushed 1.5 along z; the one 1.8
        // blocks aside is untouched.
        assertEquals(10, inLine.getHealth());
        assertEquals(1.5, inLine.getDeltaMovement().z());
        assertEquals(20, beside.getHealth());
        // One use logs 20 particle commands and one sound.
        assertEquals(20, logged("particle minecraft:sonic_boom"));
        assertEquals(1, logged("playsound minecraft:entity.warden.sonic_boom"));
    }

    @Test
    void dragonBreathPulsesTenTimes() {
        run("/morph ender_dragon");
        // The chorus fruit from slot 1 is moved to slot 0 so useItem fires the breath.
        player.getInventory().setItem(0, player.getInventory().getItem(1));   // the popped chorus fruit
        Mob target = spawn("ravager", 0, 0, 6);
        player.useItem(InteractionHand.MAIN_HAND);
        tick(1);
        // Each pulse takes 3: 97 after the first tick, 94 ten ticks on, and 70 after ten pulses,
        // 30 in all.
        assertEquals(97, target.getHealth());
        tick(10);
        assertEquals(94, target.getHealth());
        tick(100);
        assertEquals(70, target.getHealth());
        assertEquals(10, logged("particle minecraft:dragon_breath"));
    }

    @Test
    void evokerFangsBite8TicksAfterTheyAppear() {
        run("/morph evoker");
        Mob target = spawn("zombie", 0, 0, 2);
        player.useItem(InteractionHand.MAIN_HAND);
        tick(1);
        // One fang after a tick; the target keeps 20 through the seventh tick and drops to 14 on
        // the eighth; 28 ticks after use there are 10 fangs.
        assertEquals(1, all(Entity.class, "evoker_fangs").size());
        tick(6);
        assertEquals(20, target.getHealth());
        tick(1);
        assertEquals(14, target.getHealth());
        tick(20);
        assertEquals(10, all(Entity.class, "evoker_fangs").size());
    }

    @Test
    void ravagerRoarHurtsAndPushesAway() {
        run("/morph ravager");
        Mob target = spawn("zombie", 3, 0, 0);
        player.useItem(InteractionHand.MAIN_HAND);
        // The zombie 3 blocks along x loses 6 and is pushed 1.6 along x and 0.5 up; a second use
        // at once is refused.
        assertEquals(14, target.getHealth());
        assertEquals(1.6, target.getDeltaMovement().x(), 1e-9);
        assertEquals(0.5, target.getDeltaMovement().y(), 1e-9);
        player.useItem(InteractionHand.MAIN_HAND);   // cooling down
        assertEquals(14, target.getHealth());
    }

    @Test
    void fullHitOfALifterThrowsUp() {
        run("/morph iron_golem");
        Mob weak = spawn("zombie", 0, 0, 1);
        Mob full = spawn("zombie", 1, 0, 0);
        // A hit at half strength throws nothing; a full one lifts 0.4 up, applied only on the next
        // tick.
        player.attackStrengthScale = 0.5f;
        player.attack(weak);
        player.attackStrengthScale = 1;
        player.attack(full);
        assertEquals(0, full.getDeltaMovement().y());
        tick(1);
        assertEquals(0.4, full.getDeltaMovement().y(), 1e-9);
        assertEquals(0, weak.getDeltaMovement().y());
    }

    @Test
    void sneakingExplodesACreeperAndTeleportsAnEnderman() {
        run("/morph creeper");
        player.setShiftKeyDown(true);
        // Holding sneak 29 ticks does nothing; the 30th tick gives resistance and summons tnt with
        // fuse 1.
        tick(29);
        assertEquals(0, logged("summon minecraft:tnt"));
        tick(1);
        assertEquals(1, logged("run effect give @s minecraft:resistance 2 4 true"));
        assertEquals(1, logged("run summon minecraft:tnt ~ ~ ~ {fuse:1s}"));
        player.setShiftKeyDown(false);   // letting go keeps the recharge
        tick(1);
        // Sneaking again within 60 ticks summons no second tnt.
        player.setShiftKeyDown(true);
        tick(60);
        assertEquals(1, logged("summon minecraft:tnt"));   // recharging

        run("/morph enderman");
        player.setShiftKeyDown(false);
        tick(1);
        // A fresh press teleports 8 blocks ahead within 2 ticks; a re-press one tick later is
        // refused, one after 40 released ticks works.
        player.setShiftKeyDown(true);
        tick(2);
        assertEquals(1, logged("run tp @s ^ ^ ^8"));
        player.setShiftKeyDown(false);
        tick(1);
        player.setShiftKeyDown(true);
        tick(1);
        assertEquals(1, logged("run tp @s ^ ^ ^8"));
        player.setShiftKeyDown(false);
        tick(40);
        player.setShiftKeyDown(true);
        tick(1);
        assertEquals(2, logged("run tp @s ^ ^ ^8"));
    }

    @Test
    void spiderClimbsWallsUnlessSneaking() {
        run("/morph spider");
        player.horizontalCollision = true;
        // Against a wall a sneaking spider gets no levitation; without sneaking it does.
        player.setShiftKeyDown(true);
        tick(1);
        assertFalse(player.hasEffect(MobEffects.LEVITATION));
        player.setShiftKeyDown(false);
        tick(1);
        assertTrue(player.hasEffect(MobEffects.LEVITATION));
    }

    @Test
    void aquaticMorphDrownsOnLandUntilRainRefillsIt() {
        run("/morph cod");
        // On land a cod's air reaches 0 after 319 ticks, when health is 3; one tick later health
        // is 1.
        tick(319);
        assertEquals(0, player.getAirSupply());
        assertEquals(3, player.getHealth());
        tick(1);
        assertEquals(1, player.getHealth());
        player.inRain = true;
        // One tick in rain refills air; a tick later it reads 299.
        tick(1);
        player.inRain = false;
        tick(1);
        assertEquals(299, player.getAirSupply());
    }

    @Test
    void waterBreatherMinesFastOnlyWhenSwimmingUnderWater() {
        run("/morph drowned");
        player.underWater = true;
        player.setOnGround(true);
        // Fast mining needs both underwater and off the ground; leaving the water sets it back to
        // 1.
        tick(1);
        assertEquals(0, logged("block_break_speed base set 5"));
        player.setOnGround(false);
        tick(2);
        assertEquals(1, logged("block_break_speed base set 5"));
        player.underWater = false;
        tick(1);
        assertEquals(1, logged("block_break_speed base set 1"));
    }

    @Test
    void slimeJumpsAndLandsWithItsSounds() {
        run("/morph slime");
        player.setOnGround(true);
        tick(1);
        player.setOnGround(false);
        // Going from ground to higher in the air logs the jump sound; landing logs the squish.
        player.setPos(0, 1, 0);
        tick(1);
        assertEquals(1, logged("run playsound minecraft:entity.slime.jump player @a ~ ~ ~ 1"));
        player.setOnGround(true);
        tick(1);
        assertEquals(1, logged("run playsound minecraft:entity.slime.squish player @a ~ ~ ~ 1"));
    }

    @Test
    void morphsAreSavedAndReadBackByTheNextServer() throws Exception {
        run("/morph slime");
        // The morph is written to solratra.txt at once, starting with the UUID and the mob id; a
        // restart reads it back and makes a slime copy on the first tick.
        String saved = Files.readString(world.resolve("solratra.txt"));
        assertTrue(saved.startsWith(player.getUUID() + "|minecraft:slime|4.0|0.3|2.0|0.0|"), saved);
        restart(world);
        tick(1);
        assertEquals(Identifier.parse("slime"), BuiltInRegistries.ENTITY_TYPE.getKey(copy().getType()));
    }

    @Test
    void deathEndsTheMorphAndRespawnResetsOrKeepsIt() throws Exception {
        run("/morph iron_golem");
        // A true respawn keeps the morph, so health stays at the golem's 100.
        ServerPlayer kept = server.getPlayerList().respawn(player, true);   // back from the End: still a golem
        tick(1);
        assertEquals(100, kept.getMaxHealth());

        player = kept;
        player.hurtServer(level, level.damageSources().drown(), 1000);
        // Death clears the save file, and a false respawn gives back 20 health and no morph.
        assertEquals("", Files.readString(world.resolve("solratra.txt")));
        player = server.getPlayerList().respawn(player, false);
        tick(1);
        assertEquals(20, player.getMaxHealth());
        run("/unmorph");
        assertEquals("You are not morphed.", told());
    }
}
