/*
 * Drives the ifp_planedittpl template form. Period start and end dates and the visible period
 * column groups follow effect date, cycle, difference days and rolling. A chosen column set lays
 * out the dimension columns and clears the mappings. The mapping F7 requires and filters by that
 * column set. A template already used by a plan edit opens read-only. headers walks the 13 period
 * groups, checks that each group's visibility matches its amt and chgamt columns, and collects the
 * headers of the shown groups.
 */
package kd.tmc.ifp.formplugin.tpl;

import static kd.tmc.ifp.formplugin.Fixture.date;
import static kd.tmc.ifp.formplugin.Fixture.save;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.tmc.ifp.formplugin.Fixture;

/** PlanEditTplEdit with AbstractLoadColumnsEdit on ifp_planedittpl. */
class PlanEditTplEditTest {
    @BeforeEach
    void setUp() {
        Fixture.reset();
    }

    private static List<String> headers(FormView v) {
        List<String> headers = new ArrayList<>();
        EntryGrid grid = v.getControl("entryentity");
        // Groups are numbered 1 to 13 to match the amt_ and chgamt_ columns.
        for (int i = 1; i <= 13; i++) {
            boolean shown = v.isVisible("group_" + i);
            assertEquals(shown, v.isVisible("amt_" + i) && v.isVisible("chgamt_" + i));
            if (shown) {
                headers.add(String.valueOf(grid.getColumnProperty("group_" + i, "header")));
            }
        }
        return headers;
    }

    /** Period dates and column sets follow effect date, cycle, difference and rolling; a copy recomputes. */
    @Test
    void periodAndColumnSets() {
        FormView v = FormView.open("ifp_planedittpl");
        // An effect date of 2026-01-20 with a month cycle and 5 difference days gives February
        // 2026: one period from 2026-02-01 to 2026-02-28 with one header.
        v.userSetValue("effectdate", "2026-01-20");
        v.userSetValue("plancycle", "month");
        v.userSetValue("difdays", 5);
        assertEquals(date("2026-02-01"), v.getModel().getValue("startdate"));
        assertEquals(date("2026-02-28"), v.getModel().getValue("enddate"));
        assertEquals(List.of("2026年2月"), headers(v));
        v.userSetValue("isroll", true);
        // Rolling over 3 months extends the end to 2026-04-30 and shows three period groups.
        v.userSetValue("rollnum", 3);
        assertEquals(date("2026-04-30"), v.getModel().getValue("enddate"));
        assertEquals(List.of("2026年2月", "2026年3月", "2026年4月"), headers(v));
        Object pk = save("ifp_planedittpl", "effectdate", date("2026-01-20"), "plancycle", "month", "isroll", true,
                "rollnum", 3, "difdays", 5).getPkValue();
        // A copy recomputes the dates from the saved fields, giving the same start and rolled end.
        FormView copy = FormView.copyBill("ifp_planedittpl", pk);
        assertEquals(date("2026-02-01"), copy.getModel().getValue("startdate"));
        assertEquals(date("2026-04-30"), copy.getModel().getValue("enddate"));
    }

    /** A column set lays out the dim columns and clears the mappings; none hides them all. */
    @Test
    void dimensionColumns() {
        FormView v = FormView.open("ifp_planedittpl");
        // Before a column set is chosen, bizentity and every dim column are hidden.
        assertFalse(v.isVisible("bizentity") || v.isVisible("dim_1") || v.isVisible("dim_12"));
        DynamicObject set = Fixture.create("ifp_editcolumnset");
        Fixture.row(set, "dimentry", "editdim", "dim_1", "viewname", "项目", "mustinput", true);
        for (int i = 2; i <= 12; i++) {
            // dim_2 to dim_12 are flagged unvisible, so only dim_1 should appear.
            Fixture.row(set, "dimentry", "editdim", "dim_" + i, "viewname", "x", "unvisible", true);
        }
        DataStore.save(set);
        v.userSetValue("bizentitymap", List.of(save("ifp_bizentitymap").getPkValue()));
        assertEquals(1, v.getModel().getDataEntity().getDynamicObjectCollection("bizentitymap").size());
        v.userSetValue("editcolumn", set.getPkValue());
        FieldEdit dim1 = v.getControl("dim_1");
        assertEquals("项目", dim1.getCaption().toString());
        assertTrue(dim1.isMustInput() && v.isVisible("dim_1"));
        for (int i = 2; i <= 12; i++) {
            assertFalse(v.isVisible("dim_" + i));
        }
        assertTrue(v.getModel().getDataEntity().getDynamicObjectCollection("bizentitymap").isEmpty());
    }

    /** The mapping F7 needs a column set and lists only its mappings. */
    @Test
    void mappingF7() {
        FormView v = FormView.open("ifp_planedittpl");
        // Without a column set the F7 does not open and the user is told to choose the plan
        // dimension first.
        assertNull(v.userOpenF7("bizentitymap", 0));
        assertEquals(List.of("请先选择计划维度。"), v.getNotifications());
        Object set = save("ifp_editcolumnset").getPkValue();
        Object mine = save("ifp_bizentitymap", "columnset", set).getPkValue();
        // A mapping under a different column set must not pass the F7 filter.
        save("ifp_bizentitymap", "columnset", save("ifp_editcolumnset").getPkValue());
        v.userSetValue("editcolumn", set);
        ListShowParameter list = v.userOpenF7("bizentitymap", 0);
        // Applying the F7's own filters to the store shows which mappings it would list.
        List<DynamicObject> listed = DataStore.find("ifp_bizentitymap", list.getListFilterParameter().getQFilters().toArray(new QFilter[0]));
        assertEquals(1, listed.size());
        assertEquals(mine, listed.get(0).getPkValue());
    }

    /** A used template opens read-only; from a bill view it hides generation; operations refresh. */
    @Test
    void statusAndOperations() {
        Object pk = save("ifp_planedittpl", "effectdate", date("2026-01-20"), "plancycle", "month").getPkValue();
        // A plan edit that points at the template marks it as used, which makes it open in view
        // status.
        Object bill = save("ifp_planedit", "plantpl", pk).getPkValue();
        FormView v = FormView.openBill("ifp_planedittpl", pk);
        assertEquals(OperationStatus.VIEW, v.getFormShowParameter().getStatus());
        assertFalse(v.isVisible("bar_save"));
        assertTrue(v.isVisible("bar_genplanbill"));
        BillShowParameter p = new BillShowParameter();
        p.setFormId("ifp_planedittpl");
        p.setPkId(pk);
        // Opened with a plan edit view as parent, the template hides generation and disable.
        FormView child = FormView.open(p, FormView.openBill("ifp_planedit", bill), null);
        assertFalse(child.isVisible("bar_genplanbill") || child.isVisible("bar_disable"));
        // The generation result succeeds with a message, which the view then shows.
        v.operationResults.put("genplanbill", new OperationResult(true, "msg"));
        v.userOperate("genplanbill");
        // Index 1 is the refresh queued after genplanbill.
        assertEquals("refresh", v.getOperations().get(1).getOperateKey());
        assertEquals(List.of("msg"), v.getNotifications());
        v.userOperate("save");
        assertTrue(v.getUpdated().contains(""));
    }
}
