/*
 * Tests the ifp_editcolumnset form. A new set is listed with twelve dimension rows. Setting
 * unvisible on a row keeps all hidden rows together as a block at the end and clears and locks
 * their mustinput. Binding the form locks the first row's unvisible and each hidden row's
 * mustinput. A set that bizentity maps or plan templates point to opens in VIEW status, with a
 * notice naming those records. Each test clears stored data first, and the set helper saves the
 * bills that openBill loads.
 */
package kd.tmc.ifp.formplugin.basedata;

import static org.junit.jupiter.api.Assertions.*;

import java.util.stream.*;

import org.junit.jupiter.api.*;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.FormView;
import kd.bos.orm.DataStore;
import kd.tmc.ifp.formplugin.Fixture;

/** ifp_editcolumnset. */
class EditColumnSetEditTest {
    @BeforeEach
    void setUp() {
        // Stored data is cleared, so no earlier set or referencing record leaks into a test.
        Fixture.reset();
    }

    /**
     * Adds one dimentry row per flag and saves the set. Row i gets editdim "dim_"+i, unvisible set
     * to the flag and mustinput set to its negation, so set(false, true) gives dim_0 shown and
     * required and dim_1 hidden and optional. The saved result is the key that openBill loads.
     */
    private static Object set(boolean... hidden) {
        DynamicObject set = Fixture.create("ifp_editcolumnset");
        for (int i = 0; i < hidden.length; i++) {
            Fixture.row(set, "dimentry", "editdim", "dim_" + i, "unvisible", hidden[i], "mustinput", !hidden[i]);
        }
        return DataStore.save(set);
    }

    /**
     * Joins one value per dimentry row with commas. When enabled is true the value is whether
     * field f is enabled on that row; otherwise it is the row's stored string value of f.
     */
    private static String rows(FormView v, String f, boolean enabled) {
        return IntStream.range(0, v.getModel().getEntryRowCount("dimentry")).mapToObj(i -> enabled ? "" + v.isEnabled(f, i)
                : v.getModel().getEntryEntity("dimentry").get(i).getString(f)).collect(Collectors.joining(","));
    }

    /**
     * The range starts at 1 and includes 12, so the prefix "dim_" gives "dim_1,...,dim_12".
     */
    private static String upTo12(String prefix) {
        return IntStream.rangeClosed(1, 12).mapToObj(i -> prefix + i).collect(Collectors.joining(","));
    }

    @Test
    void newSetGetsEveryDimension() {
        FormView v = FormView.open("ifp_editcolumnset");
        assertEquals(upTo12("dim_"), rows(v, "editdim", false));
        assertEquals(upTo12("维度"), ((ComboEdit) v.getControl("editdim")).getComboItems().stream()
                .map(c -> c.getCaption().toString()).collect(Collectors.joining(",")));
    }

    @Test
    void hiddenRowsStayABlockAtTheEnd() {
        FormView v = FormView.openBill("ifp_editcolumnset", set(false, false, false, false, false));
        // Hiding row 2 of five also hides rows 3 and 4, so the hidden rows stay a block at the
        // end. mustinput is cleared on those three rows and disabled there.
        v.userSetValue("unvisible", true, 2);
        assertEquals("false,false,true,true,true", rows(v, "unvisible", false));
        assertEquals("true,true,false,false,false", rows(v, "mustinput", false));
        assertEquals("true,true,false,false,false", rows(v, "mustinput", true));
        // Showing row 3 again leaves only row 4 hidden, and rows 2 and 3 become required and
        // editable again.
        v.userSetValue("unvisible", false, 3);
        assertEquals("false,false,false,false,true", rows(v, "unvisible", false));
        assertEquals("true,true,true,true,false", rows(v, "mustinput", true));
    }

    /** An unused set stays editable. */
    @Test
    void bindLocksFirstRowAndHiddenRows() {
        FormView v = FormView.openBill("ifp_editcolumnset", set(false, false, true));
        // Row 0's unvisible is disabled, and row 2's mustinput is disabled because that row is
        // hidden.
        assertEquals("false,true,true", rows(v, "unvisible", true));
        assertEquals("true,true,false", rows(v, "mustinput", true));
        assertEquals(OperationStatus.EDIT, v.getFormShowParameter().getStatus());
        assertTrue(v.getNotifications().isEmpty());
    }

    @Test
    void usedSetOpensReadOnlyNamingUsers() {
        Object set = set(false);
        // Two maps point to the set, and the notice lists their numbers joined by a comma after a
        // full-width colon.
        Fixture.save("ifp_bizentitymap", "number", "M1", "columnset", set);
        Fixture.save("ifp_bizentitymap", "number", "M2", "columnset", set);
        FormView v = FormView.openBill("ifp_editcolumnset", set);
        assertEquals(OperationStatus.VIEW, v.getFormShowParameter().getStatus());
        assertTrue(v.getNotifications().get(0).contains("：M1,M2）"));
        // A template that points to the set adds a second segment, led by a full-width semicolon
        // and the 计划模板 caption.
        Fixture.save("ifp_planedittpl", "number", "T1", "editcolumn", set);
        assertTrue(FormView.openBill("ifp_editcolumnset", set).getNotifications().get(0).contains("：M1,M2；“计划模板”：T1）"));
    }
}
