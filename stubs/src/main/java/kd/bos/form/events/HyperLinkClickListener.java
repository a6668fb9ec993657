// Stand-in for the host platform, written for this project.
package kd.bos.form.events;

/**
 * Hears hyperlink clicks of an entry grid.
 */
public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent event);
}
