/*
 * Drives the business entity mapping form through a saved column set. The cases check how the set
 * fills the dimension rows and the codes, how choosing a business object fills and clears field
 * choices, and when a saved mapping opens read-only. Each case starts from an emptied store with
 * the column set already chosen.
 */
package kd.tmc.ifp.formplugin.basedata;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.*;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.FormView;
import kd.bos.orm.DataStore;
import kd.tmc.ifp.formplugin.Fixture;

/** ifp_bizentitymap, with a column set chosen. */
class BizEntityMapEditTest {
    private FormView v;

    @BeforeEach
    void setUp() {
        Fixture.reset();
        // Three dimensions with dim_2 hidden, so only two rows should appear.
        DynamicObject set = Fixture.create("ifp_editcolumnset", "number", "CS", "name", "月度");
        Fixture.row(set, "dimentry", "editdim", "dim_1", "viewname", "项目");
        Fixture.row(set, "dimentry", "editdim", "dim_2", "unvisible", true);
        Fixture.row(set, "dimentry", "editdim", "dim_3", "viewname", "部门");
        v = FormView.open("ifp_bizentitymap");
        v.userSetValue("columnset", DataStore.save(set));
    }

    private String col(String f) {
        return v.getModel().getEntryEntity("dimentry").stream().map(r -> r.getString(f)).collect(Collectors.joining(","));
    }

    private String items(String key) {
        // The captions are sorted so the check does not depend on the order in which the form adds
        // them.
        return ((ComboEdit) v.getControl(key)).getComboItems().stream().map(c -> c.getCaption().toString()).sorted()
                .collect(Collectors.joining(","));
    }

    private void object(String number) {
        v.userSetValue("bizentity", Fixture.save("bos_entityobject", "number", number, "name", "单据").getPkValue());
    }

    @Test
    void columnSetFillsVisibleDimensions() {
        assertEquals("dim_1,dim_3", col("editdim"));
        assertEquals("部门,项目", items("editdim"));
        object("ifp_testbill");
        // The name joins the object's name with the set's name; the number joins the object's
        // number with the set's number.
        assertEquals("单据(月度)", v.getModel().getValue("name"));
        assertEquals("ifp_testbill(CS)", v.getModel().getValue("number"));
    }

    @Test
    void businessObjectFillsAndClearsFields() {
        object("ifp_testbill");
        assertEquals("业务日期(bizdate),备注(remark),已付(paid),状态(billstatus),组织(org),金额(amount)", items("bizprop"));
        v.userSetValue("bizprop", "amount", 0);
        v.userSetValue("defval", "x", 1);
        // Switching to another object clears the chosen fields and the defaults of both rows; each
        // cleared cell reads back as a single space.
        object("bos_org");
        assertEquals(" , ", col("bizprop"));
        assertEquals(" , ", col("defval"));
    }

    /** A failed save leaves the view. */
    @Test
    void usedMappingIsReadOnly() {
        v.userOperate("save");
        assertEquals(List.of(""), v.getUpdated());
        Object pk = v.getModel().getDataEntity().getPkValue();
        FormView unused = FormView.openBill("ifp_bizentitymap", pk);
        assertEquals(OperationStatus.EDIT, unused.getFormShowParameter().getStatus());
        // The next save is made to report failure.
        unused.operationResults.put("save", new OperationResult(false, null));
        unused.userOperate("save");
        assertTrue(unused.getUpdated().isEmpty());
        // A template that refers to the mapping through its bizentitymap entry marks it as used,
        // so reopening gives view status instead of edit.
        DynamicObject tpl = Fixture.create("ifp_planedittpl");
        Fixture.row(tpl, "bizentitymap", "fbasedataid", pk);
        DataStore.save(tpl);
        assertEquals(OperationStatus.VIEW, FormView.openBill("ifp_bizentitymap", pk).getFormShowParameter().getStatus());
    }
}
