// Stand-in for the host platform, written for this project.
package kd.bos.form.control.events;

/**
 * Hears clicks of toolbar items.
 */
public interface ItemClickListener {
    void beforeItemClick(BeforeItemClickEvent evt);

    void itemClick(ItemClickEvent evt);
}
