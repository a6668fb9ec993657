/*
 * Form plugin for a plan-edit template. It keeps the main period start and end dates in step with
 * the effect date, cycle, roll settings and day difference, using
 * PlanEditCommonHelper.getPeriodDateRange. When the plan dimension or a period input changes, it
 * refreshes the column page properties from the base class. It limits the business-mapping picker
 * to the chosen dimension. Once the template is referenced, it switches the form to view-only. It
 * also supplies the template entity and period start date that the base class asks for.
 */
package kd.tmc.ifp.formplugin.tpl;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.ifp.common.helper.PlanEditCommonHelper;
import kd.tmc.ifp.formplugin.common.AbstractLoadColumnsEdit;

/**
 * 编制方案模板-单据表单插件
 */
public class PlanEditTplEdit extends AbstractLoadColumnsEdit implements BeforeF7SelectListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit bizEntityMap = this.getControl("bizentitymap");
        // Without this registration, beforeF7Select would never run for the bizentitymap picker.
        bizEntityMap.addBeforeF7SelectListener(this);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Only the first change-set entry is read.
        Object newValue = e.getChangeSet()[0].getNewValue();
        Object oldValue = e.getChangeSet()[0].getOldValue();

        DynamicObject planTplInfo = getPlanTplInfo();
        switch (key) {
            case "editcolumn":
                // A change to null leaves the columns and mapping as they are; only a real
                // non-null change rebuilds them.
                if (newValue != null && !newValue.equals(oldValue)) {
                    setBizColumnsPageProp(planTplInfo);
                    setAmtColumnsPageProp(planTplInfo);
                    // 编制维度变更清空业务映射字段
                    getModel().setValue("bizentitymap", null);
                }
                break;
            case "effectdate":
            case "plancycle":
            case "isroll":
            case "rollnum":
            case "difdays":
                // Toggling isroll off still triggers this, because false is a non-null value that
                // differs from true.
                if (newValue != null && !newValue.equals(oldValue)) {
                    setFirstPeriodDateRange();
                    setAmtColumnsPageProp(planTplInfo);
                }
                break;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 初始化主期间起止日期
        setFirstPeriodDateRange();
    }

    @Override
    public void afterCopyData(EventObject e) {
        // A copied template gets its period dates recomputed from its own copied settings.
        setFirstPeriodDateRange();
    }

    @Override
    public void afterLoadData(EventObject e) {
        // The second query runs only when there is no basedata reference. It looks for any plan
        // edit whose plantpl.id is this template's id.
        boolean isRef = BaseDataRefrenceHelper.isRefrenced(this.getView().getModel().getDataEntityType().getName(),
                this.getView().getModel().getDataEntity().getPkValue());
        if (!isRef) {
            isRef = TmcDataServiceHelper.exists("ifp_planedit",  new QFilter("plantpl.id", QCP.equals, getModel().getValue("id")).toArray());
        }
        if (isRef) {
            // A referenced template opens in view status with saving hidden, so its settings
            // cannot be changed under existing plan edits.
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            this.getView().setVisible(false, "bar_save");
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        IFormView parentView = this.getView().getParentView();
        if (parentView instanceof BillView) {
            // 引入编制方案模板，隐藏生成编制方案和禁用按钮
            this.getView().setVisible(false, new String[]{"bar_genplanbill", "bar_disable"});
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        switch (key) {
            case "bizentitymap":
                ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
                DynamicObject editColumnDO = (DynamicObject) this.getModel().getValue("editcolumn");
                if (EmptyUtil.isEmpty(editColumnDO)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请先选择计划维度。", "PlanEditTplEdit_01", "tmc-ifp-formplugin", new Object[0]));
                    e.setCancel(true);
                    return;
                }

                // This matches the clearing of bizentitymap on a dimension change: only mappings
                // of the chosen column set can be picked.
                QFilter qFilter = new QFilter("columnset.id", QCP.equals, editColumnDO.getPkValue());
                showParameter.getListFilterParameter().getQFilters().add(qFilter);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult opResult = args.getOperationResult();
        // A missing or failed result skips every refresh below.
        if (EmptyUtil.isEmpty(opResult) || !opResult.isSuccess()) {
            return;
        }
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "save":
            case "delplanbill":
                this.getView().updateView();
                break;
            case "genplanbill":
                // The generation result message is shown only when it is non-empty.
                this.getView().invokeOperation("refresh");
                if (EmptyUtil.isNoEmpty(opResult.getMessage()))
                    this.getView().showSuccessNotification(opResult.getMessage());
                break;
        }
    }


    @Override
    public DynamicObject getPlanTplInfo() {
        // Returns the live entity, so callers see unsaved edits.
        return getModel().getDataEntity();
    }

    @Override
    public Date getThisPeriodStartDate() {
        ThreeTuple<Date, Date, Date> periodDateRange = getPeriodDateRange();
        Date effectDate = (Date) getModel().getValue("effectdate");
        // Falls back in this order: the computed range start, then
        // DateUtils.getNextMonth(effectDate, 1), then the current date when there is no effect
        // date.
        return EmptyUtil.isNoEmpty(periodDateRange) ? periodDateRange.item1 : (EmptyUtil.isEmpty(effectDate) ? DateUtils.getCurrentDate() : DateUtils.getNextMonth(effectDate, 1));
    }

    /**
     * 设置主期间起止日期
     *
     */
    private void setFirstPeriodDateRange() {
        ThreeTuple<Date, Date, Date> periodDateRange = getPeriodDateRange();
        // If no range comes back, the existing start and end dates are kept.
        if (EmptyUtil.isNoEmpty(periodDateRange)) {
            getModel().setValue("startdate", periodDateRange.item1);
            getModel().setValue("enddate", periodDateRange.item2);
        }
    }

    /**
     * 获取起止日期
     *
     * @return 起始日期-0，结束日期-1
     */
    private ThreeTuple<Date, Date, Date> getPeriodDateRange() {
        Date effectDate = ((Date) getModel().getValue("effectdate"));
        String planCycle = ((String) getModel().getValue("plancycle"));
        boolean isRoll = ((Boolean) getModel().getValue("isroll"));
        // With rolling on and rollnum 3, the value passed is 2; rollnum 0 gives -1, which is
        // clamped to 0. Rolling off always gives 0. A null isroll, or a null rollnum while rolling
        // is on, throws NullPointerException when unboxed.
        int rollNum = isRoll ? ((Integer) getModel().getValue("rollnum")) - 1 : 0;
        rollNum = rollNum < 0 ? 0 : rollNum;
        // difdays must be non-null and print as an integer; otherwise a NullPointerException or
        // NumberFormatException is thrown.
        int diffDays = Integer.parseInt(getModel().getValue("difdays").toString());

        return PlanEditCommonHelper.getPeriodDateRange(effectDate, planCycle, rollNum, diffDays);
    }
}
