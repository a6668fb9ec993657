/*
 * Checks the helper's rules end to end. The template cases open the plan template form, set its
 * fields as a user would, and read back the period dates and the visible column headers. The
 * filter, tree and sum plan cases call the helper directly on records built by Fixture. Each case
 * starts from an emptied store.
 */
package kd.tmc.ifp.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.tmc.ifp.formplugin.Fixture;

/** PlanEditCommonHelper's rules, through the plan template form where it uses them. */
class PlanEditCommonHelperTest {
    @BeforeEach
    void setUp() {
        Fixture.reset();
    }

    /** A new template's period and amount columns follow cycle, roll number and days ahead; no range keeps the dates. */
    @Test
    void templatePeriodFollowsCycleRollAndDays() {
        // Monthly, 15 days: 1 February opens on 17 January, before the 20th, so the first period
        // is 1 March, which opens on 14 February.
        FormView view = tpl("2026-01-20", "month", 1, 15);
        assertEquals("2026-03-01..2026-03-31 [2026年3月]", shown(view));
        // Quarterly, 5 days: 1 January opens on 27 December, so the first period is 1 April; two
        // rolls give two quarters up to 30 September.
        assertEquals("2026-04-01..2026-09-30 [2026年第2季度, 2026年第3季度]", shown(tpl("2026-01-20", "season", 2, 5)));
        // Yearly with no days ahead: the year starting 1 January lies before a June effect date,
        // so the next year is taken.
        assertEquals("2026-01-01..2026-12-31 [2026年]", shown(tpl("2025-06-01", "year", 1, 0)));
        // Twenty rolls are cut to 13 months, so the headers run from February to February of the
        // next year.
        String capped = shown(tpl("2026-01-20", "month", 20, 5));
        assertTrue(capped.startsWith("2026-02-01..2027-02-28 [2026年2月, 2026年3月") && capped.endsWith("2027年1月, 2027年2月]"));
        // An unknown cycle leaves the earlier period and headers in place.
        view.userSetValue("plancycle", "week");
        assertEquals("2026-03-01..2026-03-31 [2026年3月]", shown(view));
        // A fresh form with a cycle but no effect date gets no start date.
        view = FormView.open("ifp_planedittpl");
        view.userSetValue("plancycle", "month");
        assertNull(view.getModel().getValue("startdate"));
    }

    private static FormView tpl(String effect, String cycle, int rollnum, int days) {
        FormView view = FormView.open("ifp_planedittpl");
        view.userSetValue("difdays", days);
        view.userSetValue("effectdate", effect);
        view.userSetValue("plancycle", cycle);
        // Rolling is switched on only when more than one period is asked for.
        view.userSetValue("isroll", rollnum > 1);
        view.userSetValue("rollnum", rollnum);
        return view;
    }

    private static String shown(FormView view) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        EntryGrid grid = view.getControl("entryentity");
        List<String> headers = new ArrayList<>();
        // Scans all 13 groups, the helper's cap, and keeps only the visible ones, so hidden
        // leftovers never show.
        for (int i = 1; i <= 13; i++) {
            if (view.isVisible("group_" + i)) {
                headers.add(String.valueOf(grid.getColumnProperty("group_" + i, "header")));
            }
        }
        return f.format(view.getModel().getValue("startdate")) + ".." + f.format(view.getModel().getValue("enddate")) + " " + headers;
    }

    /** One date filters that whole day, two from the first day's start to the second's end, nothing usable none. */
    @Test
    void dateFilterCoversWholeDays() {
        QFilter one = PlanEditCommonHelper.getDateQfilter("createtime", List.of("2026-03-05"));
        assertTrue(one.test(at("2026-03-05 00:00")) && one.test(at("2026-03-05 23:59")));
        assertFalse(one.test(at("2026-03-04 23:59")) || one.test(at("2026-03-06 00:00")));
        QFilter two = PlanEditCommonHelper.getDateQfilter("createtime", List.of("2026-03-05", "2026-03-07"));
        assertTrue(two.test(at("2026-03-07 23:59")));
        assertFalse(two.test(at("2026-03-04 23:59")) || two.test(at("2026-03-08 00:00")));
        // Month 13 fails the strict parse, so there is no filter.
        assertNull(PlanEditCommonHelper.getDateQfilter("createtime", List.of("2026-13-05")));
        assertNull(PlanEditCommonHelper.getDateQfilter("createtime", List.of()));
    }

    private static DynamicObject at(String time) {
        try {
            // An unsaved record that carries only createtime is enough to evaluate the filter
            // against.
            return Fixture.create("ifp_planedit", "createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time));
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The org tree's root is the row whose pid matches no row, wherever it stands; nodes carry the org id. */
    @Test
    void orgTreeRootIsTheRowWithoutParent() {
        DynamicObject a = Fixture.save("bos_org", "name", "A");
        DynamicObject b = Fixture.save("bos_org", "name", "B");
        DynamicObject set = Fixture.create("ifp_editorgset");
        // The child row comes first and points at id 11; the root's pid 0 matches no row.
        Fixture.row(set, "treeentry", "id", 12L, "pid", 11L, "eorg", b);
        Fixture.row(set, "treeentry", "id", 11L, "pid", 0L, "eorg", a);
        TreeNode root = PlanEditCommonHelper.getOrgTree(set.getDynamicObjectCollection("treeentry"));
        assertEquals(a.getPkValue(), root.getData());
        // Child nodes are looked up by the row id as a string.
        assertEquals(b.getPkValue(), root.getTreeNode("12").getData());
    }

    /** The sum plan is the parent org's for the same template and period end, else none. */
    @Test
    void sumPlanIsTheParentOrgs() {
        DynamicObject a = Fixture.save("bos_org", "name", "A");
        DynamicObject b = Fixture.save("bos_org", "name", "B");
        DynamicObject t = Fixture.save("ifp_planedittpl", "name", "T");
        DynamicObject sum = Fixture.save("ifp_plansum", "company", a, "plantpl", t, "thisenddate", Fixture.date("2026-02-28"));
        // The plan is created but not saved: the helper reads the plan's own fields and only
        // queries for the sum plan.
        DynamicObject edit = Fixture.create("ifp_planedit", "company", b, "parentorg", a, "plantpl", t,
                "thisenddate", Fixture.date("2026-02-28"));
        assertEquals(sum.getPkValue(), PlanEditCommonHelper.getSumPlanByPlanEdit(edit).getLong("id"));
        edit.set("thisenddate", Fixture.date("2026-03-31"));
        assertNull(PlanEditCommonHelper.getSumPlanByPlanEdit(edit));
        edit.set("thisenddate", Fixture.date("2026-02-28"));
        // Swapping the orgs finds nothing, since the lookup goes by parentorg b, which owns no sum
        // plan, and not by company a.
        edit.set("parentorg", b);
        edit.set("company", a);
        assertNull(PlanEditCommonHelper.getSumPlanByPlanEdit(edit));
    }
}
