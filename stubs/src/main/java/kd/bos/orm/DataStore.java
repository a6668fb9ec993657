// Stand-in for the host platform, written for this project.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;

/**
 * The in-memory database: one table of records per entity. A stored record keeps references as
 * pks; a load gives a copy with the references resolved to the records they point at.
 */
public final class DataStore {
    private static final int DEPTH = 4;
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000);

    private DataStore() {
    }

    public static void clear() {
        TABLES.clear();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** A new empty data object of the entity. */
    public static DynamicObject newObject(String entity) {
        return new DynamicObject(type(entity));
    }

    /** Stores the object, giving it and its rows new ids where they have none; returns its pk. */
    public static Object save(DynamicObject obj) {
        DynamicObject flat = flatten(obj);
        TABLES.computeIfAbsent(obj.getDynamicObjectType().getName(), k -> new LinkedHashMap<>()).put(key(flat.getPkValue()), flat);
        return obj.getPkValue();
    }

    /** The stored records of an entity that pass every filter (null filters pass all). */
    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : TABLES.getOrDefault(entity, new LinkedHashMap<>()).values()) {
            boolean ok = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                ok = ok && (filter == null || filter.test(row));
            }
            if (ok) {
                result.add(row);
            }
        }
        return result;
    }

    /** The stored record, references as pks; null when none. */
    public static DynamicObject stored(String entity, Object pk) {
        return pk == null ? null : TABLES.getOrDefault(entity, new HashMap<>()).get(key(pk));
    }

    /** A copy of the stored record with references resolved; null when none. */
    public static DynamicObject load(String entity, Object pk) {
        DynamicObject row = stored(entity, pk);
        return row == null ? null : resolve(row, DEPTH);
    }

    public static List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        find(entity, filters).forEach(r -> result.add(resolve(r, DEPTH)));
        return result;
    }

    /** Whether any stored record points at the record through a basedata or mulbasedata field. */
    public static boolean isReferenced(String entity, Object pk) {
        for (Map<Object, DynamicObject> table : TABLES.values()) {
            for (DynamicObject row : table.values()) {
                if (refers(row, entity, key(pk))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean refers(DynamicObject row, String entity, Object pk) {
        for (FieldProp prop : row.getDynamicObjectType().getProperties().values()) {
            if (prop.isRef() && entity.equals(prop.getRefEntity()) && pk.equals(key(row.get(prop.getName())))) {
                return true;
            }
            if (prop.isCollection()) {
                for (DynamicObject sub : row.getDynamicObjectCollection(prop.getName())) {
                    if (refers(sub, entity, pk)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static MainEntityType type(String entity) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        if (type == null) {
            throw new IllegalArgumentException("no metadata for entity " + entity);
        }
        return type;
    }

    /** The pk as a map key: numbers as Long, anything else as text. */
    public static Object key(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        return pk == null ? null : pk.toString().matches("-?\\d+") ? (Object) Long.parseLong(pk.toString()) : pk.toString();
    }

    private static boolean isEmptyPk(Object pk) {
        return pk == null || "0".equals(pk.toString()) || pk.toString().isEmpty();
    }

    private static DynamicObject flatten(DynamicObject obj) {
        EntityType type = obj.getDynamicObjectType();
        if (isEmptyPk(obj.get("id"))) {
            obj.set("id", newId());
        }
        DynamicObject flat = new DynamicObject(type);
        for (FieldProp prop : type.getProperties().values()) {
            String name = prop.getName();
            if (prop.isCollection()) {
                DynamicObjectCollection rows = (DynamicObjectCollection) flat.get(name);
                obj.getDynamicObjectCollection(name).forEach(r -> rows.add(flatten(r)));
            } else if (obj.containsProperty(name)) {
                Object v = obj.get(name);
                flat.set(name, prop.isRef() ? key(v) : v);
            }
        }
        return flat;
    }

    private static DynamicObject resolve(DynamicObject flat, int depth) {
        EntityType type = flat.getDynamicObjectType();
        DynamicObject obj = new DynamicObject(type);
        for (FieldProp prop : type.getProperties().values()) {
            String name = prop.getName();
            if (prop.isCollection()) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(name);
                flat.getDynamicObjectCollection(name).forEach(r -> rows.add(resolve(r, depth)));
            } else if (prop.isRef()) {
                obj.set(name, reference(prop.getRefEntity(), flat.get(name), depth - 1));
            } else if (flat.containsProperty(name)) {
                obj.set(name, flat.get(name));
            }
        }
        return obj;
    }

    /** The record a reference points at; a pk with no stored record gives an object with the pk alone. */
    public static DynamicObject reference(String entity, Object pk, int depth) {
        if (isEmptyPk(pk)) {
            return null;
        }
        DynamicObject row = stored(entity, pk);
        if (row != null && depth > 0) {
            return resolve(row, depth);
        }
        DynamicObject ref = newObject(entity);
        ref.set("id", pk);
        return ref;
    }

    public static DynamicObject reference(String entity, Object pk) {
        return reference(entity, pk, DEPTH);
    }
}
