// Stand-in for the host platform, written for this project.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

/**
 * A text field's edit; its button clicks reach the button listeners.
 */
public class TextEdit extends FieldEdit {
    private final List<ClickListener> buttonClickListeners = new ArrayList<>();

    public void addButtonClickListener(ClickListener listener) {
        buttonClickListeners.add(listener);
    }

    public List<ClickListener> getButtonClickListeners() {
        return buttonClickListeners;
    }
}
