/*
 * Handles clicks on the done, undone and no-plan count links of a plan-summary list. It drills
 * down to the matching plan summaries and plan edits for the clicked row. The clicked row's
 * company, template and end date are read first. Two query methods then add entity-name and
 * id-list pairs to one shared list. That list is handed to TmcBotpHelper.showTrackParameter with
 * the current view.
 */
package kd.tmc.ifp.formplugin.plansum;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;
import kd.tmc.ifp.common.enums.EditStatusEnum;

/**
 * 计划汇总-列表插件
 *
 */
public class PlanSumList extends AbstractTmcListPlugin {

    /**
     * 汇总，超链接事件
     *
     * @param args
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        BillList billlistap = this.getView().getControl("billlistap");

        String fieldName = args.getFieldName();
        // donenum means audited and not no-plan, undonum means unaudited and not no-plan, and
        // noneednum means audited no-plan edits only. Any other field matches no case and is left
        // alone. A null field name would throw NullPointerException in the switch.
        switch (fieldName) {
            case "donenum":
                showOrgList(args, billlistap, true, false);
                break;
            case "undonum":
                showOrgList(args, billlistap, false, false);
                break;
            case "noneednum":
                showOrgList(args, billlistap, true, true);
                break;
        }
    }

    /**
     * 显示单据列表(汇总)
     *
     * @param args
     * @param billList
     * @param isBillAudit true:已完成
     * @param isNoPlan    true:无需编制
     */
    private void showOrgList(HyperLinkClickArgs args, BillList billList, boolean isBillAudit, boolean isNoPlan) {
        // Cancelled before the lookup, so the default hyperlink action is suppressed even when the
        // row's record is not found.
        args.setCancel(true);
        ListSelectedRow currentSelectedRowInfo = billList.getCurrentSelectedRowInfo();
        Object primaryKeyValue = currentSelectedRowInfo.getPrimaryKeyValue();
        DynamicObject selectBill = QueryServiceHelper.queryOne("ifp_plansum",
                "id,company,plantpl,thisenddate",
                new QFilter[]{new QFilter("id", QCP.equals, primaryKeyValue)});
        // If the summary no longer exists, nothing is shown.
        if (EmptyUtil.isEmpty(selectBill)) {
            return;
        }
        // 单据列表下钻追踪参数
        List<Tuple<String, List<Long>>> billTuple = new ArrayList<>();
        // 显示计划汇总列表
        if (!isNoPlan) {
            // The no-plan state is a plan-edit status (bizstatus), so summaries are skipped for
            // the noneednum link.
            showPlanSumList(selectBill, isBillAudit, billTuple);
        }
        // 显示计划编制列表
        showPlanEditList(selectBill, isBillAudit, isNoPlan, billTuple);
        // 显示单据列表
        TmcBotpHelper.showTrackParameter(billTuple, getView());
    }

    private void showPlanSumList(DynamicObject selectBill, boolean isBillAudit,
                                 List<Tuple<String, List<Long>>> billTuple) {
        // Child summaries are those whose parentorg is the clicked row's company and that share
        // its template and end date.
        QFilter qFilter = new QFilter("parentorg", QCP.equals, selectBill.getLong("company"));
        qFilter.and(new QFilter("plantpl", QCP.equals, selectBill.getLong("plantpl")));
        qFilter.and(new QFilter("thisenddate", QCP.equals, selectBill.getDate("thisenddate")));
        if (isBillAudit){
            qFilter.and("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue());
        }else {
            qFilter.and("billstatus", QCP.not_equals, BillStatusEnum.AUDIT.getValue());
        }

        List<Object> tmpSumIds = QueryServiceHelper.queryPrimaryKeys("ifp_plansum", new QFilter[]{qFilter}, "", -1);
        if (EmptyUtil.isNoEmpty(tmpSumIds)) {
            // Primary keys are cast to Long, so any other key type throws ClassCastException here.
            List<Long> idList = tmpSumIds.stream().map(id -> (Long) id).collect(Collectors.toList());
            // An entity gets a pair only when it has matches, so an empty result adds nothing.
            billTuple.add(Tuple.create("ifp_plansum", idList));
        }
    }

    private void showPlanEditList(DynamicObject selectBill, boolean isBillAudit, boolean isNoplan,
                                  List<Tuple<String, List<Long>>> billTuple) {
        // This OR filter is kept apart from the status filter so the OR does not mix with the
        // status conditions. It matches edits of the company itself and of its subordinate units.
        QFilter qFilter = new QFilter("parentorg", QCP.equals, selectBill.getLong("company")); // 下属单位的编制方案也显示
        qFilter.or("company", QCP.equals, selectBill.getLong("company"));

        QFilter statFilter = new QFilter("plantpl", QCP.equals, selectBill.getLong("plantpl"));
        statFilter.and(new QFilter("thisenddate", QCP.equals, selectBill.getDate("thisenddate")));
        if (isNoplan){
            statFilter.and(new QFilter("bizstatus", QCP.equals, EditStatusEnum.NOPLAN.getValue()));
        }else {
            statFilter.and(new QFilter("bizstatus", QCP.not_equals, EditStatusEnum.NOPLAN.getValue()));
        }
        if (isBillAudit) {
            statFilter.and(new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue()));
        } else {
            statFilter.and(new QFilter("billstatus", QCP.not_equals, BillStatusEnum.AUDIT.getValue()));
        }

        // Both filters must hold. For example, the donenum link asks for the same template and end
        // date, bizstatus not NOPLAN and billstatus AUDIT, under the company or its subordinates.
        List<Object> tmpEditIds = QueryServiceHelper.queryPrimaryKeys("ifp_planedit", new QFilter[]{qFilter, statFilter}, "", -1);
        if (EmptyUtil.isNoEmpty(tmpEditIds)) {
            List<Long> idList = tmpEditIds.stream().map(id -> (Long) id).collect(Collectors.toList());
            billTuple.add(Tuple.create("ifp_planedit", idList));
        }
    }

}
