/*
 * Edits a dimension column set, a list of dimension rows in "dimentry" with flags for hidden
 * (unvisible) and required (mustinput). The dimension choices are read from the runtime metadata
 * of the ifp_planedittpl form: the items of its "entryentity" whose key starts with "dim_". A new
 * record gets one row per such dimension. Rows are kept so that hidden rows always form a block at
 * the end of the list. A referenced column set opens read-only and shows which mappings and
 * templates use it.
 */
package kd.tmc.ifp.formplugin.basedata;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class EditColumnSetEdit extends AbstractBasePlugIn {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // getEditDimList never returns null, so this method loops over the result without a check.
        // No "dim_" items gives zero rows.
        List<ComboItem> comboItems = getEditDimList();
        ComboEdit editdimCombo = this.getControl("editdim");
        editdimCombo.setComboItems(comboItems);
        List<Map<String, Object>> dataMap = new ArrayList<>(10);
        for (ComboItem comboItem : comboItems) {
            Map<String, Object> data = new HashMap<>();
            data.put("editdim", comboItem.getValue());
            dataMap.add(data);
        }
        // 批量填充值
        TmcViewInputHelper.batchFillEntity("dimentry", (AbstractFormDataModel) this.getModel(), dataMap);
    }

    /**
     * 表单操作后
     * @param args 操作参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        // 获取操作标识
        String operateKey = args.getOperateKey();
        // 获取操作结果，可据此判断操作是否成功
        OperationResult opResult = args.getOperationResult();
        if ("save".equals(operateKey) && opResult.isSuccess()) {
            // 刷新界面
            this.getView().updateView();
        }
    }

    /***
     * 实体是否被引用
     * @param e 事件对象
     */
    public void afterLoadData(EventObject e) {
        boolean isRef = BaseDataRefrenceHelper.isRefrenced(this.getModel().getDataEntityType().getName(),this.getModel().getDataEntity().getPkValue());
        if (!isRef) {
            // The column set also counts as referenced when any ifp_bizentitymap record points to
            // it through columnset.
            isRef = TmcDataServiceHelper.exists("ifp_bizentitymap", new QFilter("columnset.id", "=", this.getModel().getValue("id")).toArray());

        }
        if (isRef) {
            // 将界面状态置为查看态
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            // 业务实体已引用提示
            showRefedTips();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        Object newValue = e.getChangeSet()[0].getNewValue();
        Object oldValue = e.getChangeSet()[0].getOldValue();
        switch (key) {
            case "unvisible":
                // This handler has no null check, so the unvisible value is taken to be a non-null
                // Boolean.
                if (!newValue.equals(oldValue)) {
                    int rowIndex = this.getModel().getEntryCurrentRowIndex("dimentry");
                    DynamicObjectCollection dimentrys = this.getModel().getEntryEntity("dimentry");
                    if ((boolean)newValue) {
                        // Hiding a row also hides every row below it, sets their mustinput to
                        // false and disables that cell. For example, with five rows, hiding row 2
                        // hides rows 2, 3 and 4.
                        for (int i = rowIndex; i < dimentrys.size(); i++) {
                            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "unvisible", true, i);
                            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(),"mustinput", false, i);
                            this.getView().setEnable(false, i, "mustinput");
                        }
                        break;
                    } else {
                        // Showing a row also shows every row above it and re-enables their
                        // mustinput cells. For example, showing row 3 makes rows 0 to 3 visible,
                        // while row 4 stays hidden. The mustinput values cleared earlier are not
                        // restored.
                        for (int i = 0; i <= rowIndex; i++) {
                            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "unvisible", false, i);
                            this.getView().setEnable(true, i, "mustinput");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /***
     * 获取维度字段Code列表
     * @return : java.util.List<kd.bos.form.field.ComboItem>
     */
    private List<ComboItem> getEditDimList() {
        EntityMetadata entityMetadata = getEntityMetadata("ifp_planedittpl");
        List<Entity<?,?>> entitys = entityMetadata.getEntitys();
        List<ComboItem> comboItems = new ArrayList<>(3);

        // 获取分录实体
        for (Entity<?, ?> entity : entitys) {
            String headProp = entity.getKey();
            if ("entryentity".equals(headProp)) {
                // 根据key过滤
                List<EntityItem<?>> items = entity.getItems();
                // Only the "entryentity" block is used. The option captions are the items' names,
                // and the stored values are keys such as "dim_…". If several entities shared that
                // key, the last one would win.
                comboItems = items.stream().filter(o -> o.getKey().startsWith("dim_")).map((o) -> new ComboItem(o.getName(), o.getKey())).collect(Collectors.toList());
            }
        }
        return comboItems;
    }

    /**
     * @Description : 初始化事件
     * @Param  : java.util.EventObject e
     * @return : void
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 第一行不允许修改不可见选项
        this.getView().setEnable(false, 0, "unvisible");
        // 搜集维度字段FieldCode
        List<ComboItem> comboItems = getEditDimList();
        ComboEdit editdimCombo = this.getControl("editdim");
        editdimCombo.setComboItems(comboItems);
        DynamicObjectCollection dimEntrys = this.getModel().getEntryEntity("dimentry");
        // Enable states are not saved with the data, so mustinput is disabled again on every
        // hidden row each time the form binds.
        for (int i = 0; i < dimEntrys.size(); i++) {
            DynamicObject dimEntry = dimEntrys.get(i);
            if (dimEntry.getBoolean("unvisible")) {
                this.getView().setEnable(false,i,"mustinput");
            }
        }
    }

    /**
     * 获取表单实体的EntityMetadata对象
     * @param entity 表单编码
     */
    private EntityMetadata getEntityMetadata(String entity) {
        MetadataReader reader = new MetadataReader();
        // Resolves the form number to its form id, reads the form's runtime metadata, and then
        // reads the entity metadata that the form points to.
        String formId = reader.loadIdByNumber(entity, MetaCategory.Form);
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        return (EntityMetadata) MetadataDao.readRuntimeMeta(formMetadata.getEntityId(), MetaCategory.Entity);
    }

    /**
     * 显示业务实体已引用提示
     */
    private void showRefedTips() {
        // 实体已被引用,提示信息
        Object id = this.getModel().getValue("id");
        QFilter qFilter = new QFilter("columnset", "=", id);
        // Collects the numbers of the mappings that use this column set. For example, mappings M1
        // and M2 give "M1,M2" in the message.
        DynamicObjectCollection cols = QueryServiceHelper.query("ifp_bizentitymap", "number", new QFilter[]{qFilter});
        DynamicObjectCollection planTplCols = QueryServiceHelper.query("ifp_planedittpl", "number", new QFilter[]{new QFilter("editcolumn", "=", id)});
        if (EmptyUtil.isNoEmpty(cols)) {
            List<String> numberList = cols.stream().map(r -> r.getString("number")).collect(Collectors.toList());
            String tips = ResManager.loadKDString("已被基础资料引用（“编制对象设置”：%s），为保证数据准确性，无法修改。如需修改，请复制或新增数据。", "EditColumnSetEdit_1", "tmc-ifp-formplugin", new Object[]{String.join(",", numberList)});
            // When plan templates also reference the column set through editcolumn, the message
            // switches to a second one that lists both mappings and templates.
            if (EmptyUtil.isNoEmpty(planTplCols)) {
                List<String> tplNumList = planTplCols.stream().map(r -> r.getString("number")).collect(Collectors.toList());
                tips = String.format(ResManager.loadKDString("已被基础资料引用（“编制对象设置”：%1$s；“计划模板”：%2$s），为保证数据准确性，无法修改。如需修改，请复制或新增数据。", "EditColumnSetEdit_2", "tmc-ifp-formplugin", new Object[0]), String.join(",", numberList), String.join(",", tplNumList));
            }
            // The tip stays on screen for 3000 milliseconds.
            this.getView().showTipNotification(tips, 3000);
        } else if (EmptyUtil.isNoEmpty(planTplCols)) {
            // Referenced by plan templates alone: the tip lists the templates.
            String tplNums = planTplCols.stream().map(r -> r.getString("number")).collect(Collectors.joining(","));
            this.getView().showTipNotification(ResManager.loadKDString("已被基础资料引用（“计划模板”：%s），为保证数据准确性，无法修改。如需修改，请复制或新增数据。", "EditColumnSetEdit_3", "tmc-ifp-formplugin", new Object[]{tplNums}), 3000);
        }
    }
}
