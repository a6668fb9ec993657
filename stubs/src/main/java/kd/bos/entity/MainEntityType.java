// Stand-in for the host platform, written for this project.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

/**
 * The main entity of a form, with its entries and the metadata it was read from.
 */
public class MainEntityType extends EntityType {
    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();
    private final JSONObject meta;

    public MainEntityType(String name, JSONObject meta) {
        super(name, null, false);
        this.meta = meta;
        allEntities.put(name, this);
    }

    /** This entity and every entry below it, by key. */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    /** The form metadata: plugins, list plugins, filters and controls. */
    public JSONObject getMeta() {
        return meta;
    }
}
