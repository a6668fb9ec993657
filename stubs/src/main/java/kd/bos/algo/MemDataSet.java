// Stand-in for the host platform, written for this project.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * A dataset held in memory: ordered column names and rows of values by name, read with a
 * cursor. Transformations never change the rows they read.
 */
public class MemDataSet implements DataSet {
    private static final Pattern CASE = Pattern.compile(
            "(?i)\\s*case\\s+when\\s+(\\w+)\\s+is\\s+not\\s+null\\s+then\\s+(\\w+)\\s+else\\s+(\\w+)\\s+end\\s*");
    private static final Pattern ALIAS = Pattern.compile("(?i)^(.*?)\\s+as\\s+(\\S+)$");

    private final List<String> fields;
    private final List<Map<String, Object>> rows;
    private int cursor;

    public MemDataSet(List<String> fields, List<Map<String, Object>> rows) {
        this.fields = new ArrayList<>(fields);
        this.rows = rows;
    }

    /**
     * Queries stored records. selectFields is a comma list of "path as alias", "path" or
     * "'literal' as alias". When a path starts with an entry of the record, there is one row per
     * entry row (none for a record without entry rows) and such paths are read from that row.
     */
    public static DataSet query(String entity, String selectFields, QFilter[] filters) {
        List<String> aliases = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        List<Object> literals = new ArrayList<>();
        for (String item : splitFields(selectFields)) {
            Matcher m = ALIAS.matcher(item);
            String expr = m.matches() ? m.group(1).trim() : item;
            aliases.add(m.matches() ? m.group(2) : item);
            boolean literal = expr.startsWith("'") && expr.endsWith("'") && expr.length() >= 2;
            paths.add(literal ? null : expr);
            literals.add(literal ? expr.substring(1, expr.length() - 1) : null);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject record : DataStore.find(entity, filters)) {
            String entryKey = entryKey(record, paths);
            List<DynamicObject> entryRows = new ArrayList<>();
            if (entryKey == null) {
                entryRows.add(null);
            } else {
                entryRows.addAll(record.getDynamicObjectCollection(entryKey));
            }
            for (DynamicObject entryRow : entryRows) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 0; i < aliases.size(); i++) {
                    String path = paths.get(i);
                    Object value;
                    if (path == null) {
                        value = literals.get(i);
                    } else if (entryRow != null && path.startsWith(entryKey + ".")) {
                        value = QFilter.walk(entryRow, path.substring(entryKey.length() + 1)).get(0);
                    } else if (entryRow != null && path.equals(entryKey)) {
                        value = entryRow.getPkValue();
                    } else {
                        value = QFilter.walk(record, path).get(0);
                    }
                    row.put(aliases.get(i), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
                rows.add(row);
            }
        }
        return new MemDataSet(aliases, rows);
    }

    /** The first entry of the record that a selected path starts with; null when none. */
    private static String entryKey(DynamicObject record, List<String> paths) {
        if (record.getDynamicObjectType() == null) {
            return null;
        }
        for (String path : paths) {
            if (path != null) {
                FieldProp prop = record.getDynamicObjectType().getProperties().get(path.split("\\.")[0]);
                if (prop != null && "entry".equals(prop.getType())) {
                    return prop.getName();
                }
            }
        }
        return null;
    }

    /** Splits on commas outside quotes, trimming each item and dropping empty ones. */
    private static List<String> splitFields(String selectFields) {
        List<String> items = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (char c : selectFields.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
            }
            if (c == ',' && !quoted) {
                items.add(current.toString().trim());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        items.add(current.toString().trim());
        items.removeIf(String::isEmpty);
        return items;
    }

    List<String> fields() {
        return fields;
    }

    List<Map<String, Object>> rows() {
        return rows;
    }

    @Override
    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public boolean hasNext() {
        return cursor < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException("no more rows");
        }
        return new Row(rows.get(cursor++));
    }

    @Override
    public DataSet copy() {
        return new MemDataSet(fields, rows);
    }

    @Override
    public int count(String field, boolean distinct) {
        Set<Object> seen = new HashSet<>();
        int count = 0;
        for (Map<String, Object> row : rows) {
            Object v = new Row(row).get(field);
            if (v != null && (!distinct || seen.add(QFilter.normalize(v)))) {
                count++;
            }
        }
        return count;
    }

    @Override
    public DataSet addField(String expr, String alias) {
        // This stub evaluates only one expression form, "case when a is not null then b else c
        // end". Any other expression, once surrounding quotes are stripped, is stored as constant
        // text in every row, so a bare column name becomes its own name, not the column's value.
        // The platform's addField instead evaluates the expression against each row.
        Matcher m = CASE.matcher(expr);
        String text = expr.trim();
        if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
            text = text.substring(1, text.length() - 1);
        }
        String literal = text;
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> copy = new LinkedHashMap<>(row);
            if (m.matches()) {
                copy.put(alias, row.get(m.group(1)) != null ? row.get(m.group(2)) : row.get(m.group(3)));
            } else {
                copy.put(alias, literal);
            }
            result.add(copy);
        }
        List<String> names = new ArrayList<>(fields);
        if (!names.contains(alias)) {
            names.add(alias);
        }
        return new MemDataSet(names, result);
    }

    @Override
    public DataSet union(DataSet other) {
        MemDataSet right = (MemDataSet) other;
        if (right.fields.size() != fields.size()) {
            throw new IllegalArgumentException("union of datasets with " + fields.size() + " and "
                    + right.fields.size() + " columns");
        }
        List<Map<String, Object>> result = new ArrayList<>(rows);
        for (Map<String, Object> r : right.rows) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < fields.size(); i++) {
                row.put(fields.get(i), r.get(right.fields.get(i)));
            }
            result.add(row);
        }
        return new MemDataSet(fields, result);
    }

    @Override
    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(this, (MemDataSet) right);
    }

    @Override
    public RowMeta getRowMeta() {
        return new RowMeta(fields);
    }
}
