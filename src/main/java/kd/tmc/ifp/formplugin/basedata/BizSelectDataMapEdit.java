/*
 * Edits the mapping of fixed property types to fields of a chosen business object, kept in the
 * "datamapentry" grid. A new record gets four fixed rows: amount, date, org and status. Clicking
 * the bizprop button opens a field picker for the current row. The proptype of that row limits the
 * picker to amount or date fields. The picked value comes back through closedCallBack and is
 * written into the same row. Changing the business object blanks every row's picked field, and a
 * referenced record opens read-only.
 */
package kd.tmc.ifp.formplugin.basedata;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.tmc.fbp.common.enums.EntityPropTypeEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.selectprop.SelectEntityPropHelper;
import kd.tmc.fbp.formplugin.common.selectprop.SelectEntityPropParam;
import kd.tmc.ifp.common.enums.BizFieldPropEnum;

/***
 * @ClassName : BizSelectDataMapEdit
 *
 * @Description : 业务字段映射
 */
public class BizSelectDataMapEdit extends AbstractBasePlugIn {


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 给业务字段文本编辑控件注册按钮点击事件
        TextEdit bizPropMap = this.getControl("bizprop");
        // Without this registration, the button on the bizprop text field would never reach click.
        bizPropMap.addButtonClickListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        Object newValue = e.getChangeSet()[0].getNewValue();
        Object oldValue = e.getChangeSet()[0].getOldValue();
        switch (key) {
            case "bizentity":
                // Equal old and new values are skipped. Clearing the business object still blanks
                // the rows.
                if (newValue != null && newValue.equals(oldValue)) {
                    break;
                }
                // 业务对象变更,清空分录业务字段
                DynamicObjectCollection entrys = this.getModel().getEntryEntity("datamapentry");
                for(int i = 0; i < entrys.size(); i++) {
                    // Both the shown field (bizprop) and its stored value (bizpropval) are set to
                    // a single space, so no row keeps a field of the previous object.
                    this.getModel().setValue("bizprop", " ", i);
                    this.getModel().setValue("bizpropval", " ", i);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        if ("bizprop".equals(key)) {
            // The picker acts on whichever row is current when the button is clicked.
            int rowIndex = this.getModel().getEntryCurrentRowIndex("datamapentry");
            DynamicObject bizEntity = (DynamicObject) this.getModel().getValue("bizentity");
            if (EmptyUtil.isEmpty(bizEntity)) {
                // Throwing stops the click before the picker opens, and the message asks the user
                // to choose a business object first.
                throw new KDBizException(ResManager.loadKDString("请先选择业务对象。", "BizSelectDataMapEdit_01", "tmc-ifp-formplugin", new Object[0]));
            }

            DynamicObjectCollection entrys = this.getModel().getEntryEntity("datamapentry");
            DynamicObject entryInfo = entrys.get(rowIndex);
            if (EmptyUtil.isNoEmpty(entryInfo)) {
                // The click key is passed as the callback id, which is why closedCallBack looks
                // for the action id "bizprop". The picker allows single selection only, excludes
                // reference properties, the entity itself and the primary key, and prefixes entry
                // fields with their entry key.
                SelectEntityPropParam param = SelectEntityPropParam.build(bizEntity.getString("number"), this.getView(), this, key)
                        .setMultiSelect(false)
                        .setIncludeRefProp(false)
                        .setIncludeEntryEntityAsKeyPrefix(true)
                        .setIncludeEntity(false)
                        .setIncludePKField(false);

                String propType = entryInfo.getString("proptype");
                // Rows of type ORG or STATUS fall through both checks, so their picker is not
                // limited by field type.
                if (BizFieldPropEnum.AMT.getValue().equals(propType)) {
                    // 仅可选择金额类型字段
                    param.setPropTypes(new EntityPropTypeEnum[]{EntityPropTypeEnum.AMOUNT});
                } else if (BizFieldPropEnum.DATE.getValue().equals(propType)) {
                    // 仅可选择日期类型字段
                    param.setPropTypes(new EntityPropTypeEnum[]{EntityPropTypeEnum.DATE});
                }
                SelectEntityPropHelper.showSelectProps(param);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // 获取返回值
        String returnData = (String)e.getReturnData();
        switch (e.getActionId()) {
            case "bizprop":
                // The current row is read again at close. The result lands in whichever row is
                // current when the picker closes.
                int rowIndex = this.getModel().getEntryCurrentRowIndex("datamapentry");
                // The result is used only if it holds a comma. Its first part becomes bizpropval
                // and its second becomes bizprop. For example, "a,b" sets bizpropval to "a" and
                // bizprop to "b". A result without a comma changes nothing.
                if (returnData != null && returnData.contains(",")) {
                    this.getModel().setValue("bizpropval", returnData.split(",")[0], rowIndex);
                    this.getModel().setValue("bizprop", returnData.split(",")[1], rowIndex);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 批量新增
        batchAddFixPropType();
    }

    /***
     * @Description : 批量新增固定的属性类型
     */
    private void batchAddFixPropType() {
        // Existing rows are deleted first, so the new record always starts with exactly these four
        // rows.
        this.getModel().deleteEntryData("datamapentry");
        List<Map<String, Object>> dataMap = new ArrayList<>(10);
        Map<String, Object> data1 = new HashMap<>();
        data1.put("proptype", BizFieldPropEnum.AMT.getValue());
        Map<String, Object> data2 = new HashMap<>();
        data2.put("proptype", BizFieldPropEnum.DATE.getValue());
        Map<String, Object> data3 = new HashMap<>();
        data3.put("proptype", BizFieldPropEnum.ORG.getValue());
        Map<String, Object> data4 = new HashMap<>();
        data4.put("proptype", BizFieldPropEnum.STATUS.getValue());
        // The rows are added in the order AMT, DATE, ORG, STATUS, which is the order the user
        // sees.
        dataMap.add(data1);
        dataMap.add(data2);
        dataMap.add(data3);
        dataMap.add(data4);

        // 批量填充值
        TmcViewInputHelper.batchFillEntity("datamapentry", (AbstractFormDataModel)this.getModel(), dataMap);
    }

    /**
     * 实体是否被引用
     * @param e 事件对象
     */
    public void afterLoadData(EventObject e) {
        // Only the platform's reference check is used here, so being referenced by other base data
        // is enough to make the form read-only.
        boolean isRef = BaseDataRefrenceHelper.isRefrenced(this.getModel().getDataEntityType().getName(), this.getModel().getDataEntity().getPkValue());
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
        // The view is redrawn only after a successful save.
        if ("save".equals(operateKey) && opResult.isSuccess()) {
            this.getView().updateView();
        }
    }
}
