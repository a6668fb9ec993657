// Stand-in for the host platform, written for this project.
package kd.bos.metadata.entity;

import java.util.List;

/**
 * An entity's metadata: its main entity first, then its entries.
 */
public class EntityMetadata {
    private final List<Entity<?, ?>> entitys;

    public EntityMetadata(List<Entity<?, ?>> entitys) {
        this.entitys = entitys;
    }

    public List<Entity<?, ?>> getEntitys() {
        return entitys;
    }

    /** The items of the main entity. */
    public List<EntityItem<?>> getItems() {
        return entitys.get(0).getItems();
    }
}
