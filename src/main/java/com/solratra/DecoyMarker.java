package com.solratra;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/**
 * The identity of a decoy: whether an entity is a decoy and which player it belongs to,
 * read from its custom name.
 */
public final class DecoyMarker {

    /**
     * A decoy's custom name is this prefix followed by the owner's UUID string. Any entity with
     * such a name counts as a decoy.
     */
    public static final String PREFIX = "solratra:";

    /** The team hidden players are put on. */
    public static final String HIDE_TEAM = "solratra_hidden";

    private DecoyMarker() {}

    /** The owner UUID, or null if the entity is not a decoy. */
    public static String owner(Entity entity) {
        if (!entity.hasCustomName()) {
            return null;
        }
        Component name = entity.getCustomName();
        // Checked even after hasCustomName, so a null name cannot reach getString.
        if (name == null) {
            return null;
        }
        String s = name.getString();
        // A name that is exactly the prefix yields an empty owner, and is() still reports a decoy.
        return s.startsWith(PREFIX) ? s.substring(PREFIX.length()) : null;
    }

    /** Whether the entity is a decoy. */
    public static boolean is(Entity entity) {
        return owner(entity) != null;
    }
}
