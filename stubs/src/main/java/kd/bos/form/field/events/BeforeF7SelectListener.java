// Stand-in for the host platform, written for this project.
package kd.bos.form.field.events;

/**
 * Hears a basedata field's F7 list about to open.
 */
public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent e);
}
