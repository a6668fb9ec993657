// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.formplugin.common.selectprop;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.tmc.fbp.common.enums.EntityPropTypeEnum;

/**
 * The field picker: offers the fields of an entity as the param says and returns the pick
 * ("key,caption") to the plugin through the close callback.
 */
public class SelectEntityPropHelper {
    /** The form the picker opens in. */
    private static final String PICKER_FORM = "bos_entityprop_select";
    /** Implicit row fields that are no business fields. */
    private static final List<String> ROW_FIELDS = List.of("seq", "pid");

    /** Shows the picker with the candidate fields of the param's entity. */
    public static void showSelectProps(SelectEntityPropParam param) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(PICKER_FORM);
        parameter.setCustomParam("props", getProps(param));
        parameter.setCustomParam("multiSelect", param.isMultiSelect());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(param.getPlugin(), param.getCallbackActionId()));
        param.getView().showForm(parameter);
    }

    /** The candidates as "key,caption": the entity (when asked), header fields, then entry fields. */
    private static List<String> getProps(SelectEntityPropParam param) {
        List<String> props = new ArrayList<>();
        MainEntityType type = EntityMetadataCache.getDataEntityType(param.getEntity());
        if (type == null) {
            return props;
        }
        if (param.isIncludeEntity()) {
            String name = type.getMeta().getString("name");
            props.add(type.getName() + "," + (name == null ? type.getName() : name));
        }
        addFields(props, type, "", param);
        if (param.isIncludeEntryEntityAsKeyPrefix()) {
            for (EntityType entry : type.getAllEntities().values()) {
                if (entry != type) {
                    addFields(props, entry, entry.getName() + ".", param);
                }
            }
        }
        return props;
    }

    private static void addFields(List<String> props, EntityType type, String prefix, SelectEntityPropParam param) {
        for (FieldProp prop : type.getFields().values()) {
            if (accepts(prop, type, param)) {
                props.add(prefix + prop.getName() + "," + (prop.getCaption() == null ? prop.getName() : prop.getCaption()));
            }
        }
    }

    private static boolean accepts(FieldProp prop, EntityType type, SelectEntityPropParam param) {
        String name = prop.getName();
        if ("id".equals(name)) {
            return param.isIncludePKField();
        }
        if (type.getParent() != null && ROW_FIELDS.contains(name)) {
            return false;
        }
        EntityPropTypeEnum[] propTypes = param.getPropTypes();
        if (propTypes == null || propTypes.length == 0) {
            return true;
        }
        for (EntityPropTypeEnum propType : propTypes) {
            if (propType == EntityPropTypeEnum.AMOUNT && "decimal".equals(prop.getType())
                    || propType == EntityPropTypeEnum.DATE && "date".equals(prop.getType())) {
                return true;
            }
        }
        return false;
    }
}
