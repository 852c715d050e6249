// Stand-in for Minecraft's Level: the entities in it and a record of its sounds and entity events.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class Level {
    public final List<Entity> entities = new ArrayList<>();
    /** Each sound played, as "minecraft:entity.cow.ambient". */
    public final List<String> sounds = new ArrayList<>();
    /** Each entity event, as "cow 2". */
    public final List<String> events = new ArrayList<>();
    private final Random random = new Random();
    private final DamageSources damageSources = new DamageSources();

    public boolean isClientSide() {
        return false;
    }

    public MinecraftServer getServer() {
        // Null here, where Minecraft's server-side level returns its server.
        return null;
    }

    public Random getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
        // Only recorded as text here, while Minecraft sends the event to the clients tracking the
        // entity.
        events.add(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath() + " " + event);
    }
}
