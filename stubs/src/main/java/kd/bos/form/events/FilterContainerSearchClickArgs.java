// Stand-in for the host platform, written for this project.
package kd.bos.form.events;

import java.util.List;
import java.util.Map;

/**
 * The user searched in a list's filter panel; the common filter holds "FieldName" and "Value".
 */
public class FilterContainerSearchClickArgs {
    private final Map<String, List<Object>> currentCommonFilter;

    public FilterContainerSearchClickArgs(Map<String, List<Object>> currentCommonFilter) {
        this.currentCommonFilter = currentCommonFilter;
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }
}
