// Stand-in for the host platform, written for this project.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * Opens the list of an entity (an F7 or a lookup list), with its filters.
 */
public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private boolean multiSelect = true;

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }
}
