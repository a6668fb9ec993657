// Stand-in for the host platform, written for this project.
package kd.bos.entity.datamodel.events;

/**
 * A row was added to an entry.
 */
public class AfterAddRowEventArgs {
    private final String entry;
    private final int insertRow;

    public AfterAddRowEventArgs(String entry, int insertRow) {
        this.entry = entry;
        this.insertRow = insertRow;
    }

    public String getEntry() {
        return entry;
    }

    public int getInsertRow() {
        return insertRow;
    }
}
