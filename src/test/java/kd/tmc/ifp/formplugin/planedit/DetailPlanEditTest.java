/*
 * Tests DetailPlanEdit on ifp_planedit. The template's column set sets each dim column's caption,
 * required flag and visibility, and its cycle and roll count set the period column groups. Each
 * row's dim button opens an input chosen by the kind of the mapped business field, and closing
 * that input shows the caption and stores the value in the row's subentry. The bizentity F7 is
 * limited to the template's maps, and change opens an adjustment. setUp builds the column set, a
 * map over ifp_testbill, a rolling monthly template and a bill with two rows, of which only row 0
 * has a bizentity.
 */
package kd.tmc.ifp.formplugin.planedit;

import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;
import static kd.tmc.ifp.formplugin.Fixture.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.sdk.tmc.ifp.expoint.planedit.IPlanEditBasedataF7Filter2Dev;
import kd.tmc.ifp.formplugin.Fixture;

/** DetailPlanEdit on ifp_planedit. */
class DetailPlanEditTest {
    /**
     * Shared by every test: the map, the saved bill and that bill's open view.
     */
    private DynamicObject map;
    private DynamicObject bill;
    private FormView view;

    /** The test extension: its first filter drops org "ext". */
    public static class Ext implements IPlanEditBasedataF7Filter2Dev {
        @Override
        public List<QFilter> getExtBasedataQFilter(IDataModel model, String fieldProp, String basedataType) {
            return List.of(new QFilter("number", "!=", "ext"), new QFilter("id", "=", 0L));
        }
    }

    @BeforeEach
    void setUp() {
        Fixture.reset();
        DynamicObject cols = Fixture.create("ifp_editcolumnset");
        // dim_1 has caption 部门 and is required, dim_2 has caption 项目, and dim_3 is hidden.
        Fixture.row(cols, "dimentry", "editdim", "dim_1", "viewname", "部门", "mustinput", true);
        Fixture.row(cols, "dimentry", "editdim", "dim_2", "viewname", "项目");
        Fixture.row(cols, "dimentry", "editdim", "dim_3", "unvisible", true);
        DataStore.save(cols);
        Fixture.save("bos_entitymeta", "id", "bos_org", "number", "bos_org");
        map = Fixture.create("ifp_bizentitymap", "bizentity", Fixture.save("bos_entityobject", "number", "ifp_testbill"));
        // dim_1 is a defined enumeration with values A and B. dim_2 to dim_6 map to ifp_testbill's
        // billstatus, paid, remark, org and amount.
        Fixture.row(map, "dimentry", "editdim", "dim_1", "isdefine", true, "defval", "A,B");
        String[] props = {"billstatus", "paid", "remark", "org", "amount"};
        for (int i = 0; i < props.length; i++) {
            Fixture.row(map, "dimentry", "editdim", "dim_" + (i + 2), "bizprop", props[i]);
        }
        DataStore.save(map);
        // A monthly rolling template with rollnum 3, using the column set.
        DynamicObject tpl = Fixture.create("ifp_planedittpl", "plancycle", "month", "isroll", true, "rollnum", 3, "editcolumn", cols);
        Fixture.row(tpl, "bizentitymap", "fbasedataid", map);
        DataStore.save(tpl);
        // The bill starts on 2026-02-01; row 0 has the map as bizentity and row 1 has none.
        bill = Fixture.create("ifp_planedit", "plantpl", tpl, "startdate", date("2026-02-01"));
        Fixture.row(bill, "entryentity", "bizentity", map);
        Fixture.row(bill, "entryentity");
        DataStore.save(bill);
        view = FormView.openBill("ifp_planedit", bill.getPkValue());
    }

    /** Layout by template; a new bizentity blanks the row's dims. */
    @Test
    void laysOutEntryFromTemplate() {
        FieldEdit dim1 = view.getControl("dim_1");
        assertEquals("部门", dim1.getCaption().toString());
        assertTrue(dim1.isMustInput() && view.isVisible("dim_2"));
        // dim_3 is hidden by its column-set row, and dim_4 has no column-set row.
        assertFalse(view.isVisible("dim_3") || view.isVisible("dim_4"));
        EntryGrid grid = view.getControl("entryentity");
        // Groups count months from the start date, so group_1 is Feb, group_2 Mar and group_3 Apr
        // 2026.
        assertEquals("2026年4月", grid.getColumnProperty("group_3", "header").toString());
        assertTrue(view.isVisible("amt_3"));
        assertFalse(view.isVisible("chgamt_4"));
        // With a seasonal template that has no maps or columns, group_1 shows the first quarter,
        // and amt_2, dim_1 and bizentity are hidden.
        view.userSetValue("plantpl", Fixture.save("ifp_planedittpl", "plancycle", "season"));
        assertEquals("2026年第1季度", grid.getColumnProperty("group_1", "header").toString());
        assertFalse(view.isVisible("amt_2") || view.isVisible("dim_1") || view.isVisible("bizentity"));
        view.userSetValue("dim_1", "x", 0);
        view.userSetValue("dim_1", "y", 1);
        // Setting bizentity on row 1 resets that row's dim_1 to a single space, while row 0 keeps
        // "x".
        view.userSetValue("bizentity", map, 1);
        assertEquals("x", view.getModel().getValue("dim_1", 0));
        assertEquals(" ", view.getModel().getValue("dim_1", 1));
    }

    /** Each kind of mapped field opens its input. */
    @Test
    void dimButtonOpensInputByFieldKind() {
        Object o1 = org("o1", "1");
        PermissionServiceHelper.setGrantedOrgs(List.of((Long) o1, (Long) org("o2", "0"), (Long) org("ext", "1")));
        org("o3", "1");
        view.focusRow("entryentity", 1);
        // Row 1 has no bizentity, so its dim button throws.
        assertEquals("请先选择编制对象。", assertThrows(KDBizException.class, () -> view.userClickButton("dim_1")).getMessage());
        view.focusRow("entryentity", 0);
        // dim_1, the defined enumeration, opens a modal combo captioned 固定枚举值 with items A and B.
        FormView input = click("dim_1");
        assertEquals(ShowType.Modal, input.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("固定枚举值", ((FieldEdit) input.getControl("comboinput")).getCaption().toString());
        assertEquals("A=A,B=B", items(input));
        // billstatus lists ifp_testbill's combo items, paid lists 0/1 and remark opens a text
        // input.
        assertEquals("A=暂存,C=已审核", items(click("dim_2")));
        assertEquals("0=否,1=是", items(click("dim_3")));
        input = click("dim_4");
        assertTrue(input.isVisible("textinput"));
        assertFalse(input.isVisible("comboinput"));
        // The org F7 offers only o1: o2 is disabled, ext is excluded by number and o3 is not
        // granted.
        view.userClickButton("dim_5");
        assertEquals(List.of(o1), offered((ListShowParameter) last()));
        // amount fields have no input, so dim_6 throws.
        assertEquals("不支持该类型的字段", assertThrows(KDBizException.class, () -> view.userClickButton("dim_6")).getMessage());
    }

    /** Closing a popup shows and stores the value. */
    @Test
    void closingPopupsShowsAndStoresValue() {
        FormView input = click("dim_2");
        input.userSetValue("comboinput", "C");
        input.userClick("btnok");
        // The cell shows the caption 已审核, and opening the popup again preselects C.
        assertEquals("已审核", view.getModel().getValue("dim_2", 0));
        assertEquals("C", click("dim_2").getModel().getValue("comboinput"));
        view.userClickButton("dim_5");
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        // Picking org 7 named 总部 shows the name in the cell. Each dim's value is stored as a
        // subentry row, listed in the order the values were set.
        rows.add(new ListSelectedRow(7L, "总部"));
        view.closeShownForm(last(), rows);
        assertEquals("总部", view.getModel().getValue("dim_5", 0));
        List<DynamicObject> subs = view.getModel().getEntryRowEntity("entryentity", 0).getDynamicObjectCollection("subentryentity");
        assertEquals("dim_2=C,dim_5=7", subs.stream().map(s -> s.getString("subdimtype") + "=" + s.getString("subfieldval"))
                .collect(joining(",")));
    }

    /** The bizentity F7; change opens an adjustment. */
    @Test
    void bizentityF7AndChange() {
        FormView blank = FormView.open("ifp_planedit");
        // A blank bill has no template, so the bizentity F7 does not open and a notice asks for
        // one.
        assertNull(blank.userOpenF7("bizentity", 0));
        assertEquals(List.of("请先选择计划模板。"), blank.getNotifications());
        Fixture.save("ifp_bizentitymap", "number", "other");
        // Only the template's map is offered, not the "other" map.
        assertEquals(List.of(map.getPkValue()), offered(view.userOpenF7("bizentity", 0)));
        // With change set to fail, no new form opens, and the single shown form is the earlier F7.
        view.operationResults.put("change", new OperationResult(false, null));
        view.userOperate("change");
        assertEquals(1, view.getShownForms().size());
        view.operationResults.clear();
        view.userOperate("change");
        // A successful change opens ifp_planadjust with the bill's id as planeditid.
        assertEquals("ifp_planadjust", last().getFormId());
        assertEquals(bill.getPkValue(), last().getCustomParam("planeditid"));
    }

    /**
     * Saves an org with the given number and enable flag and returns its key.
     */
    private Object org(String number, String enable) {
        return Fixture.save("bos_org", "number", number, "enable", enable).getPkValue();
    }

    /**
     * Applies the F7's filters to its own entity and returns the matching keys.
     */
    private static List<Object> offered(ListShowParameter f7) {
        return DataStore.find(f7.getFormId(), f7.getListFilterParameter().getQFilters().toArray(new QFilter[0])).stream()
                .map(DynamicObject::getPkValue).collect(toList());
    }

    /**
     * Clicks the dim button on the focused row and returns the newest shown view.
     */
    private FormView click(String dim) {
        view.userClickButton(dim);
        List<FormView> views = view.getShownViews();
        return views.get(views.size() - 1);
    }

    private FormShowParameter last() {
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    /**
     * Lists the input's combo items as value=caption, sorted.
     */
    private static String items(FormView input) {
        return ((ComboEdit) input.getControl("comboinput")).getComboItems().stream().map(i -> i.getValue() + "=" + i.getCaption())
                .sorted().collect(joining(","));
    }
}
