// Stand-in for the host platform, written for this project.
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Hears clicks of a control; the event's source is the control.
 */
public interface ClickListener {
    void click(EventObject evt);
}
