/*
 * Drives the editing of detail rows on a plan-editing bill. Each entry row picks a bizentity, and
 * the dimension text fields dim_1 to dim_12 on that row are filled through popups rather than
 * typed. Clicking a dimension field finds that dimension's setting on the row's bizentity, builds
 * a FieldBuildBean describing the target field, and opens either a filtered base-data list or the
 * ifp_textinput form. The choice comes back through closedCallBack, which shows display text in
 * the dim field and stores the raw value in the row's subentryentity. The bizentity F7 is limited
 * to the plan template's objects, and a successful change operation opens a new adjustment bill.
 */
package kd.tmc.ifp.formplugin.planedit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.sdk.tmc.ifp.expoint.planedit.IPlanEditBasedataF7Filter2Dev;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.ifp.common.bean.FieldBuildBean;
import kd.tmc.ifp.common.enums.FieldTypeEnum;
import kd.tmc.ifp.formplugin.common.AbstractLoadColumnsEdit;

/**
 * module:预算--预算编制单
 *
 */
public class DetailPlanEdit extends AbstractLoadColumnsEdit implements BeforeF7SelectListener {

    /**
     * Shared logger; it records the built FieldBuildBean and the callback action id so popup round
     * trips can be traced.
     */
    public static final Log logger = LogFactory.getLog(DetailPlanEdit.class);

    @Override
    public void registerListener(EventObject e) {
        // The bizentity F7 listener routes to beforeF7Select, which limits the list to the plan
        // template's objects.
        BasedataEdit bizentity = this.getControl("bizentity");
        bizentity.addBeforeF7SelectListener(this);
        super.registerListener(e);
        // 为编辑维度注册点击事件
        for (int i = 1; i <= 12; i++) {
            // Dimension controls dim_1 to dim_12 are optional on the layout; any that do not exist
            // are skipped, and each one found sends its button clicks to click().
            TextEdit dimField = this.getControl("dim_" + i);
            if (EmptyUtil.isNoEmpty(dimField)) {
                dimField.addButtonClickListener(this);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        String key = e.getProperty().getName();
        // Only the first change-set entry is read, so rowIndex is the row of that first change.
        Object newValue = e.getChangeSet()[0].getNewValue();
        Object oldValue = e.getChangeSet()[0].getOldValue();
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        switch (key) {
            //编制对象
            case "bizentity":
                // A non-null value equal to the old one is a no-op; when both are null the
                // dimensions are still cleared.
                if (newValue != null && newValue.equals(oldValue)) {
                    return;
                }
                // 清空编辑维度
                for (int i = 1; i <= 12; i++) {
                    TextEdit dimField = this.getControl("dim_" + i);
                    if (EmptyUtil.isNoEmpty(dimField)) {
                        // A new bizentity makes the old dimension values meaningless, so each
                        // existing dim field on the changed row is overwritten with a single
                        // space; its subentryentity rows are not touched here.
                        this.getModel().setValue("dim_" + i, " ", rowIndex);
                    }
                }
                break;
            case "plantpl":
                // 切换计划模板时,控制展示的指标
                if (newValue != null && !newValue.equals(oldValue)) {
                    // Both inherited column setters run only when a different, non-null template
                    // is chosen; clearing the template leaves the columns as they were.
                    setBizColumnsPageProp((DynamicObject) newValue);
                    // 根据计划模板设置金额指标是否可见
                    setAmtColumnsPageProp((DynamicObject) newValue);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult opResult = args.getOperationResult();
        // Nothing follows a failed operation or one with no result, so the view is refreshed and
        // the adjustment bill opened only on success.
        if (EmptyUtil.isEmpty(opResult) || !opResult.isSuccess()) {
            return;
        }
        switch (operateKey) {
            case "save":
                this.getView().updateView();
                break;
            case "change":
                // After a successful change, a new ifp_planadjust bill is opened that points back
                // at this bill.
                showPlanAdjustBill();
                break;
            default:
                break;
        }

    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // 点击编辑维度文本框
        if (key.startsWith("dim_")) {
            // 1.校验编制对象
            int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject rowInfo = this.getModel().getEntryEntity("entryentity").get(rowIndex);
            DynamicObject bizEntity = rowInfo.getDynamicObject("bizentity");
            if (EmptyUtil.isEmpty(bizEntity)) {
                throw new KDBizException(ResManager.loadKDString("请先选择编制对象。", "DetailPlanEdit_01",
                        "tmc-ifp-formplugin", new Object[0]));
            }
            // 2.根据维度key获取对应实体,弹出对应form或者列表
            String entityName = bizEntity.getDynamicObject("bizentity").getString("number");
            // The row's bizentity holds a dimentry collection in which each row maps an
            // edit-dimension key such as dim_3 to a business property, a default value list and
            // flags.
            DynamicObjectCollection dimEntry = bizEntity.getDynamicObjectCollection("dimentry");
            // 根据key去获取到原来业务字段
            Optional<DynamicObject> dimSetInfoOptional = dimEntry.stream()
                    .filter(o -> o.getString("editdim").equals(key)).findFirst();
            // If no dimentry row matches the clicked key, or the business object number is empty,
            // the click does nothing and shows no message.
            if (dimSetInfoOptional.isPresent() && EmptyUtil.isNoEmpty(entityName)) {
                // 2.获取f7参数
                FieldBuildBean fieldBean = getFieldBuildBean(rowInfo, entityName, dimSetInfoOptional.get(), key);
                if (EmptyUtil.isNoEmpty(fieldBean)) {
                    logger.info("fieldBean={}", fieldBean.toString());
                    showBillF7(fieldBean, key);
                }
            }
        }
    }

    /**
     * Returns the header's plantpl value, or null when no plan template is selected.
     */
    @Override
    public DynamicObject getPlanTplInfo() {
        return (DynamicObject) this.getModel().getValue("plantpl");
    }

    private void showBillF7(FieldBuildBean fieldBean, String key) {
        // 组装根据字段数据类型渲染表单
        String type = fieldBean.getFieldTypeEnum().getValue();
        String fieldBeanStr = SerializationUtils.toJsonString(fieldBean);
        logger.info("fieldBeanStr={}", fieldBeanStr);
        if ("BasedataField".equals(type)) {
            // 如果type是BasedataField,则弹出列表的F7
            ListShowParameter parameter = ShowFormHelper.createShowListForm(fieldBean.getBasedataType(),
                    fieldBean.getMulSelect(), 0, true);
            // 设置过滤,展示启用中的数据
            QFilter qFilter = new QFilter("enable", "=", BaseEnableEnum.ENABLE.getValue());
            String basedataType = fieldBean.getBasedataType();
            String fieldProp = fieldBean.getDimProp();
            // 带出银行机构功能点
            if ("bos_org".equals(basedataType)) {
                // For organisation base data, the list gets the function id shown, and the rows
                // are limited to the bank organisations the current user is authorised for in this
                // app on ifp_planedit.
                parameter.setCustomParam("orgFuncId", "08");
                long currUserId = RequestContext.get().getCurrUserId();
                String appId = getView().getFormShowParameter().getAppId();
                // 获取基础资料的权限
                List<Long> ids = TmcOrgDataHelper.getNewAuthorizedBankOrgId(currUserId, appId, "ifp_planedit",
                        "47150e89000000ac");
                // A null id list adds no id condition, leaving only the enable filter.
                if (null != ids) {
                    qFilter.and(new QFilter("id", "in", ids));
                }
            }
            dealExtBasedataQFilter(qFilter, fieldProp, basedataType);
            parameter.getListFilterParameter().getQFilters().add(qFilter);
            // The action id carries the type, the dim key and the serialized bean, as in
            // BasedataField##dim_3##{json}, because a list popup returns only the selected rows
            // and closedCallBack needs the bean back to store the value.
            parameter.setCloseCallBack(new CloseCallBack(this, String.format("%s##%s##%s", type, key, fieldBeanStr)));
            this.getView().showForm(parameter);
        } else {
            // 其他类型,弹出ifp_textinput表单
            Map<String, Object> param = new HashMap<>(16);
            param.put("formId", "ifp_textinput");
            param.put("FieldBuildBean", fieldBeanStr);
            // The ifp_textinput form gets the serialized bean as a parameter and returns a filled
            // bean as a JSON string, so the action id here only needs type##key.
            FormShowParameter parameter = FormShowParameter.createFormShowParameter(param);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCloseCallBack(new CloseCallBack(this, String.format("%s##%s", type, key)));
            this.getView().showForm(parameter);
        }
    }

    /**
     * 个性过滤控制
     *
     * @param qFilter,fieldProp,basedataType
     */
    private void dealExtBasedataQFilter(QFilter qFilter, String fieldProp, String basedataType) {
        // Asks the extension point for extra filters built from the model, the dim key and the
        // base-data type.
        PluginProxy<IPlanEditBasedataF7Filter2Dev> pluginProxy = PluginProxy.create(IPlanEditBasedataF7Filter2Dev.class,
                "kd.sdk.tmc.ifp.expoint.planedit.IPlanEditBasedataF7Filter2Dev.getExtBasedataQFilter");
        List<QFilter> qFilters = pluginProxy.callReplace(proxy -> proxy.getExtBasedataQFilter(this.getModel(), fieldProp, basedataType));
        // Only the first returned filter is ANDed into the list filter; a null or empty list
        // leaves the filter unchanged.
        if (EmptyUtil.isNoEmpty(qFilters)) {
            qFilter.and(qFilters.get(0));
        }
    }

    /**
     * 拼装f7参数
     *
     * @param rowInfo     当前行
     * @param entityName  实体
     * @param dimSetInfo  业务字段信息
     * @param dim         编辑维度
     */
    private FieldBuildBean getFieldBuildBean(DynamicObject rowInfo, String entityName, DynamicObject dimSetInfo,
                                             String dim) {
        FieldBuildBean fieldBean = new FieldBuildBean();
        fieldBean.setDimProp(dim);
        fieldBean.setQuerydata(dimSetInfo.getBoolean("querydata"));
        // 是否自定义
        String defVals = dimSetInfo.getString("defval");
        // A custom dimension with a default list is always shown as a single-select combo built
        // from that list, whatever the business property's real type.
        if (dimSetInfo.getBoolean("isdefine") && EmptyUtil.isNoEmpty(defVals)) {
            // 如果是自定义需要获取默认值（默认值,用逗号隔开）,然后分割
            List<String> defItems = new ArrayList<>(10);
            if (defVals.contains(",")) {
                // Splitting "A,B,A" gives items A and B with each value as its own caption,
                // because the map collapses repeats; a value without commas becomes one item.
                defItems = Arrays.stream(defVals.split(",")).collect(Collectors.toList());
            } else {
                defItems.add(defVals);
            }
            fieldBean.setFieldTypeEnum(FieldTypeEnum.COMBOFIELD);
            Map<String, String> results = new HashMap<>(16);
            for (String defItem : defItems) {
                results.put(defItem, defItem);
            }
            // 固定枚举值,此字段属性名称无法获取,所以手动写死
            fieldBean.setFiedlPropTitle(new LocaleString(ResManager.loadKDString("固定枚举值", "DetailPlanEdit_05",
                    "tmc-ifp-formplugin", new Object[0])));
            fieldBean.setItems(results);
            fieldBean.setMulSelect(false);
            // Pre-fills the popup with the value already stored for this dimension, so reopening
            // shows the earlier choice.
            String dimValInfo = getDimValInfo(rowInfo, dim);
            if (EmptyUtil.isNoEmpty(dimValInfo)) {
                fieldBean.setEditFieldVal(dimValInfo);
            }
            return fieldBean;
        }
        // For a non-custom dimension, the business property key is matched against the entity
        // metadata items of the row's business object to find the real field.
        String bizPropVal = dimSetInfo.getString("bizprop");
        // 根据动态实体属性值,获取这个实体的属性
        EntityMetadata entityMetadata = getEntityMetadata(entityName);
        Optional<EntityItem<?>> first = entityMetadata.getItems().stream()
                .filter(o -> bizPropVal.equals(o.getKey())).findFirst();
        if (first.isPresent()) {
            EntityItem<?> entityItem = first.get();
            fieldBean.setFiedlPropTitle(entityItem.getName());
            fieldBean.setFieldProp(bizPropVal);
            // 根据不同的字段类型,构造业务类型,保证动态表单初始化是可以渲染成对应的字段类型
            if (entityItem instanceof BasedataField) {
                // 如果是BasedataField,他的基础资料类型在："baseEntityId"
                String baseEntityId = ((BasedataField) entityItem).getBaseEntityId();
                // The base-data field stores the base entity's metadata id; its number, read from
                // bos_entitymeta, is the form id that the list popup opens.
                DynamicObject bizentity = TmcDataServiceHelper.loadSingleFromCache("bos_entitymeta",
                        new QFilter("id", "=", baseEntityId).toArray());
                // If no metadata row is found, this branch falls through to the unsupported-type
                // exception below.
                if (EmptyUtil.isNoEmpty(bizentity)) {
                    fieldBean.setFieldTypeEnum(FieldTypeEnum.BASEDATAFIELD);
                    fieldBean.setBasedataType(bizentity.getString("number"));
                    fieldBean.setMulSelect(false);
                    return fieldBean;
                }
            } else if (entityItem instanceof ComboField) {
                List<ComboItem> items = ((ComboField) entityItem).getItems();
                fieldBean.setFieldTypeEnum(FieldTypeEnum.COMBOFIELD);
                Map<String, String> results = new HashMap<>(16);
                for (ComboItem item : items) {
                    // Combo options keep the field's own stored values as keys and their captions
                    // in the current locale as labels.
                    results.put(item.getValue(), item.getCaption().getLocaleValue());
                }
                fieldBean.setItems(results);
                fieldBean.setMulSelect(false);
                String dimValInfo = getDimValInfo(rowInfo, dim);
                if (EmptyUtil.isNoEmpty(dimValInfo)) {
                    fieldBean.setEditFieldVal(dimValInfo);
                }
                return fieldBean;
            } else if (entityItem instanceof CheckBoxField) {
                // A checkbox is shown as a two-item combo with "1" for yes and "0" for no; unlike
                // the other combo paths, multi-select is not set here.
                fieldBean.setFieldTypeEnum(FieldTypeEnum.COMBOFIELD);
                Map<String, String> results = new HashMap<>();
                results.put("1", ResManager.loadKDString("是", "DetailPlanEdit_02",
                        "tmc-ifp-formplugin", new Object[0]));
                results.put("0", ResManager.loadKDString("否","DetailPlanEdit_03",
                        "tmc-ifp-formplugin",new Object[0]));
                fieldBean.setItems(results);
                String dimValInfo = getDimValInfo(rowInfo, dim);
                if (EmptyUtil.isNoEmpty(dimValInfo)) {
                    fieldBean.setEditFieldVal(dimValInfo);
                }
                return fieldBean;
            } else if (entityItem instanceof TextField) {
                fieldBean.setFieldTypeEnum(FieldTypeEnum.TEXTFIELD);
                String dimValInfo = getDimValInfo(rowInfo, dim);
                if (EmptyUtil.isNoEmpty(dimValInfo)) {
                    fieldBean.setEditFieldVal(dimValInfo);
                }
                return fieldBean;
            }
        }
        // Reached when the business property is not on the entity, the base entity cannot be
        // found, or the field is not base data, combo, checkbox or text.
        throw new KDBizException(ResManager.loadKDString("不支持该类型的字段", "DetailPlanEdit_04",
                "tmc-ifp-formplugin", new Object[0]));
    }

    /**
     * 获取当前行已经存过的值
     *
     * @return 编辑框值
     */
    String getDimValInfo(DynamicObject curRow, String dim) {
        // Searches the row's subentryentity for the first row whose subdimtype equals the dim key
        // and returns its subfieldval; null means nothing has been stored for that dimension yet.
        DynamicObjectCollection curRowSubEntry = curRow.getDynamicObjectCollection("subentryentity");
        Optional<DynamicObject> dimSetInfoOptional = curRowSubEntry.stream().filter(o -> o.getString("subdimtype").equals(dim))
                .findFirst();
        if (dimSetInfoOptional.isPresent()) {
            DynamicObject saveInfo = dimSetInfoOptional.get();
            return saveInfo.getString("subfieldval");
        }
        return null;
    }


    /**
     * 获取实体元数据
     *
     * @param entity 元数据标识
     */
    private EntityMetadata getEntityMetadata(String entity) {
        // Resolves the business object number to a form id, reads that form's runtime metadata,
        // and uses the form's entity id to read the entity metadata that lists the fields.
        MetadataReader reader = new MetadataReader();
        String formId = reader.loadIdByNumber(entity, MetaCategory.Form);
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        return (EntityMetadata) MetadataDao.readRuntimeMeta(formMetadata.getEntityId(), MetaCategory.Entity);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();
        // An empty return, such as a popup closed without a choice, changes nothing.
        if (EmptyUtil.isEmpty(returnData)) {
            return;
        }
        if (actionId.contains("##")) {
            String[] actionIdArray = actionId.split("##");
            // Index 0 is the field type and index 1 the dim key; index 2 exists only for base-data
            // callbacks.
            String type = actionIdArray[0];
            String key = actionIdArray[1];
            // 在单据体中显示字段
            int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            switch (type) {
                case "ComboField":
                case "TextField":
                    FieldBuildBean fieldBuildBean = SerializationUtils.fromJsonString((String) returnData, FieldBuildBean.class);
                    if (EmptyUtil.isEmpty(fieldBuildBean)) {
                        return;
                    }
                    // The form's chosen values are joined with commas for display in the dim
                    // field, so a multi-value text shows as "a,b".
                    this.getModel().setValue(key, String.join(",", fieldBuildBean.getFieldVal()), rowIndex);
                    // 保存对应数据
                    setSubEntryVal(fieldBuildBean, rowIndex);
                    break;
                case "BasedataField":
                    if (returnData instanceof ListSelectedRowCollection) {
                        String fieldBeanStr = actionIdArray[2];
                        logger.info("actionIdArray={}", actionId);
                        // 因为fieldBean此时已经丢失,但是实体字段没有丢失,故可通过此id,获取对应的实体字段值
                        fieldBuildBean = SerializationUtils.fromJsonString(fieldBeanStr, FieldBuildBean.class);
                        if (EmptyUtil.isEmpty(fieldBuildBean)) {
                            return;
                        }
                        // 获取返回值(此处应当是存id,但是单据体中其他类型存的都是name,就不改了)
                        ListSelectedRow listSelectedRow = ((ListSelectedRowCollection) returnData).get(0);
                        this.getModel().setValue(key, listSelectedRow.getName(), rowIndex);
                        fieldBuildBean.setFieldValSave(String.valueOf(listSelectedRow.getPrimaryKeyValue()));
                        // 保存对应数据
                        setSubEntryVal(fieldBuildBean, rowIndex);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 根据弹窗选择返回值,赋值对应的子录值
     */
    void setSubEntryVal(FieldBuildBean fieldBuildBean, int rowIndex) {
        // 将选中值保存在entryentity实体上
        DynamicObject curRow = this.getModel().getEntryRowEntity("entryentity", rowIndex);
        DynamicObjectCollection curRowSubEntry = curRow.getDynamicObjectCollection("subentryentity");
        String dimProp = fieldBuildBean.getDimProp();
        // Collectors.toMap throws on a duplicate key, so the rule of one subdimtype per row must
        // hold before this runs.
        Map<String, DynamicObject> subdimtypeMap = curRowSubEntry.stream()
        .collect(Collectors.toMap(o -> o.getString("subdimtype"), o -> o));
        DynamicObject dimRowInfo = subdimtypeMap.get(dimProp);
        if (EmptyUtil.isEmpty(dimRowInfo)) {
            dimRowInfo = curRowSubEntry.addNew();
        }
        dimRowInfo.set("subdimtype", dimProp);
        dimRowInfo.set("subfieldtype", fieldBuildBean.getFieldTypeEnum().getValue());
        String basedataType = fieldBuildBean.getBasedataType();
        // The base-data type and the saved value are written only when present, so an empty saved
        // value keeps whatever the row already held.
        if (EmptyUtil.isNoEmpty(basedataType)) {
            dimRowInfo.set("subbasedatetype", basedataType);
        }
        dimRowInfo.set("subfieldprop", fieldBuildBean.getFieldProp());
        dimRowInfo.set("subquerydata", fieldBuildBean.getQuerydata());
        String fieldValSave = fieldBuildBean.getFieldValSave();
        if (EmptyUtil.isNoEmpty(fieldValSave)) {
            dimRowInfo.set("subfieldval", fieldValSave);
        }
        // Only the sub-entry grid is refreshed to show the updated row.
        this.getView().updateView("subentryentity");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        switch (key) {
            //编制对象
            case "bizentity":
                ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
                DynamicObject planTplDo = (DynamicObject) this.getModel().getValue("plantpl");
                // Without a plan template there is no list of allowed objects, so the F7 is
                // cancelled with an error message.
                if (EmptyUtil.isEmpty(planTplDo)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请先选择计划模板。",
                            "DetailPlanEdit_06", "tmc-ifp-formplugin", new Object[0]));
                    e.setCancel(true);
                    return;
                }
                DynamicObjectCollection bizEntityMap = planTplDo.getDynamicObjectCollection("bizentitymap");
                // The template's bizentitymap rows each reference an allowed object; their primary
                // keys form the id list the F7 is limited to.
                Object[] bizEntityMapIds = bizEntityMap.stream().map(c -> c.getDynamicObject("fbasedataid").getPkValue()).toArray();
                QFilter qFilter = new QFilter("id", "in", bizEntityMapIds);
                showParameter.getListFilterParameter().getQFilters().add(qFilter);
                break;
            default:
                break;
        }
    }

    /**
     * 显示预算预算/预算滚动调整单界面
     */
    private void showPlanAdjustBill() {
        // A new ifp_planadjust bill opens in a main-window tab and receives this bill's id as the
        // planeditid custom parameter.
        BillShowParameter parameter = new BillShowParameter();
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("ifp_planadjust");
        parameter.setCustomParam("planeditid", this.getModel().getValue("id"));
        this.getView().showForm(parameter);
    }
}
