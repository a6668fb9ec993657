// Stand-in for the host platform, written for this project.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.entity.EntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;

/**
 * A data object: values by property of its type, with typed defaults. Getters convert, walk
 * dotted paths through references ("eorg.id") and read "x_id" as the pk of reference x. A query
 * row has no type and holds just the selected values.
 */
public class DynamicObject {
    private final EntityType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(EntityType type) {
        this.type = type;
    }

    public EntityType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        if (dot > 0) {
            Object head = get(path.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(path.substring(dot + 1)) : null;
        }
        FieldProp prop = type == null ? null : type.getProperties().get(path);
        if (prop == null) {
            if (path.endsWith("_id") && type != null && type.getProperties().containsKey(path.substring(0, path.length() - 3))) {
                Object ref = get(path.substring(0, path.length() - 3));
                return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
            }
            // In this stub, a property that the type does not define, and that no set call stored,
            // gives null. The platform's data object throws for a property its type lacks, which
            // is why callers there check getProperties() first.
            return null;
        }
        Object value = defaultValue(prop);
        if (value != null) {
            values.put(path, value);
        }
        return value;
    }

    private Object defaultValue(FieldProp prop) {
        switch (prop.getType()) {
            case "checkbox":
                return Boolean.FALSE;
            case "integer":
                return 0;
            case "long":
                return 0L;
            case "decimal":
                return BigDecimal.ZERO;
            case "text":
            case "combo":
            case "mulcombo":
                return "";
            case "entry":
            case "mulbasedata":
                return new DynamicObjectCollection(((EntryProp) prop).getItemType(), this);
            default:
                return null;
        }
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    /** Whether a value was set for the property (defaults not counted). */
    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public String getString(String path) {
        Object v = get(path);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v == null ? null : String.valueOf(v);
    }

    public long getLong(String path) {
        return toBigDecimal(get(path)).longValue();
    }

    public int getInt(String path) {
        return toBigDecimal(get(path)).intValue();
    }

    public BigDecimal getBigDecimal(String path) {
        return toBigDecimal(get(path));
    }

    public boolean getBoolean(String path) {
        return toBoolean(get(path));
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public LocaleString getLocaleString(String path) {
        Object v = get(path);
        return v == null || v instanceof LocaleString ? (LocaleString) v : new LocaleString(String.valueOf(v));
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }

    /** Numbers, numeric text, booleans and references (by pk) as a number; empty as zero. */
    public static BigDecimal toBigDecimal(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return v == null || v.toString().isBlank() ? BigDecimal.ZERO : new BigDecimal(v.toString().trim());
    }

    /** Booleans, "1"/"true" and non-zero numbers as true. */
    public static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    private boolean hasPk() {
        Object pk = values.get("id");
        return pk != null && !"0".equals(pk.toString()) && !pk.toString().isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DynamicObject) || type == null || !hasPk() || !((DynamicObject) o).hasPk()) {
            return false;
        }
        DynamicObject other = (DynamicObject) o;
        return other.type != null && type.getName().equals(other.type.getName())
                && values.get("id").toString().equals(other.values.get("id").toString());
    }

    @Override
    public int hashCode() {
        return type != null && hasPk() ? Objects.hash(type.getName(), values.get("id").toString()) : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return (type == null ? "row" : type.getName()) + values;
    }
}
