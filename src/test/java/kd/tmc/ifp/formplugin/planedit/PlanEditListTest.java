/*
 * Drives the ifp_planedit list through ListView in two scenarios. The first covers the company
 * filter default, trackdown to ifp_plansum summaries, and the discard, undiscard and change
 * operations. The second covers the template → year → month tree: its nodes are limited to granted
 * orgs and enabled templates, and it rebuilds after each search. Each test assigns the shared
 * field list before calling node, names, id or search, so those helpers must only run after
 * openList.
 */
package kd.tmc.ifp.formplugin.planedit;

import static kd.tmc.ifp.formplugin.Fixture.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tmc.ifp.formplugin.Fixture;

/** PlanEditList and PlanEditTreeList on the ifp_planedit list. */
class PlanEditListTest {
    @BeforeEach
    void setUp() {
        Fixture.reset();
    }

    /** Company filter, trackdown and operations. */
    @Test
    void listOperations() {
        DynamicObject tpl = Fixture.save("ifp_planedittpl");
        Object[] orgs = {org(), org(), org()};
        Object[] sums = new Object[2];
        Object[] bills = new Object[4];
        for (int i = 0; i < 4; i++) {
            // The inline index table places bills 0 and 1 under orgs[0], bill 2 under orgs[1] and
            // bill 3 under orgs[2], all with the same template and end date.
            Object[] values = {"parentorg", orgs[new int[]{0, 0, 1, 2}[i]], "plantpl", tpl, "thisenddate", date("2026-03-31")};
            bills[i] = Fixture.save("ifp_planedit", values).getPkValue();
            // Summaries exist only for orgs[0] and orgs[1], with company equal to those bills'
            // parentorg, so bill 3 has nothing to track down to.
            if (i < 2) {
                sums[i] = Fixture.save("ifp_plansum", "company", orgs[i], "plantpl", tpl, "thisenddate", date("2026-03-31")).getPkValue();
            }
        }
        list = ListView.openList("ifp_planedit");
        assertNull(list.getFilterColumns().get(0).getDefaultValue());
        list.userSelectRows(bills[3]);
        list.userOperate("trackdown");
        // Bill 3's org has no summary, so trackdown reports the no-linked-data notification
        // instead of opening a form.
        assertEquals(List.of("没有关联数据。"), list.getNotifications());
        list.userSelectRows(bills[0], bills[1], bills[2]);
        list.userOperate("trackdown");
        // Bills 0 and 1 share orgs[0], so both lead to sums[0], and bill 2 leads to sums[1]. The
        // set comparison ignores the order of the opened forms.
        assertEquals(Set.of(Map.of("ifp_plansum", List.of(sums[0])), Map.of("ifp_plansum", List.of(sums[1]))),
                list.getShownForms().stream().map(f -> f.getCustomParam("billIds")).collect(Collectors.toSet()));
        // With no rows selected, each operation returns null, so none is run.
        list.userSelectRows();
        for (String op : new String[]{"discard", "undiscard", "change"}) {
            assertNull(list.userOperate(op), op);
        }
        list.userSelectRows(bills[0]);
        list.userOperate("discard");
        list.userOperate("change");
        // Discard is followed by a refresh; change adds no refresh of its own.
        assertEquals("discard,refresh,change", list.getOperations().stream().map(FormOperate::getOperateKey).collect(Collectors.joining(",")));
        // Indexes 0 and 1 hold the two trackdown forms, so index 2 is the adjustment form opened
        // by change.
        FormShowParameter adjust = list.getShownForms().get(2);
        assertEquals("ifp_planadjust=" + bills[0], adjust.getFormId() + "=" + adjust.getCustomParam("planeditid"));
    }

    /** The tree, its node filters and searches. */
    @Test
    void treeExpandsFiltersAndSearches() {
        Object tpl = Fixture.save("ifp_planedittpl", "name", "甲", "enable", "1").getPkValue();
        Object off = Fixture.save("ifp_planedittpl", "name", "乙", "enable", "0").getPkValue();
        Object c1 = org();
        Object c2 = org();
        // Only c1 is granted, which keeps c2's bill out of the list and the tree until c2 is
        // searched for explicitly.
        PermissionServiceHelper.setGrantedOrgs(List.of((Long) c1));
        Object b1 = bill(tpl, c1, "2026", "M2", "A");
        bill(tpl, c1, "2026", "M3", "C");
        bill(tpl, c1, "2025", "M12", "C");
        bill(off, c1, "2026", "M1", "C");
        bill(tpl, c2, "2027", "M1", "C");
        list = ListView.openList("ifp_planedit");
        // Three rows remain: the bills with template 甲 and company c1. The bill on the disabled
        // template and the bill under c2 are excluded.
        assertEquals(3, list.getListRows().size());
        assertEquals("甲", names("root"));
        list.userExpandNode(id("root", "甲"));
        assertEquals("2025,2026", names(id("root", "甲")));
        String year = id(id("root", "甲"), "2026");
        list.userExpandNode(year);
        // The 2026 node holds periods M2 and M3 of the enabled template; the M1 bill belongs to
        // the disabled template.
        assertEquals("2月,3月", names(year));
        list.userClickNode(year);
        // Clicking a year node filters rows to that year, here the two 2026 bills.
        assertEquals(2, list.getListRows().size());
        list.userClickNode(id(year, "2月"));
        assertEquals(List.of(b1), list.getListRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        // Searching for status C drops b1 (status A). The search rebuilds the tree, so nodes are
        // expanded again before 2026 shows only 3月.
        search("billstatus", "C");
        list.userExpandNode(id("root", "甲"));
        list.userExpandNode(year);
        assertEquals("3月", names(year));
        // An empty value on plantpl.enable lifts the enabled-only rule, so the disabled template
        // appears. names sorts the text, giving "乙,甲".
        search("plantpl.enable", "");
        assertEquals("乙,甲", names("root"));
        // Each search replaces the previous one, so template 乙 is hidden again. A company search
        // reaches c2 even though only c1 is granted, and the tree then holds only year 2027.
        search("company.id", String.valueOf(c2));
        assertEquals("甲", names("root"));
        list.userExpandNode(id("root", "甲"));
        assertEquals("2027", names(id("root", "甲")));
        // With no granted orgs and an empty company search, the root has no children.
        PermissionServiceHelper.setGrantedOrgs(List.of());
        search("company.id", "");
        assertEquals("", names("root"));
    }

    /**
     * Shared by the helpers below; each test sets it from ListView.openList.
     */
    private ListView list;

    private static Object org() {
        return Fixture.save("bos_org").getPkValue();
    }

    private Object bill(Object tpl, Object org, String year, String period, String status) {
        return Fixture.save("ifp_planedit", "plantpl", tpl, "company", org, "thisperiodyear", date(year + "-01-01"),
                "thisperiod", period, "billstatus", status).getPkValue();
    }

    private TreeNode node(String id) {
        // Looks the id up from the tree root, so any node already built can be found, not only
        // direct children of the root.
        return list.getTreeView().getRootNode().getTreeNode(id);
    }

    private String names(String id) {
        // Child texts are sorted before joining, so assertions do not depend on node build order.
        return node(id).getChildren().stream().map(TreeNode::getText).sorted().collect(Collectors.joining(","));
    }

    private String id(String parent, String name) {
        // Returns the id of the first child with that text; get() throws if no child matches,
        // which fails the test.
        return node(parent).getChildren().stream().filter(n -> n.getText().equals(name)).findFirst().get().getId();
    }

    private void search(String field, String value) {
        // The search map holds one field and one value, each wrapped in a single-element list.
        list.userSearch(Map.of("FieldName", List.of(field), "Value", List.of(value)));
    }
}
