// Stand-in for the host platform, written for this project.
package kd.bos.dataentity.metadata.clr;

import java.util.LinkedHashMap;

import kd.bos.entity.property.FieldProp;

/**
 * The properties of an entity type by name, in metadata order.
 */
public class DataEntityPropertyCollection extends LinkedHashMap<String, FieldProp> {
    private static final long serialVersionUID = 1L;
}
