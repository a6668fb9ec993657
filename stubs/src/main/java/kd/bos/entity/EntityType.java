// Stand-in for the host platform, written for this project.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.FieldProp;

/**
 * The type of a data object: the main entity of a form, one of its entries, or the rows of a
 * mulbasedata field.
 */
public class EntityType {
    private final String name;
    private final EntityType parent;
    private final boolean tree;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public EntityType(String name, EntityType parent, boolean tree) {
        this.name = name;
        this.parent = parent;
        this.tree = tree;
    }

    public String getName() {
        return name;
    }

    /** The type that holds this one as an entry; null for a main entity. */
    public EntityType getParent() {
        return parent;
    }

    public boolean isTree() {
        return tree;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The fields of this type, entries left out. */
    public Map<String, FieldProp> getFields() {
        Map<String, FieldProp> fields = new LinkedHashMap<>();
        properties.forEach((k, p) -> {
            if (!"entry".equals(p.getType())) {
                fields.put(k, p);
            }
        });
        return fields;
    }
}
