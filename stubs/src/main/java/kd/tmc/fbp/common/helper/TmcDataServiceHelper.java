// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Loads stored records with their references; the selected fields are not narrowed.
 */
public class TmcDataServiceHelper {
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return DataStore.load(entity, filters).toArray(new DynamicObject[0]);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !DataStore.find(entity, filters).isEmpty();
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        return loadSingleFromCache(entity, filters);
    }

    public static DynamicObject loadSingle(Object pk, String entity, String fields) {
        return DataStore.load(entity, pk);
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.load(entity, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return DataStore.newObject(entity);
    }
}
