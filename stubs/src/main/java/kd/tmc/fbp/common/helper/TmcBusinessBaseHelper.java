// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

/**
 * Base data of orgs.
 */
public class TmcBusinessBaseHelper {
    /** The exchange-rate table of the org; null when it has none. */
    public static Long getExchageTableId(long orgId) {
        DynamicObject org = DataStore.stored("bos_org", orgId);
        return org == null || org.get("exratetable") == null ? null : org.getLong("exratetable");
    }
}
