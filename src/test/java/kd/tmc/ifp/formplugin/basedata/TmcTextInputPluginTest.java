/*
 * Tests ifp_textinput, which is opened with a FieldBuildBean serialized to JSON in the custom
 * parameters. The field type and mulSelect decide which one of textinput, comboinput and
 * mulcomboinput is visible. The combo's items, caption and starting value come from the bean.
 * btnok returns the bean as JSON with the entered value and closes the form, but empty text
 * returns nothing and leaves the form open.
 */
package kd.tmc.ifp.formplugin.basedata;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.stream.*;

import org.junit.jupiter.api.*;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.FormView;
import kd.tmc.ifp.common.bean.FieldBuildBean;
import kd.tmc.ifp.common.enums.FieldTypeEnum;
import kd.tmc.ifp.formplugin.Fixture;

/** ifp_textinput, opened with a FieldBuildBean. */
class TmcTextInputPluginTest {
    @BeforeEach
    void setUp() {
        Fixture.reset();
    }

    /**
     * Fills the bean with items a→Alpha and b→Beta, title 类别 and current value "a". The bean is
     * serialized under the custom parameter key "FieldBuildBean".
     */
    private static FormView open(FieldTypeEnum type, boolean mulSelect) {
        FieldBuildBean bean = new FieldBuildBean();
        bean.setFieldTypeEnum(type);
        bean.setMulSelect(mulSelect);
        bean.setItems(Map.of("a", "Alpha", "b", "Beta"));
        bean.setFiedlPropTitle(new LocaleString("类别"));
        bean.setEditFieldVal("a");
        FormShowParameter p = new FormShowParameter();
        p.setFormId("ifp_textinput");
        p.setCustomParam("FieldBuildBean", SerializationUtils.toJsonString(bean));
        return FormView.open(p, null, null);
    }

    /**
     * Concatenates the keys of the visible inputs; each case expects exactly one.
     */
    private static String shown(FormView v) {
        return Stream.of("textinput", "comboinput", "mulcomboinput").filter(v::isVisible).collect(Collectors.joining());
    }

    /**
     * Enters the value, clicks OK and parses the returned JSON back into a bean; for empty text
     * the tests expect null here.
     */
    private static FieldBuildBean ok(FormView v, String key, String value) {
        v.userSetValue(key, value);
        v.userClick("btnok");
        return SerializationUtils.fromJsonString((String) v.getReturnedData(), FieldBuildBean.class);
    }

    @Test
    void showsTheInputOfTheFieldType() {
        FormView v = open(FieldTypeEnum.COMBOFIELD, false);
        assertEquals("comboinput", shown(v));
        ComboEdit combo = v.getControl("comboinput");
        // Items come from the bean's map and are sorted as caption=value.
        assertEquals("Alpha=a,Beta=b", combo.getComboItems().stream().map(c -> c.getCaption() + "=" + c.getValue())
                .sorted().collect(Collectors.joining(",")));
        assertEquals("类别", combo.getCaption().toString());
        // The starting value comes from editFieldVal.
        assertEquals("a", v.getModel().getValue("comboinput"));
        assertEquals("mulcomboinput", shown(open(FieldTypeEnum.COMBOFIELD, true)));
        assertEquals("textinput", shown(open(FieldTypeEnum.TEXTFIELD, false)));
    }

    @Test
    void okReturnsTheValue() {
        FormView v = open(FieldTypeEnum.COMBOFIELD, false);
        // For a combo, fieldVal receives the caption "Beta" and fieldValSave receives the key "b".
        FieldBuildBean bean = ok(v, "comboinput", "b");
        assertEquals("Beta", bean.getFieldVal());
        assertEquals("b", bean.getFieldValSave());
        assertTrue(v.isClosed());
        assertEquals("abc", ok(open(FieldTypeEnum.TEXTFIELD, false), "textinput", "abc").getFieldVal());
        v = open(FieldTypeEnum.TEXTFIELD, false);
        // Empty text returns nothing, and the form stays open.
        assertNull(ok(v, "textinput", ""));
        assertFalse(v.isClosed());
    }
}
