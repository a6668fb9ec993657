// Stand-in for the host platform, written for this project.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.control.Control;

/**
 * The grid of a list form: its focused row.
 */
public class BillList extends Control {
    private ListSelectedRow currentSelectedRowInfo;

    public Object getFocusRowPkId() {
        return currentSelectedRowInfo == null ? null : currentSelectedRowInfo.getPrimaryKeyValue();
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentSelectedRowInfo;
    }

    public void setCurrentSelectedRowInfo(ListSelectedRow row) {
        this.currentSelectedRowInfo = row;
    }
}
