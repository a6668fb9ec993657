/*
 * Customizes the adjustment application bill list. It removes the default value of the company
 * filter so the list does not open pre-filtered by organization. A click on the planeditno link
 * opens the referenced plan-edit bill read-only in a new main tab.
 */
package kd.tmc.ifp.formplugin.planadjust;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

/**
 * 调整申请单
 */
public class PlanAdjustList extends AbstractTmcBillBaseList {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        // 是否存在主组织过滤项
        CommonFilterColumn companyFilterCol = (CommonFilterColumn) filterColumnList.stream()
                .filter(filterCol -> StringUtils.equals(filterCol.getFieldName(), "company.name"))
                .findFirst().orElse(null);
        // When the common filters have no company.name column, there is nothing to clear.
        if (companyFilterCol == null) {
            return;
        }

        // 去除主组织默认值
        companyFilterCol.getDefaultValues().clear();
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs event) {
        super.billListHyperLinkClick(event);
        String fieldName = event.getFieldName();
        if ("planeditno".equals(fieldName)) {
            // The default link handling is cancelled so that only the plan-edit bill below opens.
            event.setCancel(true);
            BillList list = this.getControl("billlistap");
            Object focusRowPkId = list.getFocusRowPkId();
            // The referenced number is read from the focused row's adjustment bill; an empty
            // number opens nothing.
            DynamicObject detail = QueryServiceHelper.queryOne("ifp_planadjust", "id,planeditno", new QFilter[]{new QFilter("id", "=", focusRowPkId)});
            String planEditNo = detail.getString("planeditno");
            if (EmptyUtil.isEmpty(planEditNo)) {
                return;
            }

            QFilter filter = new QFilter("billno", "=", planEditNo);
            // The source bill is found by bill number, not by id; if no bill has that number,
            // nothing opens.
            DynamicObject planEdit = QueryServiceHelper.queryOne("ifp_planedit", "id,billstatus", new QFilter[]{filter});
            if (planEdit != null) {
                BillShowParameter showParameter = new BillShowParameter();
                // View status opens the source bill read-only, so it cannot be edited from here.
                showParameter.setStatus(OperationStatus.VIEW);
                showParameter.setFormId("ifp_planedit");
                showParameter.setPkId(planEdit.getLong("id"));
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                getView().showForm(showParameter);
            }
        }
    }

}
