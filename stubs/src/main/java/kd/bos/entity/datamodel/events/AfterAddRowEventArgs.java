// Stand-in for the host platform, written for this project.
package kd.bos.entity.datamodel.events;

/**
 * A row was added to an entry.
 */
public class AfterAddRowEventArgs {
    private final int insertRow;

    public AfterAddRowEventArgs(int insertRow) {
        this.insertRow = insertRow;
    }

    public int getInsertRow() {
        return insertRow;
    }
}
