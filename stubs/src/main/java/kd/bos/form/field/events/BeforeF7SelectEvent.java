// Stand-in for the host platform, written for this project.
package kd.bos.form.field.events;

import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormShowParameter;

/**
 * A basedata field's F7 list is about to open with the given parameter; a listener may cancel.
 */
public class BeforeF7SelectEvent {
    private final FieldProp property;
    private final FormShowParameter formShowParameter;
    private final int row;
    private boolean cancel;

    public BeforeF7SelectEvent(FieldProp property, FormShowParameter formShowParameter, int row) {
        this.property = property;
        this.formShowParameter = formShowParameter;
        this.row = row;
    }

    public FieldProp getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public int getRow() {
        return row;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
