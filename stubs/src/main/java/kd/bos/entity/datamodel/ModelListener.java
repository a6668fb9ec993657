// Stand-in for the host platform, written for this project.
package kd.bos.entity.datamodel;

import kd.bos.entity.property.FieldProp;

/**
 * What the model tells its view: value changes, new rows and rows about to be deleted.
 */
public interface ModelListener {
    void propertyChanged(FieldProp prop, int row, Object oldValue, Object newValue);

    void afterAddRow(String entry, int row);

    /** False when a plugin cancels the deletion. */
    boolean beforeDeleteRow(String entry, int[] rows);
}
