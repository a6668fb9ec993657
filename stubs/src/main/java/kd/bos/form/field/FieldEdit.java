// Stand-in for the host platform, written for this project.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

/**
 * The edit control of a field, with its caption and required flag.
 */
public class FieldEdit extends Control {
    private LocaleString caption;
    private boolean mustInput;

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
