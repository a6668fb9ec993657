/*
 * Tests plan adjustment on ifp_planadjust. The change operation on a plan edit bill opens an
 * adjustment prefilled with that bill's header and tagged rows. The planeditno picker offers the
 * same company's bills except the one in ingadjust, and picking a bill copies it again. Copied
 * rows cannot be deleted. The list's planeditno link opens the source bill in view mode. bill
 * saves the source bills, and shown flattens an adjustment to a string that is compared across
 * steps.
 */
package kd.tmc.ifp.formplugin.planadjust;

import static kd.tmc.ifp.formplugin.Fixture.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.tmc.ifp.formplugin.Fixture;

/** PlanAdjustEdit and PlanAdjustList on ifp_planadjust. */
class PlanAdjustEditTest {
    /**
     * Company shared by most bills in each test.
     */
    private DynamicObject org;

    @BeforeEach
    void setUp() {
        Fixture.reset();
        org = Fixture.save("bos_org");
    }

    /** Copies from a plan edit bill; tagged rows stay. */
    @Test
    void copiesPlanEditBill() {
        // P1, P2 and P3 differ only in adjuststatus; P4 has another company.
        Object p1 = bill("P1", "noadjust", org);
        Object p2 = bill("P2", "yetadjust", org);
        bill("P3", "ingadjust", org);
        bill("P4", "noadjust", Fixture.save("bos_org"));
        FormView edit = FormView.openBill("ifp_planedit", p1);
        // change on P1 opens the adjustment, which is the first shown view.
        edit.userOperate("change");
        FormView adjust = edit.getShownViews().get(0);
        String copied = shown(adjust);
        // The header holds billno, period, source id and company. Both rows are tagged; the first
        // has dim a, amount 5 and sub value sa, and the second has dim b, amount 0 and no sub
        // rows.
        assertEquals("P1|M2|" + p1 + "|" + org.getPkValue() + "|true|a|5|sa,true|b|0|", copied);
        adjust.userClick("planeditno");
        ListShowParameter list = (ListShowParameter) adjust.getShownForms().get(0);
        assertEquals("ifp_planedit", list.getFormId());
        List<Object> offered = DataStore.find("ifp_planedit", list.getListFilterParameter().getQFilters().toArray(new QFilter[0]))
                .stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
        // Only P1 and P2 are offered: P3 is in ingadjust and P4 has another company.
        assertEquals(List.of(p1, p2), offered);
        // Closing the picker with nothing selected keeps the current copy.
        adjust.closeShownForm(list, new ListSelectedRowCollection());
        assertEquals(copied, shown(adjust));
        ListSelectedRowCollection chosen = new ListSelectedRowCollection();
        chosen.add(new ListSelectedRow(p2, "P2"));
        adjust.closeShownForm(list, chosen);
        // Picking P2 changes only the header, because P2 has the same rows as P1.
        assertEquals(copied.replace("P1|M2|" + p1, "P2|M2|" + p2), shown(adjust));
        // The new row goes at index 2 without a tag. Deleting copied row 0 is refused, deleting
        // the new row succeeds, and two rows remain.
        adjust.getModel().createNewEntryRow("entryentity");
        assertFalse(adjust.userDeleteRows("entryentity", 0));
        assertEquals(List.of("不允许删除原计划编制单的分录行。"), adjust.getNotifications());
        assertTrue(adjust.userDeleteRows("entryentity", 2));
        assertEquals(2, adjust.getModel().getEntryRowCount("entryentity"));
    }

    /** Without a budget org the plan edit picker asks for one. */
    @Test
    void pickerNeedsCompany() {
        FormView adjust = FormView.open("ifp_planadjust");
        adjust.userClick("planeditno");
        assertEquals(List.of("请先选择预算组织。"), adjust.getNotifications());
        assertTrue(adjust.getShownForms().isEmpty());
    }

    /** The planeditno link opens the source bill. */
    @Test
    void listOpensSourceBill() {
        Object p1 = bill("P1", "noadjust", org);
        // a1 names P1, which exists; a2 names P9, which matches no bill.
        Object a1 = Fixture.save("ifp_planadjust", "planeditno", "P1").getPkValue();
        Object a2 = Fixture.save("ifp_planadjust", "planeditno", "P9").getPkValue();
        ListView list = ListView.openList("ifp_planadjust");
        assertTrue(((CommonFilterColumn) list.getFilterColumns().get(0)).getDefaultValues().isEmpty());
        list.userHyperLink("planeditno", a2);
        // The link to P9 opens nothing.
        assertTrue(list.getShownForms().isEmpty());
        list.userHyperLink("planeditno", a1);
        BillShowParameter shown = (BillShowParameter) list.getShownForms().get(0);
        // The source bill opens in VIEW status as a main new tab.
        assertEquals("ifp_planedit|" + p1 + "|" + OperationStatus.VIEW + "|" + ShowType.MainNewTabPage,
                shown.getFormId() + "|" + shown.getPkId() + "|" + shown.getStatus() + "|" + shown.getOpenStyle().getShowType());
    }

    /**
     * Saves a bill with billstatus C, bizstatus effect, the given adjuststatus and company, period
     * M2 and start 2026-02-01. The first entry row has dim_1 a, amt_1 5 and one sub row sa; the
     * second has only dim_1 b.
     */
    private static Object bill(String no, String adjust, DynamicObject company) {
        DynamicObject bill = Fixture.create("ifp_planedit", "billno", no, "billstatus", "C", "bizstatus", "effect",
                "adjuststatus", adjust, "company", company, "thisperiod", "M2", "startdate", date("2026-02-01"));
        Fixture.row(Fixture.row(bill, "entryentity", "dim_1", "a", "amt_1", 5), "subentryentity", "subfieldval", "sa");
        Fixture.row(bill, "entryentity", "dim_1", "b");
        DataStore.save(bill);
        return bill.getPkValue();
    }

    /**
     * Joins the header fields with "|" and adds a trailing "|". Each row follows as
     * tag|dim_1|amount|sub values, with rows joined by commas.
     */
    private static String shown(FormView view) {
        DynamicObject data = view.getModel().getDataEntity();
        return String.join("|", data.getString("planeditno"), data.getString("thisperiod"), data.getString("planeditid"),
                data.getString("company.id"), "") + view.getModel().getEntryEntity("entryentity").stream()
                .map(r -> r.getBoolean("tag") + "|" + r.getString("dim_1") + "|"
                + r.getBigDecimal("amt_1").intValue() + "|" + r.getDynamicObjectCollection("subentryentity").stream()
                .map(s -> s.getString("subfieldval")).collect(Collectors.joining())).collect(Collectors.joining(","));
    }
}
