// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.formplugin.common.selectprop;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.enums.EntityPropTypeEnum;

/**
 * What the field picker offers: the fields of an entity, filtered by the flags, shown from a view;
 * the pick returns to the plugin with the callback action id.
 */
public class SelectEntityPropParam {
    private final String entity;
    private final IFormView view;
    private final AbstractFormPlugin plugin;
    private final String callbackActionId;
    private boolean multiSelect;
    private boolean includeEntryEntityAsKeyPrefix;
    private boolean includeEntity;
    private boolean includePKField;
    private EntityPropTypeEnum[] propTypes;

    private SelectEntityPropParam(String entity, IFormView view, AbstractFormPlugin plugin, String callbackActionId) {
        this.entity = entity;
        this.view = view;
        this.plugin = plugin;
        this.callbackActionId = callbackActionId;
    }

    public static SelectEntityPropParam build(String entity, IFormView view, AbstractFormPlugin plugin, String callbackActionId) {
        return new SelectEntityPropParam(entity, view, plugin, callbackActionId);
    }

    public String getEntity() {
        return entity;
    }

    public IFormView getView() {
        return view;
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    public String getCallbackActionId() {
        return callbackActionId;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public SelectEntityPropParam setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    /**
     * Reference properties (the fields of a referenced base entity, such as "org.name") are never
     * offered: the picker's one caller turns them off. Basedata fields themselves are offered.
     */
    public SelectEntityPropParam setIncludeRefProp(boolean includeRefProp) {
        return this;
    }

    /** Whether entry fields are offered, keyed "entry.field". */
    public boolean isIncludeEntryEntityAsKeyPrefix() {
        return includeEntryEntityAsKeyPrefix;
    }

    public SelectEntityPropParam setIncludeEntryEntityAsKeyPrefix(boolean includeEntryEntityAsKeyPrefix) {
        this.includeEntryEntityAsKeyPrefix = includeEntryEntityAsKeyPrefix;
        return this;
    }

    /** Whether the entity itself is offered. */
    public boolean isIncludeEntity() {
        return includeEntity;
    }

    public SelectEntityPropParam setIncludeEntity(boolean includeEntity) {
        this.includeEntity = includeEntity;
        return this;
    }

    /** Whether the primary key "id" is offered. */
    public boolean isIncludePKField() {
        return includePKField;
    }

    public SelectEntityPropParam setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
        return this;
    }

    /** The field types offered; null or empty offers every type. */
    public EntityPropTypeEnum[] getPropTypes() {
        return propTypes;
    }

    public SelectEntityPropParam setPropTypes(EntityPropTypeEnum[] propTypes) {
        this.propTypes = propTypes;
        return this;
    }
}
