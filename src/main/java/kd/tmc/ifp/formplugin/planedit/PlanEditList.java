/*
 * List plugin for plan edit bills that adjusts the filter panel and steps into several toolbar
 * operations. It clears the default value of the company-name filter. Before an operation runs,
 * trackdown is cancelled and replaced by a custom trace to linked plan sum bills, and discard,
 * undiscard and change are cancelled when no row is selected. After a successful operation,
 * discard and undiscard refresh the list, while change opens a new plan adjust bill for the
 * selected plan.
 */
package kd.tmc.ifp.formplugin.planedit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.bill.TmcBaseBillList;
import kd.tmc.ifp.common.helper.PlanEditCommonHelper;

public class PlanEditList extends TmcBaseBillList {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Only the first common filter column named company.name is cleared; the break stops the
        // search there.
        for (FilterColumn filterColumn : args.getCommonFilterColumns()) {
            if(StringUtils.equals(filterColumn.getFieldName(), "company.name")){
                // With no default, the list is not pre-filtered by company when it opens.
                filterColumn.setDefaultValue(null);
                break;
            }
        }
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "trackdown":
                // Cancelling stops the platform's own trackdown so that only showTrackDown's view
                // opens.
                args.setCancel(true);
                showTrackDown();
                break;
            case "discard":
            case "undiscard":
            case "change":
                // All three keys share this check, so none of them runs without a selected row;
                // the case then falls through to an empty default.
                if (EmptyUtil.isEmpty(getSelectedId())) {
                    args.setCancel(true);
                }
            default:
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // A missing or failed result skips the follow-up, so a failed discard does not refresh and
        // a failed change opens no adjust bill.
        if (EmptyUtil.isEmpty(operationResult) || !operationResult.isSuccess()) {
            return;
        }
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "discard":
            case "undiscard":
                // Refreshes the list so the rows show their new discard state.
                this.getView().invokeOperation("refresh");
                break;
            case "change":
                this.showPlanAdjustBill();
                break;
            default:
        }
    }

    private void showPlanAdjustBill() {
        BillShowParameter parameter = new BillShowParameter();
        // Opens a blank ifp_planadjust bill in a new main tab; the planeditid custom parameter
        // tells that form which plan edit is being adjusted.
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("ifp_planadjust");
        parameter.setCustomParam("planeditid", getSelectedId());
        this.getView().showForm(parameter);
    }


    /**
     * 多选追溯 [计划]
     */
    private void showTrackDown() {
        // Only the fields loaded here are available to getSumPlanByPlanEdit when it finds each
        // bill's sum plan.
        List<Long> selectedIdList = getSelectedIdList();
        DynamicObject[] planEdits = TmcDataServiceHelper.load("ifp_planedit", "id,startdate,enddate,parentorg,thisenddate,plantpl",
                new QFilter[]{new QFilter("id", "in", selectedIdList)});
        // Bills with no sum plan are dropped, and the set merges duplicates. For example, with
        // three selected bills where two share sum plan 10 and one has none, the result is {10}.
        Set<Long> planSums = Arrays.stream(planEdits).map(PlanEditCommonHelper::getSumPlanByPlanEdit).filter(EmptyUtil::isNoEmpty)
                .map(v -> v.getLong("id")).collect(Collectors.toSet());
        // The "no related data" tip appears only when no selected bill has a sum plan.
        if (EmptyUtil.isEmpty(planSums)) {
            this.getView().showTipNotification(ResManager.loadKDString("没有关联数据。", "PlanEditList_0", "tmc-ifp-formplugin", new Object[0]));
            return;
        }
        // Each distinct sum plan gets its own trace view, built from a one-item list that holds
        // only that plan's id.
        for (Long planSum : planSums) {
            List<Tuple<String, List<Long>>> billTuple = new ArrayList<>();
            billTuple.add(Tuple.create("ifp_plansum", Collections.singletonList(planSum)));
            TmcBotpHelper.showTrackParameter(billTuple, this.getView());
        }
    }

}
