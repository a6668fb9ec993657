// Stand-in for the host platform, written for this project.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.DataStore;

/**
 * Whether base data is referenced by any stored record.
 */
public class BaseDataRefrenceHelper {
    public static boolean isRefrenced(String entity, Object pk) {
        return pk != null && DataStore.isReferenced(entity, pk);
    }
}
