// Stand-in for the host platform, written for this project.
package kd.bos.metadata.entity;

import java.util.List;

/**
 * An entity (the main one or an entry) of an entity's metadata, with its items.
 */
public class Entity<A, B> {
    private final String key;
    private final List<EntityItem<?>> items;

    public Entity(String key, List<EntityItem<?>> items) {
        this.key = key;
        this.items = items;
    }

    public String getKey() {
        return key;
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }
}
