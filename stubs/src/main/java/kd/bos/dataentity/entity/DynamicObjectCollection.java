// Stand-in for the host platform, written for this project.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.EntityType;

/**
 * The rows of an entry or of a mulbasedata field.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private final transient EntityType rowType;
    private final transient DynamicObject parent;

    public DynamicObjectCollection(EntityType rowType, DynamicObject parent) {
        this.rowType = rowType;
        this.parent = parent;
    }

    public EntityType getRowType() {
        return rowType;
    }

    public DynamicObject getParent() {
        return parent;
    }

    /** Appends a new row of the row type and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowType);
        add(row);
        row.set("seq", size());
        return row;
    }
}
