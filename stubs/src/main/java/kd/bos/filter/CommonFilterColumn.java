// Stand-in for the host platform, written for this project.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * A common filter column, which may have several default values.
 */
public class CommonFilterColumn extends FilterColumn {
    private final List<Object> defaultValues = new ArrayList<>();

    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }
}
