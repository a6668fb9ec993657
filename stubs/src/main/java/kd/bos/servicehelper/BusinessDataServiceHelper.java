// Stand-in for the host platform, written for this project.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

/**
 * Loads stored records with their references.
 */
public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entity) {
        return DataStore.load(entity, pk);
    }
}
