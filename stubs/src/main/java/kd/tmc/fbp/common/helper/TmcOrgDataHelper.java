// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.MemDataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Orgs: the structure of an org view, and the orgs a user is granted.
 */
public class TmcOrgDataHelper {
    /** The org views that hold an org the user is granted. */
    public static QFilter getBankOrgViewQFilter(long userId, String appId, String formId, String permItem) {
        List<Long> orgIds = getNewAuthorizedBankOrgId(userId, appId, formId, permItem);
        QFilter structure = orgIds == null ? null : new QFilter("org", "in", orgIds);
        List<Object> viewIds = DataStore.find("bos_org_structure", structure == null ? null : structure.toArray())
                .stream().map(r -> r.get("view")).distinct().collect(Collectors.toList());
        return new QFilter("id", "in", viewIds);
    }

    /** The org view's structure in tree order: rowid, pid (0 for a root), orgid, isgroupnode. */
    public static DataSet getOrgDateSet(long orgViewId) {
        List<DynamicObject> structure = DataStore.find("bos_org_structure", new QFilter("view", "=", orgViewId).toArray());
        Map<Long, DynamicObject> byOrg = new HashMap<>();
        structure.forEach(r -> byOrg.put(r.getLong("org"), r));
        List<Map<String, Object>> rows = new ArrayList<>();
        structure.stream().filter(r -> !byOrg.containsKey(r.getLong("parent"))).forEach(r -> addRows(r, 0L, structure, rows));
        return new MemDataSet(Arrays.asList("rowid", "pid", "orgid", "isgroupnode"), rows);
    }

    private static void addRows(DynamicObject node, long pid, List<DynamicObject> structure, List<Map<String, Object>> rows) {
        List<DynamicObject> children = structure.stream().filter(r -> r.getLong("parent") == node.getLong("org")).collect(Collectors.toList());
        Map<String, Object> row = new HashMap<>();
        row.put("rowid", node.getLong("id"));
        row.put("pid", pid);
        row.put("orgid", node.getLong("org"));
        row.put("isgroupnode", !children.isEmpty());
        rows.add(row);
        children.forEach(c -> addRows(c, node.getLong("id"), structure, rows));
    }

    /** The user's granted orgs as a filter on the entity's main org (company). */
    public static QFilter getAuthMainOrgFilter(String appId, String entity) {
        List<Long> orgIds = getNewAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, entity, null);
        return orgIds == null ? QFilter.of("1=1") : new QFilter("company", "in", orgIds);
    }

    /** The orgs the user is granted; null when all are. */
    public static List<Long> getNewAuthorizedBankOrgId(long userId, String appId, String entity, String permItem) {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, "08", appId, entity, permItem);
        return result.hasAllOrgPerm() ? null : result.getHasPermOrgs();
    }
}
