// Stand-in for the host platform, written for this project.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * A left join being built: on() adds key pairs (all must match), select() picks the columns,
 * finish() gives the joined dataset. Every left row is kept, once per matching right row, and
 * with null right columns when none matches. Keys compare normalised (numbers by value); a null
 * key matches nothing.
 */
public class JoinDataSet {
    private final MemDataSet left;
    private final MemDataSet right;
    private final List<String[]> keys = new ArrayList<>();
    private List<String> leftFields;
    private List<String> rightFields;

    JoinDataSet(MemDataSet left, MemDataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        keys.add(new String[]{leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = Arrays.asList(leftFields);
        this.rightFields = Arrays.asList(rightFields);
        return this;
    }

    public DataSet finish() {
        List<String> lf = leftFields != null ? leftFields : left.fields();
        List<String> rf = rightFields != null ? rightFields : new ArrayList<>(right.fields());
        if (rightFields == null) {
            rf.removeAll(lf);
        }
        Map<List<Object>, List<Map<String, Object>>> index = new LinkedHashMap<>();
        for (Map<String, Object> r : right.rows()) {
            List<Object> key = key(r, 1);
            if (key != null) {
                index.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
            }
        }
        List<String> fields = new ArrayList<>(lf);
        rf.stream().filter(f -> !fields.contains(f)).forEach(fields::add);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> l : left.rows()) {
            List<Object> key = key(l, 0);
            List<Map<String, Object>> matches = key == null ? null : index.get(key);
            for (Map<String, Object> r : matches == null ? List.of(new LinkedHashMap<String, Object>()) : matches) {
                Map<String, Object> row = new LinkedHashMap<>();
                lf.forEach(f -> row.put(f, l.get(f)));
                rf.stream().filter(f -> !row.containsKey(f)).forEach(f -> row.put(f, r.get(f)));
                rows.add(row);
            }
        }
        return new MemDataSet(fields, rows);
    }

    /** The normalised key values of a row on the given side; null when any is null. */
    private List<Object> key(Map<String, Object> row, int side) {
        List<Object> key = new ArrayList<>();
        for (String[] pair : keys) {
            Object v = QFilter.normalize(row.get(pair[side]));
            if (v == null) {
                return null;
            }
            key.add(v);
        }
        return key;
    }
}
