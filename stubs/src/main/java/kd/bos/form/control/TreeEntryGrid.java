// Stand-in for the host platform, written for this project.
package kd.bos.form.control;

/**
 * The grid of a tree entry, which can be collapsed or expanded.
 */
public class TreeEntryGrid extends EntryGrid {
    private boolean collapse;

    public boolean isCollapse() {
        return collapse;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }
}
