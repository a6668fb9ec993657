// Stand-in for the host platform, written for this project.
package kd.bos.algo;

import java.util.List;

/**
 * The column names of a dataset, in order.
 */
public class RowMeta {
    private final List<String> fieldNames;

    public RowMeta(List<String> fieldNames) {
        this.fieldNames = List.copyOf(fieldNames);
    }

    public String[] getFieldNames() {
        return fieldNames.toArray(new String[0]);
    }
}
