// Stand-in for the host platform, written for this project.
package kd.bos.entity.property;

import kd.bos.entity.EntityType;

/**
 * An entry (or a mulbasedata field's rows) of an entity type; its rows are of getItemType().
 */
public class EntryProp extends FieldProp {
    private final EntityType itemType;

    public EntryProp(String name, String type, String refEntity, EntityType parent, EntityType itemType) {
        super(name, type, null, refEntity, null, parent);
        this.itemType = itemType;
    }

    public EntityType getItemType() {
        return itemType;
    }
}
