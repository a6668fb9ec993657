// Stand-in for the host platform, written for this project.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One row of a dataset: values by column name. Getters convert and give null for a null value.
 */
public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    /** The value of the column, a reference as its pk. */
    public Object get(String field) {
        Object v = values.get(field);
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    /** Numbers and numeric text as a Long; null or blank as null. */
    public Long getLong(String field) {
        BigDecimal v = getBigDecimal(field);
        return v == null ? null : v.longValue();
    }

    /** Booleans, "1"/"true" and non-zero numbers as true; null as null. */
    public Boolean getBoolean(String field) {
        Object v = get(field);
        return v == null ? null : DynamicObject.toBoolean(v);
    }

    public String getString(String field) {
        Object v = get(field);
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return v == null ? null : String.valueOf(v);
    }

    /** Numbers, booleans and numeric text as a BigDecimal; null or blank as null. */
    public BigDecimal getBigDecimal(String field) {
        Object v = get(field);
        return v == null || v.toString().isBlank() ? null : DynamicObject.toBigDecimal(v);
    }
}
