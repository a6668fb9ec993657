// Stand-in for the host platform, written for this project.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.DataStore;

/**
 * A filter on stored records: a condition on a property path, with filters joined to it by and/or
 * in order. Paths walk through references, mulbasedata rows and entry rows (any row may match).
 * Values compare normalised: a reference by its pk, numbers by value, booleans as 1/0, dates by
 * time. and/or change this filter and return it.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final String expression;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, null);
    }

    private QFilter(String property, String cp, Object value, String expression) {
        this.property = property;
        this.cp = cp == null ? null : cp.trim().toLowerCase();
        this.value = value;
        this.expression = expression;
    }

    /** A filter from an expression; the stand-in takes "1=1" as always true. */
    public static QFilter of(String expression) {
        return new QFilter(null, null, null, expression);
    }

    /** A condition whose value is SQL; carried to the list form, never evaluated in memory. */
    public static QFilter sqlExpress(String property, String cp, String sql) {
        return new QFilter(property, cp, sql, "sql");
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{Boolean.TRUE, filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(String property, String cp, Object value) {
        nests.add(new Object[]{Boolean.FALSE, new QFilter(property, cp, value)});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /** Whether the stored record passes this filter. */
    public boolean test(DynamicObject row) {
        boolean result = expression != null || matches(walk(row, property));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = (Boolean) nest[0] ? result && next : result || next;
        }
        return result;
    }

    private boolean matches(List<Object> candidates) {
        List<Object> values = new ArrayList<>();
        if (value instanceof Collection) {
            ((Collection<?>) value).forEach(values::add);
        } else if (value instanceof Object[]) {
            values.addAll(Arrays.asList((Object[]) value));
        } else {
            values.add(value);
        }
        for (Object candidate : candidates) {
            Object c = normalize(candidate);
            boolean in = values.stream().anyMatch(v -> compare(c, normalize(v)) == 0);
            int cmp = compare(c, normalize(value));
            boolean ok;
            switch (cp) {
                case "=":
                    ok = cmp == 0;
                    break;
                case "!=":
                case "<>":
                    ok = cmp != 0;
                    break;
                case ">":
                    ok = c != null && cmp > 0;
                    break;
                case ">=":
                    ok = c != null && cmp >= 0;
                    break;
                case "<":
                    ok = c != null && cmp < 0;
                    break;
                case "<=":
                    ok = c != null && cmp <= 0;
                    break;
                case "in":
                    ok = in;
                    break;
                case "not in":
                    ok = !in;
                    break;
                default:
                    throw new IllegalArgumentException("unsupported compare type " + cp);
            }
            if (ok) {
                return true;
            }
        }
        return false;
    }

    /** The values a path reaches in a stored record, one per row where it passes through rows. */
    public static List<Object> walk(DynamicObject row, String path) {
        List<Object> current = new ArrayList<>();
        current.add(row);
        String[] segments = path.split("\\.");
        for (int i = 0; i < segments.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object c : current) {
                if (!(c instanceof DynamicObject)) {
                    next.add(i == segments.length - 1 && "id".equals(segments[i]) ? c : null);
                    continue;
                }
                DynamicObject obj = (DynamicObject) c;
                FieldProp prop = obj.getDynamicObjectType() == null ? null : obj.getDynamicObjectType().getProperties().get(segments[i]);
                Object v = obj.get(segments[i]);
                if (prop != null && prop.isCollection()) {
                    next.addAll((Collection<?>) v);
                } else if (prop != null && prop.isRef() && i < segments.length - 1 && !(v instanceof DynamicObject)) {
                    DynamicObject ref = DataStore.stored(prop.getRefEntity(), v);
                    next.add(ref == null ? v : ref);
                } else {
                    next.add(v);
                }
            }
            current = next;
        }
        if (current.isEmpty()) {
            current.add(null);
        }
        return current;
    }

    /**
     * A value as filters and joins compare it: numbers, numeric text, booleans and dates as numbers
     * (without trailing zeros, so equal values are equal keys); references by pk; other text as is.
     */
    public static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Date) {
            return BigDecimal.valueOf(((Date) v).getTime());
        }
        if (v instanceof Number || v instanceof Boolean || v != null && v.toString().trim().matches("-?\\d+(\\.\\d+)?")) {
            BigDecimal n = DynamicObject.toBigDecimal(v);
            return n.signum() == 0 ? BigDecimal.ZERO : n.stripTrailingZeros();
        }
        return v == null ? null : v.toString();
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b);
        }
        return a.toString().compareTo(b.toString());
    }
}
