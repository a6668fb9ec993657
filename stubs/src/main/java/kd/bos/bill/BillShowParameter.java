// Stand-in for the host platform, written for this project.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/**
 * Opens a bill form, new or a stored bill by its pk.
 */
public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
