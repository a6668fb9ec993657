// Stand-in for the host platform, written for this project.
package kd.bos.entity.property;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.EntityType;

/**
 * A property of an entity type read from the form metadata: a field, or an entry (see EntryProp).
 */
public class FieldProp {
    private final String name;
    private final String type;
    private final String caption;
    private final String refEntity;
    private final Map<String, String> items;
    private final EntityType parent;

    public FieldProp(String name, String type, String caption, String refEntity, Map<String, String> items, EntityType parent) {
        this.name = name;
        this.type = type;
        this.caption = caption;
        this.refEntity = refEntity;
        this.items = items == null ? new LinkedHashMap<>() : items;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    /** text, checkbox, integer, long, decimal, date, combo, mulcombo, basedata, mulbasedata or entry. */
    public String getType() {
        return type;
    }

    public String getCaption() {
        return caption;
    }

    /** The key of the entity a basedata or mulbasedata field points at. */
    public String getRefEntity() {
        return refEntity;
    }

    /** Combo items: value to caption. */
    public Map<String, String> getItems() {
        return items;
    }

    /** The entity type (main entity or entry) that holds this property. */
    public EntityType getParent() {
        return parent;
    }

    public boolean isRef() {
        return "basedata".equals(type);
    }

    public boolean isCollection() {
        return "mulbasedata".equals(type) || "entry".equals(type);
    }
}
