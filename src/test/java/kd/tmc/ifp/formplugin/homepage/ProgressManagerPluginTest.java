/*
 * Tests the ifp_progressmanager home form. Choosing a plan template sets startdate and counts that
 * template's plan edit bills for the date by bizstatus. The counts fill the labels and a pie
 * chart. The choice is kept per user in ifp_userrecord and restored when the form is opened again.
 * Only granted orgs' bills are counted, and clicking the total opens tracking for the counted ids.
 * setUp saves bills both in the current month and in the month before.
 */
package kd.tmc.ifp.formplugin.homepage;

import static kd.tmc.ifp.formplugin.Fixture.save;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.chart.PieChart;
import kd.bos.form.control.Label;
import kd.bos.mvc.FormView;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.ifp.formplugin.Fixture;

/** ProgressManagerPlugin on ifp_progressmanager. */
class ProgressManagerPluginTest {
    /**
     * First day of the current month.
     */
    private Date cur;
    private Object tpl;
    /**
     * Ids of org 1's current-month bills in save order, which the tracking test expects in the
     * same order.
     */
    private final List<Long> org1Bills = new ArrayList<>();

    @BeforeEach
    void setUp() {
        Fixture.reset();
        Date now = DateUtils.getCurrentDate();
        cur = Fixture.date(String.format("%d-%02d-01", DateUtils.getYear(now), DateUtils.getMonth(now)));
        // A monthly template starting two months before cur.
        tpl = save("ifp_planedittpl", "plancycle", "month", "startdate", DateUtils.getNextMonth(cur, -2)).getPkValue();
        // Org 1 gets nine current-month bills: four editing, three suming, one noplan and one
        // effect. Org 2's "other" bill is also in this month, and org 1's editing bill is in the
        // previous month.
        for (String s : "editing editing editing editing suming suming suming noplan effect".split(" ")) {
            org1Bills.add((Long) save("ifp_planedit", "plantpl", tpl, "startdate", cur, "bizstatus", s, "company", 1L).getPkValue());
        }
        save("ifp_planedit", "plantpl", tpl, "startdate", cur, "bizstatus", "other", "company", 2L);
        save("ifp_planedit", "plantpl", tpl, "startdate", DateUtils.getNextMonth(cur, -1), "bizstatus", "editing", "company", 1L);
    }

    /**
     * Joins the label texts with spaces, in the order of the given keys.
     */
    private static String text(FormView v, String... keys) {
        List<String> texts = new ArrayList<>();
        for (String key : keys) {
            texts.add(((Label) v.getControl(key)).getText());
        }
        return String.join(" ", texts);
    }

    /** Choosing a template derives the start date, counts its bills by status and keeps the choice. */
    @Test
    void chooseTemplate() {
        FormView v = FormView.open("ifp_progressmanager");
        v.userSetValue("plantpl", tpl);
        assertEquals(cur, v.getModel().getValue("startdate"));
        // The total of 10 includes org 2's "other" bill. Each percentage is count/total with two
        // decimals, so 4/10 gives 40.00%.
        assertEquals("10 4 40.00% 3 30.00% 1 10.00% 1 10.00%", text(v, "totalcount", "editingcount", "editingpercent",
                "sumingcount", "sumingpercent", "noplancount", "noplanpercent", "effectcount", "effectpercent"));
        PieChart chart = v.getControl("piechartap");
        assertEquals(1, chart.getSeries().size());
        // One series holds four points, one for each of the four counted statuses.
        assertEquals(4, chart.getSeries().get(0).getData().length);
        assertTrue(v.isVisible("datapanel"));
        assertFalse(v.isVisible("defaultpanel"));
        // Choosing another template still leaves one user record, now holding the new template.
        Object other = save("ifp_planedittpl").getPkValue();
        v.userSetValue("plantpl", other);
        List<DynamicObject> records = DataStore.find("ifp_userrecord", null);
        assertEquals(1, records.size());
        assertEquals(other, records.get(0).get("plantpl"));
    }

    /** Reopening restores the user's template; without one only defaultpanel shows; a new date recounts. */
    @Test
    void reopen() {
        // The saved choice belongs to user 1, the user these forms open as.
        save("ifp_userrecord", "user", 1L, "plantpl", tpl);
        FormView v = FormView.open("ifp_progressmanager");
        assertEquals(tpl, ((DynamicObject) v.getModel().getValue("plantpl")).getPkValue());
        assertEquals(cur, v.getModel().getValue("startdate"));
        assertEquals("10", text(v, "totalcount"));
        // The previous month holds one bill, so changing the date recounts to 1.
        v.userSetValue("startdate", DateUtils.getNextMonth(cur, -1));
        assertEquals("1", text(v, "totalcount"));
        // User 2 has no record, so the form opens with only defaultpanel.
        RequestContext.get().setCurrUserId(2L);
        FormView none = FormView.open("ifp_progressmanager");
        assertTrue(none.isVisible("defaultpanel"));
        assertFalse(none.isVisible("datapanel"));
    }

    /** Only granted orgs' bills count; the total opens the tracking form with their ids. */
    @Test
    void grantedOrgsAndTracking() {
        // With only org 1 granted, org 2's bill drops out and the total becomes 9.
        PermissionServiceHelper.setGrantedOrgs(List.of(1L));
        FormView v = FormView.open("ifp_progressmanager");
        v.userSetValue("plantpl", tpl);
        assertEquals("9", text(v, "totalcount"));
        // Clicking the total opens botp_trackdown with billIds mapping ifp_planedit to the counted
        // bill ids.
        v.userClick("totalcount");
        FormShowParameter shown = v.getShownForms().get(0);
        assertEquals("botp_trackdown", shown.getFormId());
        assertEquals(Map.of("ifp_planedit", org1Bills), shown.getCustomParam("billIds"));
    }
}
