/*
 * Drives a budget filing progress dashboard. The user picks a plan template (plantpl) and a cycle
 * start date, and the form counts the matching ifp_planedit bills by business status, showing the
 * counts in labels and a ring chart. The template choice is kept per user in ifp_userrecord and
 * restored when the form opens, and the start date is derived from the template's cycle.
 * setDataPanelVisible builds the chart only once both fields are set, and clicking the total count
 * opens a tracking view of the counted bills.
 */
package kd.tmc.ifp.formplugin.homepage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.ifp.common.bean.PlanCycleBean;
import kd.tmc.ifp.common.enums.EditStatusEnum;

/**
 * 预算申报进度管理插件
 */
public class ProgressManagerPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        // The total count label must be registered here, otherwise click never receives its events
        // and the drill-down cannot open.
        Label totalCount = this.getControl("totalcount");
        totalCount.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Runs before binding so that a restored template and its derived start date are already
        // in the model when afterBindData chooses a panel.
        setDefaultPlantpl();
    }

    @Override
    public void afterBindData(EventObject e) {
        setDataPanelVisible();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String field = e.getProperty().getName();
        switch (field) {
            //选择了计划模板
            case "plantpl":
                // The start date is recomputed first so the refresh below counts bills for the new
                // template's cycle, not the old date; only the template is then saved as a
                // preference.
                setStartDateByPlanTpl();
                setDataPanelVisible();
                saveUserRecord();
                break;
            case "startdate":
                setDataPanelVisible();
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        Object source = evt.getSource();
        if(source instanceof Label){
            Label label = (Label)source;
            String field = label.getKey();
            switch (field){
                case "totalcount":
                    showTotalNumList();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 保存预算编制进度管理设置为历史偏好
     * 只保存备选框的值
     */
    private void saveUserRecord(){
        // Keeps one record per user: the current user's row is loaded and overwritten, and a new
        // row is created only when the lookup finds none.
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject dbRecord = TmcDataServiceHelper.loadSingle("ifp_userrecord","user,plantpl,recordtime",
                new QFilter[]{new QFilter("user","=",currUserId)});
        if (EmptyUtil.isEmpty(dbRecord)){
            dbRecord = TmcDataServiceHelper.newDynamicObject("ifp_userrecord");
            dbRecord.set("user",currUserId);
        }
        // Only the template is stored; the start date is always re-derived from it on restore.
        dbRecord.set("plantpl",getModel().getValue("plantpl"));
        dbRecord.set("recordtime",new Date());
        SaveServiceHelper.save(new DynamicObject[]{dbRecord});
    }

    /**
     * 预算申报进度管理默认预算模板是最新的历史
     * 默认时间为预算模板的下一个周期
     */
    private void setDefaultPlantpl(){
        // 已经有值了 直接退出
        DynamicObject planTpl = (DynamicObject)getModel().getValue("plantpl");
        if (EmptyUtil.isNoEmpty(planTpl)){
            return ;
        }
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObjectCollection historyCols = QueryServiceHelper.query("ifp_userrecord","plantpl",
                new QFilter[]{new QFilter("user","=",currUserId)});
        if (EmptyUtil.isEmpty(historyCols)){
            return ;
        }
        // The query has no ordering, so the first returned row is taken; saveUserRecord updates an
        // existing row instead of adding one.
        getModel().setValue("plantpl",historyCols.get(0).getLong("plantpl"));
        setStartDateByPlanTpl();
    }
    /**
     * 根据预算模板 设置开始日期
     */
    private void setStartDateByPlanTpl(){
        DynamicObject planTpl = (DynamicObject)getModel().getValue("plantpl");
        if (EmptyUtil.isEmpty(planTpl)){
            return ;
        }
        // PlanCycleBean receives the template's cycle settings, and the start date of the period
        // it returns becomes the form's start date, which bills must match exactly.
        PlanCycleBean currentCycle = PlanCycleBean.getCurrentPeriodFromNextPeriod(planTpl.getString("plancycle"),
                planTpl.getBoolean("isroll"),planTpl.getInt("rollnum"),
                planTpl.getDate("startdate"),planTpl.getDate("enddate"),planTpl.getInt("difdays"));
        getModel().setValue("startdate",currentCycle.getStartDate());

    }

    /**
     * 设置有数据面板可见性
     */
    private void setDataPanelVisible(){
        // Both values are required because initProgressPieChart dereferences the template and
        // filters on the date; if either is empty, only the placeholder panel shows.
        boolean isAllNotNull = !EmptyUtil.isAnyoneEmpty(new Object[]{
                getModel().getValue("plantpl"),
                getModel().getValue("startdate")
        });
        if (isAllNotNull){
            initProgressPieChart();
        }
        this.getView().setVisible(isAllNotNull,new String[]{"datapanel"});
        this.getView().setVisible(! isAllNotNull,new String[]{"defaultpanel"});
    }

    /**
     * 查询预算编制单
     * 根据预算编制进度 计算总数及编制中、汇总中、零申报、已生效的数量和占比
     */
    private void initProgressPieChart(){
        DynamicObject planTpl = (DynamicObject)getModel().getValue("plantpl");
        Date startDate = (Date)getModel().getValue("startdate");
        // Bills must match the template and the exact start date, and are limited to the main
        // organizations the user is authorized for in this app.
        QFilter qFilter = new QFilter("plantpl","=",planTpl.getPkValue());
        qFilter.and("startdate","=",startDate);
        QFilter authMainOrgFilter = TmcOrgDataHelper.getAuthMainOrgFilter( this.getView().getFormShowParameter().getAppId(), "ifp_planedit");
        qFilter.and(authMainOrgFilter);
        DynamicObjectCollection editBills = QueryServiceHelper.query("ifp_planedit","id,bizstatus",
                new QFilter[]{qFilter},"");
        // 按状态分组 编制中 汇总中 零申报 已生效
        Map<String,List<DynamicObject>> bizStatMap = editBills.stream().collect(Collectors.groupingBy(r -> r.getString("bizstatus")));

        List<DynamicObject> editingList = bizStatMap.getOrDefault(EditStatusEnum.EDITING.getValue(), Collections.emptyList());
        List<DynamicObject> sumingList = bizStatMap.getOrDefault(EditStatusEnum.SUMING.getValue(),Collections.emptyList());
        List<DynamicObject> noPlanList = bizStatMap.getOrDefault(EditStatusEnum.NOPLAN.getValue(), Collections.emptyList());
        List<DynamicObject> effectList = bizStatMap.getOrDefault(EditStatusEnum.EFFECT.getValue(), Collections.emptyList());

        // The total covers every group, including statuses other than the four shown, so the
        // percentages can sum below 100%. For example, 10 bills with 4 editing, 3 summing, 1 zero
        // filing, 1 effective and 1 other give 40.00%, 30.00%, 10.00% and 10.00%.
        long totalNum = bizStatMap.values().stream().flatMap(Collection::stream).count();
        this.setLabelValue("totalcount",totalNum);

        int editingSize = editingList.size();
        this.setLabelValue("editingcount",editingSize);
        this.setLabelValue("editingpercent",getPercent(totalNum,editingSize));
        int sumingSize = sumingList.size();
        this.setLabelValue("sumingcount",sumingSize);
        this.setLabelValue("sumingpercent",getPercent(totalNum,sumingSize));
        int noPlanSize = noPlanList.size();
        this.setLabelValue("noplancount",noPlanSize);
        this.setLabelValue("noplanpercent",getPercent(totalNum,noPlanSize));
        int effectSize = effectList.size();
        this.setLabelValue("effectcount",effectSize);
        this.setLabelValue("effectpercent",getPercent(totalNum,effectSize));

        PieChart chart = this.getControl("piechartap");
        // Old series are cleared so that repeated refreshes do not stack series on the chart.
        chart.clearData();
        PieSeries pieSeries = chart.createPieSeries("reportProgress");
        // Inner and outer radii make it a ring; labels and label lines are hidden because the
        // labels on the form already show the counts.
        pieSeries.setRadius("55%","75%");
        Map<String,Object> map = new HashMap<>();
        map.put("show",false);
        pieSeries.setPropValue("labelLine",map);
        pieSeries.setPropValue("label",map);
        pieSeries.setPropValue("avoidLabelOverlap",false);
        //定制色彩
        pieSeries.setPropValue("color", Arrays.asList( "#276ff5", "#3dccc0", "#99d92b", "#45cdff" ));
        pieSeries.setData(new ItemValue[]{
                new ItemValue(ResManager.loadKDString("编制中","ProgressManagerPlugin_1","tmc-ifp-formplugin",new Object[0]),editingSize),
                new ItemValue(ResManager.loadKDString("汇总中","ProgressManagerPlugin_2","tmc-ifp-formplugin",new Object[0]),sumingSize),
                new ItemValue(ResManager.loadKDString("零申报","ProgressManagerPlugin_3","tmc-ifp-formplugin",new Object[0]),noPlanSize),
                new ItemValue(ResManager.loadKDString("已生效","ProgressManagerPlugin_4","tmc-ifp-formplugin",new Object[0]),effectSize)
        });
        this.getView().updateView("piechartap");
    }

    private void setLabelValue(String field,Object value){
        Label label = this.getControl(field);
        label.setText(String.valueOf(value));
    }

    /**
     * 分子比上分母 百分比
     * @param total 分母
     * @param self 分子
     * @return 百分比文本
     */
    private String getPercent(long total,int self){
        // A total or part of zero returns "0%", which avoids dividing by zero, and a part equal to
        // the total returns "100%" without decimals. Otherwise the result is part × 100 / total,
        // rounded half-up to two places: total 8 and part 3 give 37.50%.
        BigDecimal allNum = new BigDecimal(String.valueOf(total));
        if(BigDecimal.ZERO.compareTo(allNum) == 0){
            return "0%";
        }
        BigDecimal selfNum = new BigDecimal(String.valueOf(self));
        if(BigDecimal.ZERO.compareTo(selfNum) == 0){
            return "0%";
        }
        if( allNum.compareTo(BigDecimal.ZERO) != 0 && allNum.compareTo(selfNum) == 0){
            return "100%";
        }
        return selfNum.multiply(new BigDecimal("100")).divide(allNum,2,BigDecimal.ROUND_HALF_UP) + "%";
    }

    private void showTotalNumList(){
        DynamicObject planTpl = (DynamicObject)getModel().getValue("plantpl");
        Date startDate = (Date)getModel().getValue("startdate");
        QFilter qFilter = new QFilter("plantpl","=",planTpl.getPkValue());
        qFilter.and("startdate","=",startDate);
        QFilter authMainOrgFilter = TmcOrgDataHelper.getAuthMainOrgFilter( this.getView().getFormShowParameter().getAppId(), "ifp_planedit");
        // The query uses the same template, date and organization scope as the chart, so the
        // listed bills are the ones counted in the total.
        if(null != authMainOrgFilter){
            qFilter.and(authMainOrgFilter);
        }
        DynamicObjectCollection editBills = QueryServiceHelper.query("ifp_planedit","id",
                new QFilter[]{qFilter});
        List<Long> editIdList = editBills.stream().map(r -> r.getLong("id")).collect(Collectors.toList());
        List<Tuple<String,List<Long>>> billTuple = new ArrayList<>(8);
        billTuple.add(Tuple.create("ifp_planedit",editIdList));
        // The tuple pairs the entity name with the collected ids, and the helper opens a tracking
        // view of those bills.
        TmcBotpHelper.showTrackParameter(billTuple,this.getView());
    }
}
