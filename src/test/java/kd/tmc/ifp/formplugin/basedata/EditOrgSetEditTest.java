/*
 * Tests the ifp_editorgset form. Choosing an org view fills treeentry from that view's
 * bos_org_structure records. Toolbar items add, insert and rebuild rows. Deletes and enable or
 * disable postbacks are checked against downstream plan and summary bills. The tests also cover
 * the F7 filters, expand and collapse, and the locks applied when bills exist. setUp builds view V
 * with root A, children B and C under A, and D under B; only A carries exchange table T1. fill,
 * saved and tpl build on each other: fill sets the gather flag and the view, saved saves the set,
 * and tpl adds an enabled template on that set for bills to reference.
 */
package kd.tmc.ifp.formplugin.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tmc.ifp.formplugin.Fixture;

/** The planning org tree (ifp_editorgset) built from an org view and guarded by downstream bills. */
class EditOrgSetEditTest {
    /**
     * Key of the toolbar whose items the tests click.
     */
    private static final String BAR = "advcontoolbarap";
    /**
     * Rebuilt before every test: the exchange table, four orgs and the view schema.
     */
    private DynamicObject table, a, b, c, d, view;

    @BeforeEach
    void setUp() {
        Fixture.reset();
        table = Fixture.save("bos_exratetable", "number", "T1");
        a = org("A", table);
        b = org("B", null);
        c = org("C", null);
        d = org("D", null);
        view = Fixture.save("bos_org_viewschema", "number", "V");
        // Each pair is {org, parent}, and A's null parent makes it the root.
        Object[][] tree = {{a, null}, {b, a}, {c, a}, {d, b}};
        for (Object[] n : tree) {
            Fixture.save("bos_org_structure", "view", view, "org", n[0], "parent", n[1]);
        }
    }

    /**
     * Saves an org with the given number and exratetable; null leaves the org without a table.
     */
    private static DynamicObject org(String number, DynamicObject table) {
        return Fixture.save("bos_org", "number", number, "exratetable", table);
    }

    /**
     * Sets plangather first and orgview second; changing orgview is what fills treeentry.
     */
    private FormView fill(boolean gather) {
        FormView v = FormView.open("ifp_editorgset");
        v.userSetValue("plangather", gather);
        v.userSetValue("orgview", view);
        return v;
    }

    private static DynamicObjectCollection rows(FormView v) {
        return v.getModel().getEntryEntity("treeentry");
    }

    /**
     * Concatenates the org numbers in row order, for example "ABDC" after a fill.
     */
    private static String orgs(FormView v) {
        return rows(v).stream().map(r -> r.getString("eorg.number")).collect(Collectors.joining());
    }

    /**
     * Returns the newest notification, or null when there is none.
     */
    private static String last(FormView v) {
        List<String> n = v.getNotifications();
        return n.isEmpty() ? null : n.get(n.size() - 1);
    }

    /**
     * Saving gives the set an id that templates can reference.
     */
    private FormView saved() {
        FormView v = fill(true);
        v.userOperate("save");
        return v;
    }

    /**
     * enable "1" marks the template enabled; bills that use this template count as downstream of
     * the set.
     */
    private DynamicObject tpl(FormView v) {
        return Fixture.save("ifp_planedittpl", "editorgset", v.getModel().getValue("id"), "enable", "1");
    }

    /** Choosing the org view fills the tree in order with gather flags and sets A's exchange table. */
    @Test
    void orgViewFillsTree() {
        FormView v = fill(true);
        DynamicObjectCollection r = rows(v);
        // Rows follow the tree depth first: A, B, D, C. A and B have children, so they are group
        // and gather rows with egathercontrol "sumonly". pid is 0 for A, A's row id for B and C,
        // and B's row id for D.
        assertEquals("ABDC", orgs(v));
        long[] parents = {0, r.get(0).getLong("id"), r.get(1).getLong("id"), r.get(0).getLong("id")};
        for (int i = 0; i < 4; i++) {
            boolean group = i < 2;
            assertEquals(parents[i], r.get(i).getLong("pid"));
            assertEquals(group, r.get(i).getBoolean("eisgroup"));
            assertEquals(group, r.get(i).getBoolean("eisgather"));
            assertEquals(group ? "sumonly" : "", r.get(i).getString("egathercontrol"));
        }
        // The header exchange table comes from A, the root org.
        assertEquals(table.getPkValue(), ((DynamicObject) v.getModel().getValue("exratetable")).getPkValue());
        // With gather off, no row is a gather row and egathercontrol is empty.
        v = fill(false);
        for (DynamicObject row : rows(v)) {
            assertFalse(row.getBoolean("eisgather"));
            assertEquals("", row.getString("egathercontrol"));
        }
        // Clearing and choosing the view again still gives four rows, so the tree is rebuilt and
        // not appended to.
        v.userSetValue("orgview", null);
        v.userSetValue("orgview", view);
        assertEquals("ABDC", orgs(v));
    }

    /** resetorg rebuilds the rows from the view. */
    @Test
    void resetRebuildsRows() {
        FormView v = fill(true);
        // The user deletes C's row and sets C on D's row; resetorg then restores the view's four
        // rows.
        v.userDeleteRows("treeentry", 3);
        v.userSetValue("eorg", c, 2);
        v.userClickItem(BAR, "advresetorg");
        assertEquals("ABDC", orgs(v));
    }

    /** addrow adds a root, refuses a second root, then appends after the current row. */
    @Test
    void addRow() {
        FormView v = FormView.open("ifp_editorgset");
        // On an empty form the first addrow adds a root with pid 0. A second addrow is refused
        // with a notice, and the row count stays 1.
        v.userClickItem(BAR, "addrow");
        assertEquals(1, rows(v).size());
        assertEquals(0L, rows(v).get(0).getLong("pid"));
        v.userClickItem(BAR, "addrow");
        assertEquals("已有根节点，请使用“插入行”功能。", last(v));
        assertEquals(1, rows(v).size());
        v = fill(true);
        // With focus on D's row, addrow adds a row after it with D's parent as its pid.
        v.focusRow("treeentry", 2);
        v.userClickItem(BAR, "addrow");
        assertEquals(5, rows(v).size());
        assertEquals(rows(v).get(2).getLong("pid"), rows(v).get(3).getLong("pid"));
    }

    /** insertentry needs one selected row and marks that row as a group. */
    @Test
    void insertEntry() {
        FormView v = fill(true);
        // With no selected row, insert gives a notice.
        v.userClickItem(BAR, "advinsertentry");
        assertEquals("请选择要执行的数据。", last(v));
        // With two rows selected, a second notice appears and no row is added.
        v.selectRows("treeentry", 2, 3);
        v.userClickItem(BAR, "advinsertentry");
        assertEquals(2, v.getNotifications().size());
        assertEquals(4, rows(v).size());
        // With C's row selected, a child is added below it with C's id as pid, and C becomes a
        // group and gather row.
        v.selectRows("treeentry", 3);
        v.userClickItem(BAR, "advinsertentry");
        DynamicObjectCollection r = rows(v);
        assertEquals(5, r.size());
        assertEquals(r.get(3).getLong("id"), r.get(4).getLong("pid"));
        assertTrue(r.get(3).getBoolean("eisgroup"));
        assertTrue(r.get(3).getBoolean("eisgather"));
    }

    /** Deletes must share a parent and have no downstream bills; a parent left bare loses its flags. */
    @Test
    void deleteRows() {
        FormView v = saved();
        DynamicObject t = tpl(v);
        // P1 is a plan edit bill for C, and S1 is a summary bill for B; both use the set's
        // template.
        Fixture.save("ifp_planedit", "billno", "P1", "company", c, "plantpl", t);
        Fixture.save("ifp_plansum", "billno", "S1", "company", b, "plantpl", t);
        // D is under B and C is under A, so deleting both at once is refused.
        assertFalse(v.userDeleteRows("treeentry", 2, 3));
        assertEquals("同级记录才允许批量删除。", last(v));
        assertFalse(v.userDeleteRows("treeentry", 3));
        assertEquals("删除失败，该组织已存在下游计划编制单。", last(v));
        // D has no bill, so its delete succeeds. B is left with no children and loses eisgroup and
        // eisgather.
        assertTrue(v.userDeleteRows("treeentry", 2));
        assertFalse(rows(v).get(1).getBoolean("eisgroup"));
        assertFalse(rows(v).get(1).getBoolean("eisgather"));
        // B is blocked by its summary bill, and the notice names that kind of bill.
        assertFalse(v.userDeleteRows("treeentry", 1));
        assertEquals("删除失败，该组织已存在下游汇总编报处理单。", last(v));
    }

    /** Enabling a duplicate org, disabling a group with enabled children or an org with open bills is refused. */
    @Test
    void postBackChecks() {
        FormView v = saved();
        for (int i = 0; i < 4; i++) {
            assertTrue(v.userPostBack("eisenable", true, i));
        }
        // A is already enabled on row 0. Setting A on row 3 is refused, row 3 goes back to C, and
        // eorg#3 is marked as updated.
        assertFalse(v.userPostBack("eorg", a, 3));
        assertEquals("启用失败，分录行已存在该组织。", last(v));
        assertEquals("C", rows(v).get(3).getString("eorg.number"));
        assertTrue(v.getUpdated().contains("eorg#3"));
        // B cannot be disabled while its child D is still enabled.
        assertFalse(v.userPostBack("eisenable", false, 1));
        assertEquals("禁用失败，请先禁用下级组织。", last(v));
        DynamicObject t = tpl(v);
        // D has plan bills in statuses A, B and C, and the notice lists only P1 and P2, so status
        // C does not count as in progress.
        for (String[] bill : new String[][]{{"P1", "A"}, {"P2", "B"}, {"P3", "C"}}) {
            Fixture.save("ifp_planedit", "billno", bill[0], "billstatus", bill[1], "company", d, "plantpl", t);
        }
        assertFalse(v.userPostBack("eisenable", false, 2));
        assertEquals("禁用失败，该组织存在在途的计划编制单：P1,P2。", last(v));
        assertTrue(rows(v).get(2).getBoolean("eisenable"));
        // An in-progress summary bill on C blocks disabling C.
        Fixture.save("ifp_plansum", "billno", "S1", "billstatus", "A", "company", c, "plantpl", t);
        assertFalse(v.userPostBack("eisenable", false, 3));
        assertEquals("禁用失败，该组织存在在途的汇总编报处理单：S1。", last(v));
    }

    /** The eorg F7 hides orgs enabled elsewhere; the orgview F7 shows the user's views. */
    @Test
    void f7Filters() {
        FormView v = fill(true);
        // A and C are enabled. Row 3's F7 offers B, C and D, so it hides orgs enabled on other
        // rows but keeps the row's own org.
        v.userPostBack("eisenable", true, 0);
        v.userPostBack("eisenable", true, 3);
        ListShowParameter list = v.userOpenF7("eorg", 3);
        assertEquals("BCD", shown(list, "bos_org"));
        assertTrue(list.isMultiSelect());
        FormView one = FormView.open("ifp_editorgset");
        one.userClickItem(BAR, "addrow");
        // On a fresh form holding only the added root row, the eorg F7 is single-select.
        assertFalse(one.userOpenF7("eorg", 0).isMultiSelect());
        DynamicObject e = org("E", null);
        DynamicObject w = Fixture.save("bos_org_viewschema", "number", "W");
        Fixture.save("bos_org_structure", "view", w, "org", e);
        // Only E, which belongs to view W alone, is granted, so the orgview F7 offers W and not V.
        PermissionServiceHelper.setGrantedOrgs(List.of(e.getLong("id")));
        assertEquals("W", shown(v.userOpenF7("orgview", 0), "bos_org_viewschema"));
    }

    /**
     * Applies the F7's list filters to stored records and returns the matching numbers, sorted and
     * concatenated.
     */
    private static String shown(ListShowParameter list, String entity) {
        return DataStore.find(entity, list.getListFilterParameter().getQFilters().toArray(new QFilter[0]))
                .stream().map(r -> r.getString("number")).sorted().collect(Collectors.joining());
    }

    /** Expand and collapse swap the visible pair and the grid's state. */
    @Test
    void expandCollapse() {
        FormView v = fill(true);
        TreeEntryGrid grid = v.getControl("treeentry");
        // Before any click, closeall is hidden.
        assertFalse(v.isVisible("closeall"));
        // Collapsing shows the expand pair and hides the close pair; expanding reverses both.
        v.userClick("closelabel");
        assertTrue(grid.isCollapse());
        assertTrue(v.isVisible("expandall") && v.isVisible("expandlabel"));
        assertFalse(v.isVisible("closeall") || v.isVisible("closelabel"));
        v.userClick("expandall");
        assertFalse(grid.isCollapse());
        assertTrue(v.isVisible("closeall") && v.isVisible("closelabel"));
        assertFalse(v.isVisible("expandall") || v.isVisible("expandlabel"));
    }

    /** With bills, insert and reset are hidden and eorg locked on gather and billed rows; a referenced set locks its header. */
    @Test
    void bindLocks() {
        Object id = saved().getModel().getValue("id");
        DynamicObject t = Fixture.save("ifp_planedittpl", "editorgset", id, "enable", "1");
        Fixture.save("ifp_planedit", "billno", "P1", "company", c, "plantpl", t);
        FormView v = FormView.openBill("ifp_editorgset", id);
        assertFalse(v.isVisible("advinsertentry") || v.isVisible("advresetorg"));
        // eorg stays editable only on D's row. A and B are gather rows, and C has bill P1.
        boolean[] open = {false, false, true, false};
        for (int i = 0; i < 4; i++) {
            assertEquals(open[i], v.isEnabled("eorg", i));
        }
        assertFalse(v.isEnabled("orgview") || v.isEnabled("exratetable") || v.isEnabled("plangather"));
    }
}
