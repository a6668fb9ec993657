// Stand-in for the host platform, written for this project.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.api.HasPermOrgResult;

/**
 * Permissions: every org is granted unless a grant list is set.
 */
public class PermissionServiceHelper {
    private static List<Long> grantedOrgs;

    /** Sets the orgs the user is granted; null grants all. */
    public static void setGrantedOrgs(List<Long> orgs) {
        grantedOrgs = orgs;
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgFuncId, String appId, String entity, String permItem) {
        return new HasPermOrgResult(grantedOrgs == null, grantedOrgs == null ? new ArrayList<>() : new ArrayList<>(grantedOrgs));
    }
}
