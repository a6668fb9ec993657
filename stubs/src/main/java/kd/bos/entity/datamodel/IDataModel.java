// Stand-in for the host platform, written for this project.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

/**
 * The data model of a form: its data object, the rows of its entries and the current row of each.
 */
public interface IDataModel {
    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entry);

    DynamicObject getEntryRowEntity(String entry, int row);

    int getEntryCurrentRowIndex(String entry);

    int getEntryRowCount(String entry);

    int createNewEntryRow(String entry);

    int[] appendEntryRow(String entry, int row, int count);

    void deleteEntryData(String entry);

    void setDataChanged(boolean changed);

    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();
}
