/*
 * Edits the mapping between a business object (bizentity) and a dimension column set (columnset),
 * kept in the "dimentry" entry grid. The editdim dropdown and the pre-filled entry rows come from
 * the selected column set's visible dimension rows. The bizprop dropdown comes from the fields of
 * the selected business object. Changing either header field rebuilds the parts that depend on it,
 * then rewrites name and number from both. A record that is already referenced opens read-only.
 */
package kd.tmc.ifp.formplugin.basedata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.tmc.fbp.common.helper.ExpressionFromHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/***
 * @ClassName : BizEntityMapEdit
 *
 * @Description : 业务对象与维度的映射
 */
public class BizEntityMapEdit extends AbstractBasePlugIn {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // Only the first change-set item is read, so the handler acts on one changed value per
        // event.
        Object newValue = e.getChangeSet()[0].getNewValue();
        Object oldValue = e.getChangeSet()[0].getOldValue();
        switch (key) {
            case "columnset":
                // A change whose new value equals the old one is ignored; a cleared value (null)
                // still runs the rebuild below.
                if (newValue != null && newValue.equals(oldValue)) {
                    break;
                }
                // 维度表头变更，批量添加维度字段
                batchAddDimColumnInfo();
                // 自动设置名称和编码
                autoSetNameAndNum();
                break;
            case "bizentity":
                if (newValue != null && newValue.equals(oldValue)) {
                    break;
                }
                // 重新初始化业务字段下拉框
                initBillBusinessFieldComboEditControl();
                // 清空分录字段值避免数据不对应
                clearEntryVal();
                // 自动设置名称和编码
                autoSetNameAndNum();
                break;
            default:
                break;
        }

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 批量添加维度字段
        batchAddDimColumnInfo();
    }

    @Override
    public void afterBindData(EventObject e) {
        // Dropdown items live on the view controls, not in the saved data, so they are rebuilt on
        // every bind. This covers loaded records, which never pass through afterCreateNewData.
        super.afterBindData(e);
        // 搜集维度字段FieldCode
        List<ComboItem> editDimComboItems = getEditDimList();
        // 初始化维度字段下拉框控件
        initEditDimComboEditControl(editDimComboItems);
        // 初始化业务单据字段下拉框
        initBillBusinessFieldComboEditControl();
    }
    /**
     * 实体是否被引用
     * @param e 事件对象
     */
    public void afterLoadData(EventObject e) {
        // A record counts as referenced in either of two cases: the platform's reference check
        // reports it, or some ifp_planedittpl holds its id in the bizentitymap multi-value field.
        boolean isRef = BaseDataRefrenceHelper.isRefrenced(this.getModel().getDataEntityType().getName(), this.getModel().getDataEntity().getPkValue());
        if (!isRef) {
            isRef = TmcDataServiceHelper.exists("ifp_planedittpl", new QFilter("bizentitymap.fbasedataid.id", "=", this.getModel().getValue("id")).toArray());
        }
        if (isRef) {
            // 将界面状态置为查看态
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        }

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

        // A failed save leaves the view as it was. Only a successful save is redrawn to show the
        // stored values.
        if ("save".equals(operateKey) && opResult.isSuccess()) {
            this.getView().updateView();
        }
    }

    /***
     * @Description : 批量添加指定维度字段到分录
     */
    private void batchAddDimColumnInfo() {
        // The dropdown is refreshed before the empty check. When no column set is chosen, the
        // editdim options are still cleared.
        List<ComboItem> comboItems = getEditDimList();
        initEditDimComboEditControl(comboItems);
        if (EmptyUtil.isEmpty(comboItems)) {
            return;
        }
        List<Map<String, Object>> dataMap = new ArrayList<>(10);
        // Each row gets only its editdim value, and rows follow the column set's order. For
        // example, three visible dimensions yield three rows.
        for (ComboItem comboItem : comboItems) {
            Map<String, Object> data = new HashMap<>();
            data.put("editdim", comboItem.getValue());
            dataMap.add(data);
        }
        // 批量填充值
        TmcViewInputHelper.batchFillEntity("dimentry", (AbstractFormDataModel) this.getModel(), dataMap);
    }

    /***
     * @Description : 切换修改业务对象，清空分录值避免数据不对应
     */
    private void clearEntryVal() {
        // 获取分录数据
        DynamicObjectCollection dimEntry = this.getModel().getEntryEntity("dimentry");
        // The bizprop and defval cells are set to a single space on every row, not removed. The
        // rows and their editdim values stay.
        for(int i = 0; i < dimEntry.size(); i++) {
            this.getModel().setValue("bizprop", " ", i);
            this.getModel().setValue("defval", " ", i);
        }
    }

    /**
     * @Description : 获取维度字段组
     * @return : java.util.List<kd.bos.form.field.ComboItem>
     */
    private List<ComboItem> getEditDimList() {
        DynamicObject columnSetDO = (DynamicObject) this.getModel().getValue("columnset");
        if(EmptyUtil.isEmpty(columnSetDO)) {
            // Callers must handle null, which means no column set is chosen. This differs from an
            // empty list, which means a column set whose rows are all hidden.
            return null;
        }

        List<ComboItem> result = new ArrayList<>();
        DynamicObjectCollection dimentrys = columnSetDO.getDynamicObjectCollection("dimentry");
        for(DynamicObject dimentry : dimentrys) {
            // Rows flagged unvisible in the column set are left out of both the dropdown and the
            // auto-filled rows.
            boolean unvisible = dimentry.getBoolean("unvisible");
            if(!unvisible) {
                String editdim = dimentry.getString("editdim");
                // The caption is the row's viewname and the stored value is its editdim code.
                result.add( new ComboItem(new LocaleString(dimentry.getString("viewname")), editdim));
            }
        }
        return result;
    }

    /**
     * @Description : 初始化维度字段下拉框控件
     * @Param : java.util.List<kd.bos.form.field.ComboItem> editDimComboItems
     * @return : void
     */
    private void initEditDimComboEditControl(List<ComboItem> editDimComboItems) {
        ComboEdit editdimCombo = this.getControl("editdim");
        if (EmptyUtil.isEmpty(editDimComboItems)) {
            // A null or empty list becomes an empty item list, so the control never keeps options
            // from an earlier selection.
            editdimCombo.setComboItems(Collections.emptyList());
            return;
        }
        editdimCombo.setComboItems(editDimComboItems);
    }

    /***
     * @Description : 初始化业务单据字段下拉框
     */
    private void initBillBusinessFieldComboEditControl() {
        ComboEdit businessBillComboEdit = this.getControl("bizprop");
        // 获取业务实体动态对象
        DynamicObject bizEntity = (DynamicObject) this.getModel().getValue("bizentity");
        if (EmptyUtil.isEmpty(bizEntity)) {
            // With no business object chosen, the dropdown is emptied so old field options cannot
            // be picked.
            businessBillComboEdit.setComboItems(Collections.emptyList());
            return;
        }
        // 获取业务实体编码
        String businessBill = bizEntity.getString("number");
        // 获取业务实体对应的所有字段
        Map<String, LocaleString> fieldColumn = getFields(businessBill);
        List<ComboItem> businessBillComboItemList = new ArrayList<>(fieldColumn.size());
        for (Map.Entry<String, LocaleString> entry : fieldColumn.entrySet()) {
            LocaleString displayName = entry.getValue();
            String key = entry.getKey();
            ComboItem comboItem = new ComboItem();
            // The caption shows both parts. For example, a field "amount" whose display name is
            // "Amount" reads "Amount(amount)", while the stored value stays "amount".
            comboItem.setCaption(new LocaleString(String.format("%1$s(%2$s)", displayName, key)));
            comboItem.setValue(key);
            businessBillComboItemList.add(comboItem);
        }
        // The items follow the iteration order of the map from getFields, which carries no defined
        // order.
        businessBillComboEdit.setComboItems(businessBillComboItemList);
    }

    /**
     * @Description : 获取实体字段列表
     * @Param  : java.lang.String businessBill 实体编码
     * @return : java.util.Map<java.lang.String, kd.bos.dataentity.entity.LocaleString>
     */
    private Map<String, LocaleString> getFields(String businessBill) {
        // 表达式字段
        Map<String, LocaleString> fieldColumn = ExpressionFromHelper.getFieldColumn(businessBill, false, true, new String[0]);
        // Keeps only the expression fields whose key is also a field of the object's main entity.
        // For example, with expression keys {a, b} and main-entity fields {a, c}, only a is kept.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(businessBill);
        // 主实体的字段集合
        Set<String> keySet = dataEntityType.getAllEntities().get(businessBill).getFields().keySet();
        // 取交集；表达式字段在实体数据类型的节点
        return fieldColumn.entrySet().stream()
                .filter(entry -> keySet.contains(entry.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }


    /***
     * @Description : 自动设置名称和编码
     * 业务对象 + 维度表头的名称和编码
     */
    void autoSetNameAndNum() {
        DynamicObject bizEntity = (DynamicObject) this.getModel().getValue("bizentity");
        DynamicObject columnSet = (DynamicObject) this.getModel().getValue("columnset");

        // Nothing is written unless both header values are set. Clearing one of them leaves the
        // previous name and number in place.
        if (EmptyUtil.isNoEmpty(columnSet) && EmptyUtil.isNoEmpty(bizEntity)) {

            // Each part is built as "business object (column set)". For example, names "Payment"
            // and "Monthly" give "Payment(Monthly)", and numbers are combined the same way.
            String name = String.format("%1$s(%2$s)", bizEntity.getString("name"), columnSet.getString("name"));
            String number = String.format("%1$s(%2$s)", bizEntity.getString("number"), columnSet.getString("number"));

            this.getModel().setValue("name", name);
            this.getModel().setValue("number", number);
        }
    }
}
