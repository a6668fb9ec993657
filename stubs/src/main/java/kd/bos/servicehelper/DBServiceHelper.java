// Stand-in for the host platform, written for this project.
package kd.bos.servicehelper;

import kd.bos.orm.DataStore;

/**
 * Database services: new ids.
 */
public class DBServiceHelper {
    public static long[] genLongIds(String entity, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = DataStore.newId();
        }
        return ids;
    }
}
