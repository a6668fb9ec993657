/*
 * Drives the business select data mapping form. A new record starts with one row per property
 * kind. A picker offers the chosen business object's fields, filtered by each row's kind. A record
 * that a bill refers to opens read-only. Each case starts from an emptied store and a new form.
 */
package kd.tmc.ifp.formplugin.basedata;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.*;

import kd.bos.bill.OperationStatus;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.FormView;
import kd.tmc.ifp.formplugin.Fixture;

/** ifp_bizselectdatamap. */
class BizSelectDataMapEditTest {
    private FormView v;

    @BeforeEach
    void setUp() {
        Fixture.reset();
        v = FormView.open("ifp_bizselectdatamap");
    }

    private String col(String f) {
        return v.getModel().getEntryEntity("datamapentry").stream().map(r -> r.getString(f)).collect(Collectors.joining(","));
    }

    private void object(String number) {
        v.userSetValue("bizentity", Fixture.save("bos_entityobject", "number", number).getPkValue());
    }

    /**
     * Focuses the row first because the picker fills the focused row; the last shown form is the
     * picker just opened.
     */
    private FormShowParameter pick(int row) {
        v.focusRow("datamapentry", row);
        v.userClickButton("bizprop");
        return v.getShownForms().get(v.getShownForms().size() - 1);
    }

    @Test
    void newRecordHasFourRows() {
        assertEquals("amt,date,org,status", col("proptype"));
    }

    /** The amount row offers amounts, the org row every field, basedata included. */
    @Test
    void pickerFillsRowFromObjectFields() {
        // Without a business object the click throws and no picker opens.
        assertEquals("请先选择业务对象。", assertThrows(KDBizException.class, () -> pick(1)).getMessage());
        assertTrue(v.getShownForms().isEmpty());
        object("ifp_testbill");
        assertEquals(List.of("amount,金额"), pick(0).getCustomParam("props"));
        FormShowParameter picker = pick(2);
        assertEquals(List.of("amount,金额", "bizdate,业务日期", "remark,备注", "billstatus,状态", "paid,已付", "org,组织", "datamap,datamap"),
                picker.getCustomParam("props"));
        // The returned choice is split at the comma: the key goes to bizpropval and the caption to
        // bizprop.
        v.closeShownForm(picker, "org,组织");
        assertEquals("org", v.getModel().getValue("bizpropval", 2));
        assertEquals("组织", v.getModel().getValue("bizprop", 2));
        picker = pick(1);
        // The date row offers only the one date field.
        assertEquals(List.of("bizdate,业务日期"), picker.getCustomParam("props"));
        v.closeShownForm(picker, "bizdate,业务日期");
        assertEquals("bizdate", v.getModel().getValue("bizpropval", 1));
        assertEquals("业务日期", v.getModel().getValue("bizprop", 1));
    }

    @Test
    void objectChangeClearsRowsAndUsedRecordIsReadOnly() {
        object("ifp_testbill");
        v.userSetValue("bizprop", "x", 0);
        v.userSetValue("bizpropval", "x", 3);
        // A new object clears both columns in all four rows.
        object("bos_org");
        assertEquals(" , , , ", col("bizprop"));
        assertEquals(" , , , ", col("bizpropval"));
        v.userOperate("save");
        Object pk = v.getModel().getDataEntity().getPkValue();
        // A bill that refers to the record through its datamap field makes the record used, so it
        // reopens in view status.
        Fixture.save("ifp_testbill", "datamap", pk);
        assertEquals(OperationStatus.VIEW, FormView.openBill("ifp_bizselectdatamap", pk).getFormShowParameter().getStatus());
    }
}
