// Stand-in for the host platform, written for this project.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;

/**
 * The metadata registry: reads metadata/&lt;key&gt;.json from the classpath once and builds its
 * entity types.
 */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new HashMap<>();

    /** The main entity type of a form or entity, or null when no metadata has that key. */
    public static synchronized MainEntityType getDataEntityType(String entityNumber) {
        if (entityNumber == null) {
            return null;
        }
        if (!CACHE.containsKey(entityNumber)) {
            CACHE.put(entityNumber, read(entityNumber));
        }
        return CACHE.get(entityNumber);
    }

    private static MainEntityType read(String key) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + key + ".json")) {
            if (in == null) {
                return null;
            }
            JSONObject meta = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            MainEntityType type = new MainEntityType(key, meta);
            addProps(type, type, meta);
            return type;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addProps(MainEntityType main, EntityType type, JSONObject meta) {
        type.getProperties().put("id", new FieldProp("id", "long", null, null, null, type));
        if (type.getParent() != null) {
            type.getProperties().put("seq", new FieldProp("seq", "integer", null, null, null, type));
            if (type.isTree()) {
                type.getProperties().put("pid", new FieldProp("pid", "long", null, null, null, type));
            }
        }
        JSONObject fields = meta.getJSONObject("fields");
        if (fields != null) {
            for (String name : fields.keySet()) {
                Object def = fields.get(name);
                JSONObject field = def instanceof JSONObject ? (JSONObject) def : new JSONObject();
                String fieldType = def instanceof String ? (String) def : field.getString("type");
                String ref = field.getString("entity");
                if ("mulbasedata".equals(fieldType)) {
                    EntityType rowType = new EntityType(name, type, false);
                    rowType.getProperties().put("id", new FieldProp("id", "long", null, null, null, rowType));
                    rowType.getProperties().put("fbasedataid", new FieldProp("fbasedataid", "basedata", null, ref, null, rowType));
                    type.getProperties().put(name, new EntryProp(name, fieldType, ref, type, rowType));
                    continue;
                }
                Map<String, String> items = new LinkedHashMap<>();
                JSONObject itemDefs = field.getJSONObject("items");
                if (itemDefs != null) {
                    itemDefs.forEach((k, v) -> items.put(k, String.valueOf(v)));
                }
                type.getProperties().put(name, new FieldProp(name, fieldType, field.getString("name"), ref, items, type));
            }
        }
        JSONObject entries = meta.getJSONObject("entries");
        if (entries != null) {
            for (String name : entries.keySet()) {
                JSONObject entry = entries.getJSONObject(name);
                EntityType rowType = new EntityType(name, type, entry.getBooleanValue("tree"));
                main.getAllEntities().put(name, rowType);
                type.getProperties().put(name, new EntryProp(name, "entry", null, type, rowType));
                addProps(main, rowType, entry);
            }
        }
    }
}
