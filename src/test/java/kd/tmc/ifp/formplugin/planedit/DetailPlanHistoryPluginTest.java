/*
 * Checks that opening an ifp_planedit bill fills its history_entry grid from the fcs_changehistory
 * records saved against that bill. The helper history saves each record with a Base64-serialized
 * plan bill in billinfo. The h_ columns come from the record, and the a_ columns come from that
 * decoded snapshot. Fixture.reset runs before the test so that records from other tests do not add
 * rows.
 */
package kd.tmc.ifp.formplugin.planedit;

import static kd.tmc.ifp.formplugin.Fixture.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.text.SimpleDateFormat;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.mvc.FormView;
import kd.tmc.ifp.formplugin.Fixture;

/** DetailPlanHistoryPlugin on ifp_planedit. */
class DetailPlanHistoryPluginTest {
    @BeforeEach
    void setUp() {
        Fixture.reset();
    }

    /** One row per history record. */
    @Test
    void historyTabShowsEachVersion() {
        DynamicObject org1 = Fixture.save("bos_org");
        DynamicObject org2 = Fixture.save("bos_org");
        Object bill = Fixture.save("ifp_planedit", "company", org2, "startdate", date("2026-09-01")).getPkValue();
        history(bill, "2", "加额", Fixture.create("ifp_planedit", "company", org2, "startdate", date("2026-04-01"),
                "enddate", date("2026-06-30")));
        history(bill, "1", "首版", Fixture.create("ifp_planedit", "company", org1, "startdate", date("2026-01-01"),
                "enddate", date("2026-03-31")));
        FormView view = FormView.openBill("ifp_planedit", bill);
        SimpleDateFormat day = new SimpleDateFormat("MMdd");
        String rows = view.getModel().getEntryEntity("history_entry").stream()
                .map(r -> String.join("|", r.getString("h_version"), r.getString("h_applybillno"), r.getString("h_reason"),
                        r.getString("a_company.id"), day.format(r.getDate("a_startdate")), day.format(r.getDate("a_enddate"))))
                .collect(Collectors.joining(","));
        // Each row joins version, applybillno, reason, snapshot company id and the MMdd start and
        // end dates. For example, version 1 gives "1|TZ-1|首版|<org1 id>|0101|0331".
        assertEquals("1|TZ-1|首版|" + org1.getPkValue() + "|0101|0331,2|TZ-2|加额|" + org2.getPkValue() + "|0401|0630", rows);
        Fixture.save("fcs_changehistory", "bill", bill, "version", "3", "applybillno", "TZ-3", "reason", "补录");
        view = FormView.openBill("ifp_planedit", bill);
        // Index 2 is the third row, version 3, which follows versions 1 and 2.
        DynamicObject third = view.getModel().getEntryRowEntity("history_entry", 2);
        assertEquals("TZ-3|补录|null", third.getString("h_applybillno") + "|" + third.getString("h_reason") + "|" + third.get("a_startdate"));
        // The history view is read-only, so neither save bar item is shown.
        assertFalse(view.isVisible("bar_save") || view.isVisible("advconbaritemap1"));
        assertEquals("计划编制单历史版本明细", view.getPageCache().get("formTitle"));
    }

    /**
     * applybillno is derived from the version, so version "2" gets "TZ-2", which the assertions
     * rely on.
     */
    private static void history(Object bill, String version, String reason, DynamicObject snapshot) {
        Fixture.save("fcs_changehistory", "bill", bill, "version", version, "applybillno", "TZ-" + version, "reason", reason,
                "billinfo", SerializationUtils.serializeToBase64(snapshot));
    }
}
