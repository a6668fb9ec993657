/*
 * Exercises ifp_plansum summary bills and their list over an edit org set where A has children B
 * and C and B has child D. setUp builds that tree, a monthly template and six plan edits with
 * mixed bill, business and adjust statuses. It also saves three summaries: SB and SB2 under B, and
 * S for A. The helpers edit and sum derive parentorg from the org, and rows renders the entry as
 * srcno@reportorg:amt/auditamt. Each test opens S or the list and checks which sources are pulled
 * in, kept, linked or passed to operations.
 */
package kd.tmc.ifp.formplugin.plansum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.mvc.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.tmc.ifp.formplugin.Fixture;

/** Summary bills (PlanSumEdit) and their list (PlanSumList) over org set A → B (→ D), C. */
class PlanSumEditTest {
    private final Date end = Fixture.date("2026-03-31");
    /**
     * a, b and d are orgs, tpl is the template, s, sb and sb2 are summaries, and the p fields are
     * plan edits; each setUp replaces them all.
     */
    private DynamicObject a, b, d, tpl, s, sb, sb2, pa, pc, pn, px, pu;

    @BeforeEach
    void setUp() {
        Fixture.reset();
        a = org("A");
        b = org("B");
        DynamicObject c = org("C");
        DynamicObject set = Fixture.create("ifp_editorgset");
        // The tree rows link through id and pid, with pid 0 marking A as the root: B and C hang
        // under A, and D under B.
        Fixture.row(set, "treeentry", "id", 1L, "pid", 0L, "eorg", a);
        Fixture.row(set, "treeentry", "id", 2L, "pid", 1L, "eorg", b);
        Fixture.row(set, "treeentry", "id", 3L, "pid", 2L, "eorg", d = org("D"));
        Fixture.row(set, "treeentry", "id", 4L, "pid", 1L, "eorg", c);
        DataStore.save(set);
        tpl = Fixture.save("ifp_planedittpl", "plancycle", "month", "editorgset", set);
        // PA, PC and PN are audited (C) and sit under A. PX is still adjusting, PU is only
        // submitted (B), and PD sits under B.
        pa = edit("PA", a, "C", "effect", "noadjust", 100);
        pc = edit("PC", c, "C", "effect", "noadjust", 50);
        pn = edit("PN", c, "C", "noplan", "noadjust", 20);
        px = edit("PX", a, "C", "effect", "ingadjust", 70);
        pu = edit("PU", c, "B", "editing", "noadjust", 40);
        edit("PD", d, "C", "effect", "noadjust", 60);
        // SB's row has amt_1 35 but auditamt_1 30, so the tests can tell which amount a summary
        // passes upward.
        sb = sum("SB", b, "C", end, "auditamt_1", 30, "amt_1", 35);
        sb2 = sum("SB2", b, "B", end);
        s = sum("S", a, "A", end);
    }

    private static DynamicObject org(String name) {
        return Fixture.save("bos_org", "name", name);
    }

    private DynamicObject edit(String no, DynamicObject org, String status, String biz, String adj, int amt) {
        // The parentorg is null for A, B for D, and A for any other org.
        DynamicObject bill = Fixture.create("ifp_planedit", "billno", no, "company", org, "parentorg", org == a ? null : org == d ? b : a,
                "plantpl", tpl, "thisenddate", end, "billstatus", status, "bizstatus", biz, "adjuststatus", adj);
        Fixture.row(bill, "entryentity", "amt_1", amt);
        DataStore.save(bill);
        return bill;
    }

    private DynamicObject sum(String no, DynamicObject org, String status, Date date, Object... row) {
        // Only B's summaries get parent A; the others have no parentorg.
        DynamicObject bill = Fixture.create("ifp_plansum", "billno", no, "company", org, "parentorg", org == b ? a : null,
                "plantpl", tpl, "thisenddate", date, "billstatus", status);
        // The row is added only when values are given, so sum can save a bill with an empty entry.
        if (row.length > 0) {
            Fixture.row(bill, "entryentity", row);
        }
        DataStore.save(bill);
        return bill;
    }

    private static String rows(FormView view) {
        StringBuilder text = new StringBuilder();
        for (DynamicObject r : view.getModel().getEntryEntity("entryentity")) {
            text.append(r.getString("srcno")).append('@').append(r.getString("reportorg.name")).append(':')
                    .append(r.getInt("amt_1")).append('/').append(r.getInt("auditamt_1")).append(' ');
        }
        // trim drops the trailing space after the last row, so an empty entry renders as "".
        return text.toString().trim();
    }

    /** A saved bill rebuilds from audited sources; submitted keeps stored rows; no sources empties. */
    @Test
    void openRebuildsEntryFromSources() {
        FormView view = FormView.openBill("ifp_plansum", s.getPkValue());
        // S rebuilds from audited sources under A: PA, PC and PN at their own amounts, and SB at
        // its audit amount 30 rather than 35. PX, PU, PD and SB2 are left out.
        assertEquals("PA@A:100/100 PC@A:50/50 PN@A:20/20 SB@B:30/30", rows(view));
        // Filling the entry on open does not mark the model as changed.
        assertFalse(view.getFormModel().isDataChanged());
        // A submitted (B) summary keeps its stored row as is, so the unset amounts show as 0/0.
        DynamicObject submitted = sum("X", a, "B", end, "srcno", "X", "reportorg", a);
        assertEquals("X@A:0/0", rows(FormView.openBill("ifp_plansum", submitted.getPkValue())));
        // A saved (A) summary with no sources for its end date ends up empty, even though a row
        // was stored.
        DynamicObject lone = sum("Y", a, "A", Fixture.date("2026-06-30"), "srcno", "Y");
        assertTrue(FormView.openBill("ifp_plansum", lone.getPkValue()).getModel().getEntryEntity("entryentity").isEmpty());
    }

    /** A saved audit amount stays on its row after reopening. */
    @Test
    void savedAuditAmountIsKept() {
        FormView view = FormView.openBill("ifp_plansum", s.getPkValue());
        // Row 1 is PC; after saving and reopening, the rebuild keeps 80 instead of resetting the
        // audit amount to PC's 50.
        view.userSetValue("auditamt_1", 80, 1);
        view.userOperate("save");
        assertEquals("PA@A:100/100 PC@A:50/80 PN@A:20/20 SB@B:30/30", rows(FormView.openBill("ifp_plansum", s.getPkValue())));
    }

    /** srcno opens the row's source bill read-only in a new tab. */
    @Test
    void srcnoOpensSourceBill() {
        FormView view = FormView.openBill("ifp_plansum", s.getPkValue());
        // Row 0 is PA, a plan edit, and row 3 is SB, a summary, so the two links open different
        // form ids.
        view.userHyperLink("srcno", 0);
        view.userHyperLink("srcno", 3);
        List<?> shown = view.getShownForms();
        assertEquals(2, shown.size());
        for (int i = 0; i < 2; i++) {
            BillShowParameter p = (BillShowParameter) shown.get(i);
            assertEquals(i == 0 ? "ifp_planedit" : "ifp_plansum", p.getFormId());
            assertEquals(i == 0 ? pa.getPkValue() : sb.getPkValue(), p.getPkId());
            assertEquals(OperationStatus.VIEW, p.getStatus());
            assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
        }
    }

    /** bitback needs a selection, passes source ids by form and zero filings apart, then refreshes. */
    @Test
    void bitbackAndSubmitPassVariables() {
        FormView view = FormView.openBill("ifp_plansum", s.getPkValue());
        // Without a selection, bitback only notifies and queues no operation.
        view.userOperate("bitback");
        assertEquals(List.of("请选择要执行的数据。"), view.getNotifications());
        assertTrue(view.getOperations().isEmpty());
        // Rows 1, 2 and 3 are PC, PN and SB.
        view.selectRows("entryentity", 1, 2, 3);
        DataStore.stored("ifp_planedit", pc.getPkValue()).set("billstatus", "A");
        view.userOperate("bitback");
        Map<String, String> vars = view.getOperations().get(0).getOption().getVariables();
        Map<String, Object> main = JSON.parseObject(vars.get("const_bitback_var"));
        // Source ids are grouped by form id, and the zero-filing PN goes in a separate variable.
        assertEquals(Map.of("ifp_planedit", List.of(id(pc)), "ifp_plansum", List.of(id(sb))), main);
        assertEquals(Map.of("ifp_planedit", List.of(id(pn))), JSON.parseObject(vars.get("const_bitback_var_noplan")));
        assertEquals("refresh", view.getOperations().get(1).getOperateKey());
        assertEquals("PA@A:100/100 PN@A:20/20 SB@B:30/30", rows(view));
        // A failed bitback result is queued next, so only bitback is added with no following
        // refresh, giving three operations in all.
        view.operationResults.put("bitback", new OperationResult(false, null));
        view.selectRows("entryentity", 0);
        view.userOperate("bitback");
        assertEquals(3, view.getOperations().size());
        view.userOperate("submit");
        // Index 3 is the submit that follows discard, refresh and the failed bitback.
        assertEquals("true", view.getOperations().get(3).getOption().getVariables().get("from_edit_page"));
    }

    private static int id(DynamicObject bill) {
        // Ids are compared as ints because the parsed JSON variables hold numbers of that kind.
        return ((Number) bill.getPkValue()).intValue();
    }

    /** The list's count links open the tracking form with the matching summaries and plan edits. */
    @Test
    void listCountsOpenTracking() {
        ListView list = ListView.openList("ifp_plansum");
        // For S, donenum covers SB and PA, PC and PX; undonum covers SB2 and PU; noneednum covers
        // PN. PD, under B, is in none of them.
        String[][] links = {{"donenum", "{ifp_plansum=[" + sb.getPkValue() + "], ifp_planedit=" + List.of(pa.getPkValue(),
                pc.getPkValue(), px.getPkValue()) + "}"}, {"undonum", "{ifp_plansum=[" + sb2.getPkValue() + "], ifp_planedit=["
                + pu.getPkValue() + "]}"}, {"noneednum", "{ifp_planedit=[" + pn.getPkValue() + "]}"}};
        for (String[] link : links) {
            list.userHyperLink(link[0], s.getPkValue());
            // Each link opens a new form, so the last shown form belongs to the link just clicked.
            var shown = list.getShownForms().get(list.getShownForms().size() - 1);
            assertEquals("botp_trackdown", shown.getFormId());
            assertEquals(link[1], String.valueOf(shown.getCustomParam("billIds")), link[0]);
        }
    }
}
