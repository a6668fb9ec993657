// Stand-in for the host platform, written for this project.
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

/**
 * The filter panel being set up.
 */
public class FilterContainerInitEvent {
    private final List<FilterColumn> commonFilterColumns;

    public FilterContainerInitEvent(List<FilterColumn> commonFilterColumns) {
        this.commonFilterColumns = commonFilterColumns;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }
}
