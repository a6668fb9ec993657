/*
 * Lays out the columns of the "entryentity" grid from a plan template that each subclass supplies.
 * After data is bound, the template's edit-column settings set the caption, required flag and
 * visibility of the twelve dim columns. The template's plan cycle, based on the current period
 * start, sets the headers and visibility of thirteen column sets (group, amt and chgamt). The
 * period start is the model's startdate value when that field exists and is filled, and the
 * current date otherwise.
 */
package kd.tmc.ifp.formplugin.common;

import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.ifp.common.bean.EditColumnsBean;
import kd.tmc.ifp.common.bean.PlanCycleBean;
import kd.tmc.ifp.common.enums.PlanCycleTypeEnum;

public abstract class AbstractLoadColumnsEdit extends AbstractBasePlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject planTplInfo = getPlanTplInfo();
        if(EmptyUtil.isNoEmpty(planTplInfo)) {
            setBizColumnsPageProp(planTplInfo);
            setAmtColumnsPageProp(planTplInfo);
        }
    }

    //设置明细table-列属性
    protected void setAmtColumnsPageProp(DynamicObject planTplInfo) {
        // Column set i is shown only when genCycleNames gives a caption for "group_i". For
        // example, if only group_1 to group_4 are named, sets 5 to 13 are hidden along with their
        // amt and chgamt columns.
        Date thisPeriodStartDate = getThisPeriodStartDate();
        PlanCycleBean amtGroupPlanCycleInfo = getAmtGroupPlanCycleInfo(planTplInfo, thisPeriodStartDate);
        Map<String, String> planCycleBeanMap = PlanCycleBean.genCycleNames(amtGroupPlanCycleInfo);

        // An empty name map returns before the loop, so all thirteen column sets keep their
        // default visibility.
        if(EmptyUtil.isEmpty(planCycleBeanMap) || planCycleBeanMap.size() == 0) {
            return;
        }

        for(int i=1;i<=13;i++){
            String amtGroupDimProp = "group_" + i;
            String amtProp = "amt_" + i;
            String chgamtProp = "chgamt_" + i;

            String caption = planCycleBeanMap.get(amtGroupDimProp);
            if(EmptyUtil.isNoEmpty(caption)) {
                EntryGrid grid = this.getControl("entryentity");
                grid.setColumnProperty(amtGroupDimProp, "header", new LocaleString(caption));
            }

            getView().setVisible(EmptyUtil.isNoEmpty(caption), amtGroupDimProp, amtProp, chgamtProp);
        }
    }

    //设置参照业务实体的预算维度标签
    protected void setBizColumnsPageProp(DynamicObject planTplInfo) {
        // The map is keyed by editdim, so only settings whose editdim is dim_1 to dim_12 affect
        // the grid.
        Map<String, EditColumnsBean> dimSetInfos = getDimSetInfoMaps(planTplInfo);
        if(EmptyUtil.isEmpty(dimSetInfos) || dimSetInfos.size() == 0) {
            // With no visible dimension settings, every dim column is hidden. The bizentity column
            // is hidden too when the template has no bizentitymap rows.
            DynamicObjectCollection bizEntityMaps = planTplInfo.getDynamicObjectCollection("bizentitymap");
            boolean emptyEntity = EmptyUtil.isEmpty(bizEntityMaps);
            if(emptyEntity) {
                getView().setVisible(false, "bizentity");
            }
            for(int i=1;i<=12;i++){
                String dimProp = "dim_" + i;
                getView().setVisible(false, dimProp);
            }
            return;
        }

        for(int i=1;i<=12;i++){
            String dimProp = "dim_" + i;
            EditColumnsBean dimInfoBean = dimSetInfos.get(dimProp);
            if(EmptyUtil.isNoEmpty(dimInfoBean)) {
                FieldEdit fieldEdit = getControl(dimProp);
                fieldEdit.setCaption(new LocaleString(dimInfoBean.getViewname()));
                fieldEdit.setMustInput(dimInfoBean.getMustinput());
            }
            getView().setVisible(EmptyUtil.isNoEmpty(dimInfoBean), dimProp);
        }
    }

    /**
     * Returns null when plancycle matches no PlanCycleTypeEnum. Otherwise it combines the cycle
     * type, roll flag and roll count with the year, season and month of the given date.
     */
    private PlanCycleBean getAmtGroupPlanCycleInfo(DynamicObject planTplInfo, Date thisPeriodDate){
        String plancycle = planTplInfo.getString("plancycle");
        Boolean isroll = planTplInfo.getBoolean("isroll");
        Integer rollnum = planTplInfo.getInt("rollnum");

        PlanCycleTypeEnum planCycleTypeEnum = PlanCycleTypeEnum.getPlanCycleTypeEnum(plancycle);
        if(EmptyUtil.isEmpty(planCycleTypeEnum)){
            return null;
        }

        return new PlanCycleBean(planCycleTypeEnum, isroll, rollnum, DateUtils.getYear(thisPeriodDate), DateUtils.getSeason(thisPeriodDate), DateUtils.getMonth(thisPeriodDate));
    }

    /**
     * Builds an insertion-ordered map keyed by editdim from the edit-column entry rows and skips
     * rows marked unvisible. A later row with the same editdim replaces an earlier one. A missing
     * editcolumn reference gives an empty map.
     */
    private Map<String, EditColumnsBean> getDimSetInfoMaps(DynamicObject planTplInfo){
        Map<String, EditColumnsBean> result = new LinkedHashMap<>();
        DynamicObject editColumns = planTplInfo.getDynamicObject("editcolumn");
        if(EmptyUtil.isEmpty(editColumns)) {
            return result;
        }
        //兼容编辑页面编辑列存在的情况
        if(!editColumns.getDynamicObjectType().getProperties().containsKey("dimentry")) {
            // When the referenced object came without its dimentry collection, the edit-column set
            // is reloaded by primary key with only the entry fields read below.
            DynamicObject[] editColumnSets = TmcDataServiceHelper.load("ifp_editcolumnset", "dimentry,dimentry.unvisible,dimentry.editdim,dimentry.viewname,dimentry.mustinput",
                    new QFilter("id", "=", editColumns.getPkValue()).toArray());
            editColumns = editColumnSets[0];
        }

        DynamicObjectCollection dimentrys = editColumns.getDynamicObjectCollection("dimentry");
        for(DynamicObject dimentry : dimentrys) {
            boolean unvisible = dimentry.getBoolean("unvisible");
            if(unvisible) {
                continue;
            }
            EditColumnsBean dimInfoBean = new EditColumnsBean();
            String editdim = dimentry.getString("editdim");
            dimInfoBean.setEditdim(editdim);
            dimInfoBean.setViewname(dimentry.getString("viewname"));
            dimInfoBean.setMustinput(dimentry.getBoolean("mustinput"));
            // Rows that reach this point are never unvisible, so this always stores false.
            dimInfoBean.setUnvisible(dimentry.getBoolean("unvisible"));
            result.put(editdim, dimInfoBean);
        }
        return result;
    }

    /**
     * Supplies the template whose editcolumn, bizentitymap, plancycle, isroll and rollnum fields
     * drive the layout; an empty result skips all column changes.
     */
    public abstract DynamicObject getPlanTplInfo();

    public Date getThisPeriodStartDate(){
        DataEntityPropertyCollection properties = getModel().getDataEntityType().getProperties();
        Date startDate = null;
        // The property check lets forms that have no startdate field still use this method.
        if(properties.containsKey("startdate")) {
            startDate = (Date) getModel().getValue("startdate");
        }
        return EmptyUtil.isNoEmpty(startDate) ? startDate : DateUtils.getCurrentDate();
    }

}
