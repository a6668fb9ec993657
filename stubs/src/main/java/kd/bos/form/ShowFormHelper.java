// Stand-in for the host platform, written for this project.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

/**
 * Builds show parameters.
 */
public class ShowFormHelper {
    /** A lookup list of the entity; the stand-in ignores the f7 style and lookup flag. */
    public static ListShowParameter createShowListForm(String formId, boolean multiSelect, int f7Style, boolean isLookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setMultiSelect(multiSelect);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
