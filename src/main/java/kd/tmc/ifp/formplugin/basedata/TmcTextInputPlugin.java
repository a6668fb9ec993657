/*
 * Runs a small dialog that edits one field. The field is described by a FieldBuildBean passed in
 * as JSON under the "FieldBuildBean" custom parameter. When new data is created, the dialog shows
 * one input, which is plain text, a single-choice combo or a multi-choice combo, and hides the
 * other two. It also loads the combo options, sets the caption and fills in any existing value. On
 * OK it reads the shown input back, stores it on a fresh copy of the bean and returns that bean to
 * the parent as JSON.
 */
package kd.tmc.ifp.formplugin.basedata;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.ifp.common.bean.FieldBuildBean;
import kd.tmc.ifp.common.enums.FieldTypeEnum;

public class TmcTextInputPlugin extends AbstractFormPlugin implements ClickListener {

    @Override
    public void initialize() {
        // Without this registration the click method never receives OK clicks, so returnData is
        // never reached.
        this.addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FieldBuildBean fieldBean = getFieldBuildBean();
        if (fieldBean == null) {
            return;
        }
        String fieldType = fieldBean.getFieldTypeEnum().getValue();
        if (FieldTypeEnum.isComboField(fieldType)) {
            Map<String, String> items = fieldBean.getItems();
            ComboEdit categoryComb = this.getControl("comboinput");
            List<ComboItem> comboItems = new ArrayList<>(10);
            for (Map.Entry<String, String> entrys : items.entrySet()) {
                String key = entrys.getKey();
                String value = entrys.getValue();
                // The entry key becomes the option's stored value, and the entry value, passed
                // through loadKDString, becomes its label.
                comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString(value, "TmcTextInputPlugin_01", "tmc-cfm-common")), key));
            }
            categoryComb.setComboItems(comboItems);
        }

        // The hidden list always holds the two inputs that were not chosen, so only one input
        // stays visible.
        for (String falseField : getFieldSetProp(fieldBean, false)) {
            this.getView().setVisible(false, falseField);
        }

        List<String> trueFields = getFieldSetProp(fieldBean, true);
        if (EmptyUtil.isEmpty(trueFields)) {
            return;
        }
        // The visible list holds one key at most, so index 0 is the single shown input.
        String trueField = trueFields.get(0);
        getView().setVisible(true, trueField);
        FieldEdit fieldEdit = getControl(trueField);
        fieldEdit.setCaption(fieldBean.getFiedlPropTitle());

        String editFieldVal = fieldBean.getEditFieldVal();
        if(EmptyUtil.isNoEmpty(editFieldVal)) {
            getModel().setValue(trueField, editFieldVal);
        }
    }

    /**
     * Picks input keys from the field type and the multi-select flag. With visible true it returns
     * the input to show; otherwise it returns the two inputs to hide. For example, a combo field
     * with multi-select on gives mulcomboinput for true, and textinput plus comboinput for false.
     * A null bean gives an empty list.
     */
    private List<String> getFieldSetProp(FieldBuildBean fieldBean, boolean visible) {
        List<String> result = new ArrayList<>(10);
        if (fieldBean == null) {
            return result;
        }


        String fieldType = fieldBean.getFieldTypeEnum().getValue();
        if (visible) {
            if (FieldTypeEnum.isComboField(fieldType)) {
                Boolean mulSelect = fieldBean.getMulSelect();
                if (mulSelect) {
                    result.add("mulcomboinput");
                } else {
                    result.add("comboinput");
                }
            } else {
                result.add("textinput");
            }
        } else {
            if (FieldTypeEnum.isComboField(fieldType)) {
                Boolean mulSelect = fieldBean.getMulSelect();
                if (mulSelect) {
                    result.add("textinput");
                    result.add("comboinput");
                } else {
                    result.add("textinput");
                    result.add("mulcomboinput");
                }
            } else {
                result.add("mulcomboinput");
                result.add("comboinput");
            }
        }
        return result;
    }

    private FieldBuildBean getFieldBuildBean() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String fieldBeanStr = (String) showParameter.getCustomParam("FieldBuildBean");
        if (EmptyUtil.isNoEmpty(fieldBeanStr)) {
            // The bean is deserialized again on every call, so returnData works on a copy that is
            // separate from the one used at load time.
            return SerializationUtils.fromJsonString(fieldBeanStr, FieldBuildBean.class);
        }
        return null;
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey().toLowerCase();
        switch (key) {
            case "btnok":
                returnData();
                break;
            default:
                break;

        }
    }

    private void returnData() {
        FieldBuildBean fieldBean = getFieldBuildBean();
        if (fieldBean == null) {
            return;
        }

        List<String> fieldSetProp = getFieldSetProp(fieldBean, true);
        if (EmptyUtil.isNoEmpty(fieldSetProp)) {
            String fieldProp = fieldSetProp.get(0);
            String fieldValSave = (String) getModel().getValue(fieldProp);
            // An empty input leaves the dialog open and sends nothing to the parent.
            if (EmptyUtil.isEmpty(fieldValSave)) {
                return;
            }
            FieldTypeEnum fieldTypeEnum = fieldBean.getFieldTypeEnum();

            List<String> fieldValList = new ArrayList<>();
            // Only the COMBOFIELD type maps keys to labels; any other type stores the raw text as
            // its label.
            if (fieldTypeEnum == FieldTypeEnum.COMBOFIELD) {
                // The saved value is a comma-separated list of item keys. For example, "a,b" with
                // items {a=Alpha, b=Beta} gives fieldVal "Alpha,Beta", while fieldValSave keeps
                // "a,b".
                String[] splits = fieldValSave.split(",");
                Map<String, String> items = fieldBean.getItems();
                for (String split : splits) {
                    fieldValList.add(items.get(split));
                }
            } else {
                fieldValList.add(fieldValSave);
            }
            fieldBean.setFieldVal(String.join(",", fieldValList));
            fieldBean.setFieldValSave(fieldValSave);
            this.getView().returnDataToParent(SerializationUtils.toJsonString(fieldBean));
            this.getView().close();
        }
    }

}
