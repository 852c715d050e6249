// Stand-in for Minecraft's Entity: place, look, motion, tags, name, team and sounds; no physics.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

public class Entity {
    private final EntityType<?> type;
    private final Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed, onGround;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private int airSupply = 300;
    public double fallDistance;
    public boolean customNameVisible, noGravity, silent, invulnerable, noPhysics, horizontalCollision;
    public Team team;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        return y + type.height * 0.85;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        // Any value is stored here; Minecraft's setYRot ignores a non-finite angle.
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void push(double dx, double dy, double dz) {
        // Only the motion changes; Minecraft's push also sets hasImpulse so that the change is
        // sent to clients.
        deltaMovement = deltaMovement.add(dx, dy, dz);
    }

    public float getBbWidth() {
        return type.width;
    }

    public float getBbHeight() {
        return type.height;
    }

    public AABB getBoundingBox() {
        double r = type.width / 2.0;
        return new AABB(x - r, y, z - r, x + r, y + type.height, z + r);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        airSupply = air;
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Removes the entity; one that was in a server level unloads from it. */
    public void discard() {
        if (removed) return;
        removed = true;
        if (level.entities.remove(this) && level instanceof ServerLevel serverLevel) {
            ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(this, serverLevel);
        }
    }

    /** False when the tag was there already. */
    public boolean addTag(String tag) {
        // There is no cap on the count here; Minecraft's addTag also gives false once the entity
        // has 1024 tags.
        return tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setPermanentlyInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public Team getTeam() {
        return team;
    }

    /** The id of this entity's sound of that kind, as "minecraft:entity.cow.ambient". */
    protected String soundId(String kind) {
        return "minecraft:entity." + type.id + "." + kind;
    }

    /** Plays that sound of this entity into its level, unless it is silent. */
    protected void playSound(String kind) {
        // Only the id is recorded, in the level's sound list; no position, volume or pitch is
        // kept.
        if (!silent) level.sounds.add(soundId(kind));
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound("step");
    }
}
