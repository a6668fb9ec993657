/*
 * Fills an adjustment application bill from an effective budget plan-edit bill (ifp_planedit),
 * copying its header fields, entry rows and sub-entry rows. The copy happens at creation when a
 * planeditid custom parameter is passed, or after the user picks a bill from a filtered list
 * opened by clicking planeditno. Both paths end in setValuesByEditBill, which loads the source
 * bill and calls fillEntry. Copied rows carry a tag, so beforeDeleteRow refuses to delete them,
 * while rows the user adds later can still be removed.
 */
package kd.tmc.ifp.formplugin.planadjust;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.ifp.common.enums.EditStatusEnum;
import kd.tmc.ifp.common.enums.PlanEditAdjustStatusEnum;

/**
 * 调整申请单
 */
public class PlanAdjustEdit extends AbstractBillPlugIn {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The click listener on planeditno turns a click on the field into the list picker handled
        // in click.
        TextEdit planEditNoF7 = this.getControl("planeditno");
        planEditNoF7.addClickListener(this);
    }

    /**
     * 支持从原预算编制单基础上发起申请,从原预算编制单带值过来的信息是自定义参数配置的
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> paraMap = this.getView().getFormShowParameter().getCustomParams();
        // Without this parameter the bill starts empty, and the source is chosen later through
        // planeditno.
        Object planEditId = paraMap.get("planeditid");
        //如果有原预算编制单据信息，那么携带过去
        if (EmptyUtil.isNoEmpty(planEditId)) {
            this.setValuesByEditBill(planEditId);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control)evt.getSource()).getKey();
        if ("planeditno".equals(key)) {
            // 弹出预算编制单列表单选
            ListShowParameter showParam = ShowFormHelper.createShowListForm("ifp_planedit", false, 2, true);
            // The callback key "ifp_planedit" is the action id closedCallBack checks to route the
            // returned selection.
            showParam.setCloseCallBack(new CloseCallBack(this, "ifp_planedit"));
            //过滤条件：单据已审核、业务状态为“已生效”、调整状态为“无调整”或者“已调整”、预算组织为此调整申请单的预算组织
            DynamicObject editOrg = (DynamicObject) this.getModel().getValue("company");
            if (editOrg == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择预算组织。", "PlanAdjustEdit_1", "tmc-ifp-formplugin", new Object[0]));
                return;
            }
            QFilter filter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and(new QFilter("bizstatus", "=", EditStatusEnum.EFFECT.getValue()))
                .and(new QFilter("adjuststatus", "in", Arrays.asList(PlanEditAdjustStatusEnum.NOADJUST.getValue(), PlanEditAdjustStatusEnum.YETADJUST.getValue())))
                .and(new QFilter("company", "=", editOrg.getPkValue()));
            // 同一个计划模板的预算编制单，只能选择最新的那个
            String sql = "select fid from t_ifp_planedit t1 right join (select fplantplid,MAX(fthisenddate) as thisenddate from t_ifp_planedit where fbillstatus = 'C' AND fbizstatus = 'effect' AND fadjuststatus in ('yetadjust','noadjust') AND fcompanyid = " + editOrg.getPkValue() + " group by fplantplid) t2 on t1.fthisenddate = t2.thisenddate and t1.fplantplid = t2.fplantplid";
            QFilter selectFilter = QFilter.sqlExpress("id", "in", sql);
            filter = filter.and(selectFilter);
            showParam.getListFilterParameter().getQFilters().add(filter);
            getView().showForm(showParam);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 接收预算编制单返回的值
        String action = closedCallBackEvent.getActionId();
        if (StringUtils.equals(action, "ifp_planedit")) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            // A list closed with no selection, such as a cancel, leaves the bill unchanged.
            if (returnData == null || returnData.size() == 0) {
                return;
            }

            // Only the first selected row is used, even if several come back.
            ListSelectedRow row = returnData.get(0);
            Object primaryKeyValue = row.getPrimaryKeyValue();
            setValuesByEditBill(primaryKeyValue);
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        EntryProp entryProp = e.getEntryProp();
        int[] indexs = e.getRowIndexs();
        // Only deletions in entryentity are checked. If any selected row is tagged, the whole
        // deletion is cancelled, including untagged rows in the same selection, and one notice is
        // shown.
        if ("entryentity".equals(entryProp.getName())) {
            for(int index : indexs) {
                DynamicObject entryEntitySel = this.getModel().getEntryRowEntity("entryentity", index);
                boolean tag = entryEntitySel.getBoolean("tag");
                if (tag) {
                    this.getView().showTipNotification(ResManager.loadKDString("不允许删除原计划编制单的分录行。", "PlanAdjustEdit_0", "tmc-ifp-formplugin", new Object[0]));
                    e.setCancel(true);
                    return;
                }
            }
        }

    }

    /**
     * 根据编制单填充分录
     * @param editEntryEntities
     */
    private void fillEntry(DynamicObjectCollection editEntryEntities) {
        List<Map<String, Object>> datalist = new ArrayList<>();
        //各行填充子分录用
        List<DynamicObjectCollection> editSubEntryEntitiesList = new ArrayList<>(editEntryEntities.size());
        for (DynamicObject editEntryEntity : editEntryEntities) {
            // Each row map carries 47 keys: the business entity, 12 dimensions, 3 currency fields,
            // 13 amount and 13 change-amount fields, 2 totals, the remark, tag and seq.
            Map<String, Object> rowMap = new HashMap<>(45);
            //业务实体
            rowMap.put("bizentity", editEntryEntity.get("bizentity"));
            //12个维度
            for (int i = 1; i <= 12; i++) {
                String dimProp = "dim_" + i;
                rowMap.put(dimProp, editEntryEntity.get(dimProp));
            }
            //币种 汇率信息
            rowMap.put("ecurrency", editEntryEntity.get("ecurrency"));
            rowMap.put("quotation", editEntryEntity.get("quotation"));
            rowMap.put("exrate", editEntryEntity.get("exrate"));
            //金额
            for (int i = 1; i <= 13; i++) {
                String amtProp = "amt_" + i;
                String chgAmtProp = "chgamt_" + i;
                rowMap.put(amtProp, editEntryEntity.get(amtProp));
                rowMap.put(chgAmtProp, editEntryEntity.get(chgAmtProp));
            }
            //合计
            rowMap.put("amttotal", editEntryEntity.get("amttotal"));
            rowMap.put("chgamttotal", editEntryEntity.get("chgamttotal"));
            //其他
            rowMap.put("otherremark", editEntryEntity.get("otherremark"));
            //原分录行标识为1
            rowMap.put("tag", "1");
            //行号
            rowMap.put("seq", editEntryEntity.get("seq"));
            datalist.add(rowMap);
            //将每一行都单独获取子分录信息，并存到list里
            DynamicObjectCollection editSubEntryEntities = editEntryEntity.getDynamicObjectCollection("subentryentity");
            // Sub-entries go into a parallel list, one collection per source row in the same
            // order, because batchFillEntity only receives the flat row maps.
            editSubEntryEntitiesList.add(editSubEntryEntities);
        }
        TmcViewInputHelper.batchFillEntity("entryentity", (AbstractFormDataModel) this.getModel(), datalist);
        //填充子分录
        DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("entryentity");
        // Sub-entries are paired with the new rows by index, which relies on the grid holding
        // exactly the filled rows in datalist order. Each row's sub-entries are cleared first so
        // that only the source row's sub-entries remain.
        for (int i = 0; i < entryEntities.size(); i++) {
            DynamicObject entryEntity = entryEntities.get(i);
            DynamicObjectCollection subEntryEntities = entryEntity.getDynamicObjectCollection("subentryentity");
            subEntryEntities.clear();
            //编制单子分录信息，组一个子分录对应一个分录的二维数组
            DynamicObjectCollection editSubEntryEntities = editSubEntryEntitiesList.get(i);
            for (DynamicObject editSubEntryEntity : editSubEntryEntities) {
                DynamicObject newEntry = subEntryEntities.addNew();
                newEntry.set("subdimtype", editSubEntryEntity.get("subdimtype"));
                newEntry.set("subquerydata", editSubEntryEntity.get("subquerydata"));
                newEntry.set("subfieldtype", editSubEntryEntity.get("subfieldtype"));
                newEntry.set("subbasedatetype", editSubEntryEntity.get("subbasedatetype"));
                newEntry.set("subfieldprop", editSubEntryEntity.get("subfieldprop"));
                newEntry.set("subfieldval", editSubEntryEntity.get("subfieldval"));
            }
        }
        // Sub-entry rows are added directly on the data objects rather than through the model, so
        // the sub-entry grid is refreshed explicitly.
        this.getView().updateView("subentryentity");
    }

    private void setValuesByEditBill(Object planEditId) {
        DynamicObject planEdit = BusinessDataServiceHelper.loadSingle(planEditId, "ifp_planedit");
        // The source bill number is stored as text in planeditno, and PlanAdjustList finds the
        // source bill by this number when its link is clicked; the primary key is kept separately
        // in planeditid.
        this.getModel().setValue("planeditno", planEdit.getString("billno"));
        this.getModel().setValue("company", planEdit.get("company"));
        this.getModel().setValue("plantpl", planEdit.getDynamicObject("plantpl"));
        this.getModel().setValue("startdate", planEdit.get("startdate"));
        this.getModel().setValue("enddate", planEdit.get("enddate"));
        this.getModel().setValue("currency", planEdit.get("currency"));
        this.getModel().setValue("planeditid", planEdit.getPkValue());
        // 上级预算组织
        this.getModel().setValue("parentorg", planEdit.get("parentorg"));
        //填充汇率表、实际结束时间、本期年、本期、描述
        this.getModel().setValue("exratetable", planEdit.get("exratetable"));
        this.getModel().setValue("thisenddate", planEdit.get("thisenddate"));
        this.getModel().setValue("thisperiodyear", planEdit.get("thisperiodyear"));
        this.getModel().setValue("thisperiod", planEdit.get("thisperiod"));
        this.getModel().setValue("description", planEdit.get("description"));
        //分录信息也带过来
        DynamicObjectCollection editEntryEntities = planEdit.getDynamicObjectCollection("entryentity");
        fillEntry(editEntryEntities);
    }

}
