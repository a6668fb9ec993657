// Stand-in for the host platform, written for this project.
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

/**
 * A list's filter panel is being set up.
 */
public class FilterContainerInitArgs {
    private final FilterContainerInitEvent event;

    public FilterContainerInitArgs(List<FilterColumn> commonFilterColumns) {
        this.event = new FilterContainerInitEvent(commonFilterColumns);
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return event.getCommonFilterColumns();
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return event;
    }
}
