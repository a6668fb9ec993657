/*
 * Builds the entry grid of a plan summary bill from the bills that feed it, and wires the grid and
 * form operations around those rows. After data binding, a bill still in saved status is rebuilt
 * from two sources for the same plan template and end date: audited plan edit bills of the current
 * organisation and its childless direct children, and audited summary bills of direct children
 * that have their own children. Rows already stored on this bill are left-joined back in, so audit
 * amounts the user saved win over freshly loaded source amounts. The bitback operation passes the
 * selected source bill ids to the server grouped by source form, and a successful bitback triggers
 * a refresh that repeats the rebuild.
 */
package kd.tmc.ifp.formplugin.plansum;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.ifp.common.enums.EditStatusEnum;
import kd.tmc.ifp.common.enums.PlanEditAdjustStatusEnum;
import kd.tmc.ifp.common.helper.PlanEditCommonHelper;
import kd.tmc.ifp.formplugin.common.AbstractLoadColumnsEdit;

import org.apache.commons.lang3.tuple.Pair;

public class PlanSumEdit extends AbstractLoadColumnsEdit implements HyperLinkClickListener {
    /**
     * Query selection for plan edit bills, aliased to the summary entry field names; srcform is
     * the literal form id, and the bill and entry ids fill both the src* and planedit* columns
     * because a plan edit row is its own origin. The aliases and their order must stay aligned
     * with PLAN_SUM_PROP so the two datasets can be unioned.
     */
    private static final String PLAN_EDIT_PROP = "'ifp_planedit' as srcform,id as srcbillid,billno as srcno,bizstatus as planeditbizstat,entryentity.id as srcentryid,id as planeditid,entryentity.id as planeditentryid," +
            "company as editorg,entryentity.bizentity as bizentity,entryentity.dim_1 as dim_1,entryentity.dim_2  as dim_2,entryentity.dim_3  as dim_3,entryentity.dim_4  as dim_4,entryentity.dim_5  as dim_5," +
            "entryentity.dim_6  as dim_6,entryentity.dim_7 as dim_7,entryentity.dim_8 as dim_8,entryentity.dim_9 as dim_9,entryentity.dim_10 as dim_10,entryentity.dim_11 as dim_11,entryentity.dim_12 as dim_12," +
            "entryentity.ecurrency as ecurrency,entryentity.exrate as exrate," +
            "entryentity.amt_1 as amt_1,entryentity.chgamt_1 as chgamt_1,entryentity.amt_2 as amt_2,entryentity.chgamt_2 as chgamt_2,entryentity.amt_3 as amt_3,entryentity.chgamt_3 as chgamt_3,entryentity.amt_4 as amt_4,entryentity.chgamt_4 as chgamt_4," +
            "entryentity.amt_5 as amt_5,entryentity.chgamt_5 as chgamt_5,entryentity.amt_6 as amt_6,entryentity.chgamt_6 as chgamt_6,entryentity.amt_7 as amt_7,entryentity.chgamt_7 as chgamt_7,entryentity.amt_8 as amt_8,entryentity.chgamt_8 as chgamt_8," +
            "entryentity.amt_9 as amt_9,entryentity.chgamt_9 as chgamt_9,entryentity.amt_10 as amt_10,entryentity.chgamt_10 as chgamt_10,entryentity.amt_11 as amt_11,entryentity.chgamt_11 as chgamt_11,entryentity.amt_12 as amt_12,entryentity.chgamt_12 as chgamt_12," +
            "entryentity.amt_13 as amt_13,entryentity.chgamt_13 as chgamt_13,entryentity.amttotal as amttotal,entryentity.chgamttotal as chgamttotal,entryentity.otherremark as otherremark";
    /**
     * Query selection for child summary bills, mapping their audited amounts onto amt_* and
     * chgamt_* so that a child's approved figures become this bill's source figures. The planedit*
     * columns are copied from the child's own entries, which keeps the original plan edit link
     * across levels, and reportorg comes last so it lines up with the reportorg column added to
     * the plan edit dataset.
     */
    private static final String PLAN_SUM_PROP = "'ifp_plansum' as srcform,id as srcbillid,billno as srcno,entryentity.planeditbizstat as planeditbizstat,entryentity.id as srcentryid,entryentity.planeditid as planeditid,entryentity.planeditentryid as planeditentryid," +
            "entryentity.editorg as editorg,entryentity.bizentity as bizentity,entryentity.dim_1 as dim_1,entryentity.dim_2  as dim_2,entryentity.dim_3  as dim_3,entryentity.dim_4  as dim_4,entryentity.dim_5  as dim_5,entryentity.dim_6  as dim_6," +
            "entryentity.dim_7 as dim_7,entryentity.dim_8 as dim_8,entryentity.dim_9 as dim_9,entryentity.dim_10 as dim_10,entryentity.dim_11 as dim_11,entryentity.dim_12 as dim_12,entryentity.ecurrency as ecurrency,entryentity.exrate as exrate," +
            "entryentity.auditamt_1 as amt_1,entryentity.auditchgamt_1 as chgamt_1,entryentity.auditamt_2 as amt_2,entryentity.auditchgamt_2 as chgamt_2,entryentity.auditamt_3 as amt_3,entryentity.auditchgamt_3 as chgamt_3," +
            "entryentity.auditamt_4 as amt_4,entryentity.auditchgamt_4 as chgamt_4,entryentity.auditamt_5 as amt_5,entryentity.auditchgamt_5 as chgamt_5,entryentity.auditamt_6 as amt_6,entryentity.auditchgamt_6 as chgamt_6," +
            "entryentity.auditamt_7 as amt_7,entryentity.auditchgamt_7 as chgamt_7,entryentity.auditamt_8 as amt_8,entryentity.auditchgamt_8 as chgamt_8,entryentity.auditamt_9 as amt_9,entryentity.auditchgamt_9 as chgamt_9," +
            "entryentity.auditamt_10 as amt_10,entryentity.auditchgamt_10 as chgamt_10,entryentity.auditamt_11 as amt_11,entryentity.auditchgamt_11 as chgamt_11,entryentity.auditamt_12 as amt_12,entryentity.auditchgamt_12 as chgamt_12," +
            "entryentity.auditamt_13 as amt_13,entryentity.auditchgamt_13 as chgamt_13,entryentity.auditamttotal as amttotal,entryentity.auditchgamttotal as chgamttotal,entryentity.otherremark as otherremark,company as reportorg";
    /**
     * Selects the audit amounts already stored on this bill's entries under db-prefixed aliases,
     * keyed by source bill and entry id, so they can be joined without clashing with the source
     * amount columns.
     */
    private static final String PLANSUM_DB_PROP = "entryentity.srcbillid as srcbillid,entryentity.srcentryid as srcentryid,entryentity.auditamt_1 as dbamt_1,entryentity.auditchgamt_1 as dbchgamt_1,entryentity.auditamt_2 as dbamt_2," +
            "entryentity.auditchgamt_2 as dbchgamt_2,entryentity.auditamt_3 as dbamt_3,entryentity.auditchgamt_3 as dbchgamt_3,entryentity.auditamt_4 as dbamt_4,entryentity.auditchgamt_4 as dbchgamt_4,entryentity.auditamt_5 as dbamt_5," +
            "entryentity.auditchgamt_5 as dbchgamt_5,entryentity.auditamt_6 as dbamt_6,entryentity.auditchgamt_6 as dbchgamt_6,entryentity.auditamt_7 as dbamt_7,entryentity.auditchgamt_7 as dbchgamt_7,entryentity.auditamt_8 as dbamt_8," +
            "entryentity.auditchgamt_8 as dbchgamt_8,entryentity.auditamt_9 as dbamt_9,entryentity.auditchgamt_9 as dbchgamt_9,entryentity.auditamt_10 as dbamt_10,entryentity.auditchgamt_10 as dbchgamt_10,entryentity.auditamt_11 as dbamt_11," +
            "entryentity.auditchgamt_11 as dbchgamt_11,entryentity.auditamt_12 as dbamt_12,entryentity.auditchgamt_12 as dbchgamt_12,entryentity.auditamt_13 as dbamt_13,entryentity.auditchgamt_13 as dbchgamt_13," +
            "entryentity.auditamttotal as dbamttotal,entryentity.auditchgamttotal as dbchgamttotal";
    /**
     * Names of the db-prefixed columns to keep from the right side of the join; each must match an
     * alias in PLANSUM_DB_PROP.
     */
    private static final String DB_PROP_ARRAY = "dbamt_1,dbchgamt_1,dbamt_2,dbchgamt_2,dbamt_3,dbchgamt_3,dbamt_4,dbchgamt_4,dbamt_5,dbchgamt_5,dbamt_6,dbchgamt_6,dbamt_7,dbchgamt_7,dbamt_8,dbchgamt_8,dbamt_9,dbchgamt_9," +
            "dbamt_10,dbchgamt_10,dbamt_11,dbchgamt_11,dbamt_12,dbchgamt_12,dbamt_13,dbchgamt_13,dbamttotal,dbchgamttotal";
    /**
     * Entry field order handed to TableValueSetter; bindDataToEntry adds its values in exactly
     * this order, so any change here must be mirrored in its addRow array.
     */
    private static final String ENTRY_PROP = "editorg,reportorg,bizentity,srcform,srcno,srcbillid,srcentryid,planeditid,planeditentryid,planeditbizstat,dim_1,dim_2,dim_3,dim_4,dim_5,dim_6,dim_7,dim_8,dim_9,dim_10,dim_11,dim_12," +
            "ecurrency,exrate,amt_1,chgamt_1,auditamt_1,auditchgamt_1,amt_2,chgamt_2,auditamt_2,auditchgamt_2,amt_3,chgamt_3,auditamt_3,auditchgamt_3,amt_4,chgamt_4,auditamt_4,auditchgamt_4,amt_5,chgamt_5,auditamt_5,auditchgamt_5," +
            "amt_6,chgamt_6,auditamt_6,auditchgamt_6,amt_7,chgamt_7,auditamt_7,auditchgamt_7,amt_8,chgamt_8,auditamt_8,auditchgamt_8,amt_9,chgamt_9,auditamt_9,auditchgamt_9,amt_10,chgamt_10,auditamt_10,auditchgamt_10," +
            "amt_11,chgamt_11,auditamt_11,auditchgamt_11,amt_12,chgamt_12,auditamt_12,auditchgamt_12,amt_13,chgamt_13,auditamt_13,auditchgamt_13,amttotal,chgamttotal,auditamttotal,auditchgamttotal,otherremark";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Listening on the entry grid is what routes clicks on the srcno hyperlink column to
        // hyperLinkClick.
        EntryGrid entry = this.getControl("entryentity");
        entry.addHyperClickListener(this);
    }
    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        // Runs after the base class has bound data, so the rebuilt rows replace whatever the base
        // binding put in the entry.
        loadDynamicData();
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String fieldName = event.getFieldName();
        switch (fieldName){
            // Only the source number column opens a form; clicks on other hyperlink columns are
            // ignored.
            case "srcno":
                this.showPlanEdit(event);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate)args.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey){
            case "submit":
                // Tells the server-side submit that it was started from this edit page.
                source.getOption().setVariableValue("from_edit_page","true");
                break;
            case "bitback":
                EntryGrid entry = this.getControl("entryentity");
                int[] selectRows = entry.getSelectRows();
                // With no grid rows selected, the operation is cancelled after a tip, so the
                // server never receives empty id maps.
                if(selectRows.length==0){
                    this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                            "SumPlanEdit_1", "tmc-ifp-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // Both maps are keyed by source form id, ifp_planedit or ifp_plansum, and hold the
                // srcbillid of every selected row; several rows from one bill add that id several
                // times, because lists are used.
                Map<String, List<Long>> opMap = new HashMap<>(selectRows.length);
                Map<String, List<Long>> opNoPlanMap = new HashMap<>(selectRows.length);
                for (int i:selectRows){
                    DynamicObject row = this.getModel().getEntryRowEntity("entryentity", i);
                    String srcForm = row.getString("srcform");
                    // Plan edit rows whose stored edit status counts as no plan go into a separate
                    // map, so the server can handle them apart from ordinary source bills; summary
                    // bill rows always go into the main map.
                    if("ifp_planedit".equals(srcForm) && EditStatusEnum.isNoplan(row.getString("planeditbizstat"))){
                        List<Long> srcIdList = opNoPlanMap.computeIfAbsent(srcForm, r -> new ArrayList<>());
                        srcIdList.add(row.getLong("srcbillid"));
                    }else {
                        List<Long> srcIdList = opMap.computeIfAbsent(srcForm, r -> new ArrayList<>());
                        srcIdList.add(row.getLong("srcbillid"));
                    }
                }
                // Both maps travel as JSON strings in operation variables, which is the form the
                // server-side bitback reads them in.
                source.getOption().setVariableValue("const_bitback_var", SerializationUtils.toJsonString(opMap));
                source.getOption().setVariableValue("const_bitback_var_noplan", SerializationUtils.toJsonString(opNoPlanMap));
                break;
            default:break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args .getOperationResult();
        // A missing or failed result leaves the view as it is.
        if(EmptyUtil.isEmpty(operationResult)||!operationResult.isSuccess()){
            return;
        }
        String operateKey = args.getOperateKey();
        switch (operateKey){
            case "bitback":
                // The refresh reloads the bill and fires afterBindData again, so loadDynamicData
                // rebuilds the rows once the returned source bills have changed status.
                this.getView().invokeOperation("refresh");
                break;
            default:break;
        }

    }

    /**
     * Opens the bill named by the clicked row's srcform and srcbillid in a new main tab,
     * read-only, so a row can come from either a plan edit bill or a child summary bill.
     */
    private void showPlanEdit(HyperLinkClickEvent event) {
        int rowIndex = event.getRowIndex();
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(String.valueOf(this.getModel().getValue("srcform",rowIndex)));
        showParameter.setPkId(this.getModel().getValue("srcbillid",rowIndex));
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(showParameter);
    }
    /**
     * Rebuilds the entry rows from source bills and clears the dirty flag afterwards, so loading
     * never makes the form ask to save. Every early return leaves the stored rows untouched.
     */
    private void loadDynamicData(){
        // Only bills in saved status are rebuilt; once submitted or audited, the bill shows the
        // rows it stored.
        if(!BillStatusEnum.isSave((String) this.getModel().getValue("billstatus"))){
            return;
        }
        DynamicObject org = (DynamicObject)this.getModel().getValue("company");
        DynamicObject plantpl = (DynamicObject)this.getModel().getValue("plantpl");
        // Without both a company and a plan template there is no organisation tree to walk.
        if(EmptyUtil.isAnyoneEmpty(new Object[]{org,plantpl})){
            return;
        }
        // The organisation structure comes from the edit organisation set referenced by the plan
        // template and is read through the cache helper.
        DynamicObject orgSetDyn = TmcDataServiceHelper.loadSingleFromCache("ifp_editorgset",
                new QFilter[]{new QFilter("id", "=", plantpl.getLong("editorgset.id"))});
        if(EmptyUtil.isEmpty(orgSetDyn)){
            return;
        }
        DynamicObjectCollection entry = orgSetDyn.getDynamicObjectCollection("treeentry");
        // The left set holds direct children that have children of their own (read from summary
        // bills), the right set holds the current org plus childless direct children (read from
        // plan edit bills); null means the org is not in the tree.
        Pair<Set<Long>, Set<Long>> orgIdPair = getCurrentNodeAllChild(entry, org);
        if(null==orgIdPair){
            return;
        }
        Set<Long> leafOrgSet = orgIdPair.getRight();
        QFilter leafFilter = new QFilter("company","in",leafOrgSet);
        leafFilter.and("plantpl","=",plantpl.getPkValue());
        leafFilter.and("billstatus","=",BillStatusEnum.AUDIT.getValue());
        // Plan edit bills that are in the middle of an adjustment are left out, so only settled
        // audited figures feed the summary; the summary bill query has no such filter.
        leafFilter.and("adjuststatus","!=", PlanEditAdjustStatusEnum.INGADJUST.getValue());
        // Matching thisenddate ties every source to the same plan period as this bill.
        leafFilter.and("thisenddate","=",this.getModel().getValue("thisenddate"));
        DataSet editDs = QueryServiceHelper.queryDataSet("QueryPlanEditBill", "ifp_planedit",
                PLAN_EDIT_PROP,
                new QFilter[]{leafFilter},"");
        // Every plan edit row is reported under the current organisation; its primary key is added
        // as a constant column named reportorg, which is read back as a long when binding.
        editDs = editDs.addField( org.getPkValue().toString(),"reportorg");
        Set<Long> sumOrgSet = orgIdPair.getLeft();
        // When the current org has no children that are themselves summary nodes, there are no
        // child summary bills to read and only plan edit rows are used.
        if(EmptyUtil.isNoEmpty(sumOrgSet)){
            QFilter sumBillFilter = new QFilter("company","in",sumOrgSet);
            sumBillFilter.and("plantpl","=",plantpl.getPkValue());
            sumBillFilter.and(new QFilter("billstatus","=",BillStatusEnum.AUDIT.getValue()));
            sumBillFilter.and("thisenddate","=",this.getModel().getValue("thisenddate"));
            DataSet sumBillDs = QueryServiceHelper.queryDataSet("QueryPlanSumBill", "ifp_plansum",
                    PLAN_SUM_PROP,
                    new QFilter[]{sumBillFilter},"");
            // The union relies on both selections producing the same columns in the same order,
            // which is why PLAN_SUM_PROP mirrors PLAN_EDIT_PROP plus reportorg.
            editDs = editDs.union(sumBillDs);
        }
        // With no source rows, the grid is emptied rather than left with stale rows, and the form
        // stays clean.
        if(editDs.isEmpty()){
            this.getModel().deleteEntryData("entryentity");
            this.getModel().setDataChanged(false);
            return;
        }
        DataSet resultDs = this.joinDbData(editDs);
        this.bindDataToEntry(resultDs);
        this.getModel().setDataChanged(false);
    }
    /**
     * Writes all rows of the dataset into entryentity in one batch, replacing the existing rows.
     */
    private void bindDataToEntry(DataSet dataSet){
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // The row writes happen between beginInit and endInit so they are loaded as initialisation
        // data instead of as user edits one by one.
        model.beginInit();
        TableValueSetter vs = new TableValueSetter();
        this.addEntryProp(vs, ENTRY_PROP);
        while (dataSet.hasNext()){
            Row row = dataSet.next();
            // The values must follow ENTRY_PROP field by field; a missing or reordered value
            // would land in the wrong column. Ids are read as long, dims as strings, and exchange
            // rate and amounts as BigDecimal.
            vs.addRow(new Object[]{row.getLong("editorg"),row.getLong("reportorg"),row.getLong("bizentity"),row.getString("srcform"),row.getString("srcno"),row.getLong("srcbillid"),
                    row.getLong("srcentryid"),row.getLong("planeditid"),row.getLong("planeditentryid"),row.getString("planeditbizstat"),row.getString("dim_1"),row.getString("dim_2"),
                    row.getString("dim_3"),row.getString("dim_4"),row.getString("dim_5"),row.getString("dim_6"),row.getString("dim_7"),row.getString("dim_8"),row.getString("dim_9"),
                    row.getString("dim_10"),row.getString("dim_11"),row.getString("dim_12"),  row.getLong("ecurrency"),row.getBigDecimal("exrate"),row.getBigDecimal("amt_1"),
                    row.getBigDecimal("chgamt_1"),row.getBigDecimal("auditamt_1"),row.getBigDecimal("auditchgamt_1"),row.getBigDecimal("amt_2"),row.getBigDecimal("chgamt_2"),
                    row.getBigDecimal("auditamt_2"),row.getBigDecimal("auditchgamt_2"),row.getBigDecimal("amt_3"),row.getBigDecimal("chgamt_3"),row.getBigDecimal("auditamt_3"),
                    row.getBigDecimal("auditchgamt_3"),row.getBigDecimal("amt_4"),row.getBigDecimal("chgamt_4"),row.getBigDecimal("auditamt_4"),row.getBigDecimal("auditchgamt_4"),
                    row.getBigDecimal("amt_5"),row.getBigDecimal("chgamt_5"),row.getBigDecimal("auditamt_5"), row.getBigDecimal("auditchgamt_5"),row.getBigDecimal("amt_6"),
                    row.getBigDecimal("chgamt_6"),row.getBigDecimal("auditamt_6"),row.getBigDecimal("auditchgamt_6"), row.getBigDecimal("amt_7"),row.getBigDecimal("chgamt_7"),
                    row.getBigDecimal("auditamt_7"),row.getBigDecimal("auditchgamt_7"),row.getBigDecimal("amt_8"),row.getBigDecimal("chgamt_8"), row.getBigDecimal("auditamt_8"),
                    row.getBigDecimal("auditchgamt_8"),row.getBigDecimal("amt_9"),row.getBigDecimal("chgamt_9"),row.getBigDecimal("auditamt_9"),row.getBigDecimal("auditchgamt_9"),
                    row.getBigDecimal("amt_10"),row.getBigDecimal("chgamt_10"),row.getBigDecimal("auditamt_10"),row.getBigDecimal("auditchgamt_10"),row.getBigDecimal("amt_11"),
                    row.getBigDecimal("chgamt_11"), row.getBigDecimal("auditamt_11"),row.getBigDecimal("auditchgamt_11"),row.getBigDecimal("amt_12"),
                    row.getBigDecimal("chgamt_12"),row.getBigDecimal("auditamt_12"), row.getBigDecimal("auditchgamt_12"),row.getBigDecimal("amt_13"),
                    row.getBigDecimal("chgamt_13"), row.getBigDecimal("auditamt_13"),row.getBigDecimal("auditchgamt_13"),row.getBigDecimal("amttotal"),
                    row.getBigDecimal("chgamttotal"),row.getBigDecimal("auditamttotal"), row.getBigDecimal("auditchgamttotal"),row.getString("otherremark")});
        }
        // Existing rows are deleted only after the dataset has been fully read, then the new rows
        // are created in a single batch.
        model.deleteEntryData("entryentity");
        model.batchCreateNewEntryRow("entryentity", vs);
        model.endInit();
        // Pushes the rebuilt entry to the client, since values set during init are not redrawn by
        // themselves.
        this.getView().updateView("entryentity");
    }
    /**
     * Overlays the audit amounts already saved on this bill onto the source rows. A source row
     * that matches a stored entry on both srcbillid and srcentryid keeps the stored audit amount;
     * otherwise the audit amount starts as the source amount.
     */
    private DataSet joinDbData(DataSet editDs){
        // The current bill's own id limits the lookup to entries this bill has already saved.
        Long id = (Long)this.getModel().getValue("id");
        DataSet dbDs = QueryServiceHelper.queryDataSet("QueryCurrentBillDbData", "ifp_plansum",
                PLANSUM_DB_PROP,
                new QFilter[]{new QFilter("id","=",id)},"");
            // A left join keeps every source row, and unmatched rows get null db columns. For
            // example, a source row with amt_1 = 100 and a stored auditamt_1 of 80 yields
            // auditamt_1 = 80; without a stored match it yields 100. The same rule runs through
            // all 13 periods, the change amounts and both totals.
            editDs = editDs.leftJoin(dbDs).on("srcbillid","srcbillid").on("srcentryid","srcentryid")
                    .select(editDs.getRowMeta().getFieldNames(), DB_PROP_ARRAY.split(",")).finish()
                    .addField("case when dbamt_1 is not null then dbamt_1 else amt_1 end","auditamt_1")
                    .addField("case when dbamt_2 is not null then dbamt_2 else amt_2 end","auditamt_2")
                    .addField("case when dbamt_3 is not null then dbamt_3 else amt_3 end","auditamt_3")
                    .addField("case when dbamt_4 is not null then dbamt_4 else amt_4 end","auditamt_4")
                    .addField("case when dbamt_5 is not null then dbamt_5 else amt_5 end","auditamt_5")
                    .addField("case when dbamt_6 is not null then dbamt_6 else amt_6 end","auditamt_6")
                    .addField("case when dbamt_7 is not null then dbamt_7 else amt_7 end","auditamt_7")
                    .addField("case when dbamt_8 is not null then dbamt_8 else amt_8 end","auditamt_8")
                    .addField("case when dbamt_9 is not null then dbamt_9 else amt_9 end","auditamt_9")
                    .addField("case when dbamt_10 is not null then dbamt_10 else amt_10 end","auditamt_10")
                    .addField("case when dbamt_11 is not null then dbamt_11 else amt_11 end","auditamt_11")
                    .addField("case when dbamt_12 is not null then dbamt_12 else amt_12 end","auditamt_12")
                    .addField("case when dbamt_13 is not null then dbamt_13 else amt_13 end","auditamt_13")
                    .addField("case when dbchgamt_1 is not null then dbchgamt_1 else chgamt_1 end","auditchgamt_1")
                    .addField("case when dbchgamt_2 is not null then dbchgamt_2 else chgamt_2 end","auditchgamt_2")
                    .addField("case when dbchgamt_3 is not null then dbchgamt_3 else chgamt_3 end","auditchgamt_3")
                    .addField("case when dbchgamt_4 is not null then dbchgamt_4 else chgamt_4 end","auditchgamt_4")
                    .addField("case when dbchgamt_5 is not null then dbchgamt_5 else chgamt_5 end","auditchgamt_5")
                    .addField("case when dbchgamt_6 is not null then dbchgamt_6 else chgamt_6 end","auditchgamt_6")
                    .addField("case when dbchgamt_7 is not null then dbchgamt_7 else chgamt_7 end","auditchgamt_7")
                    .addField("case when dbchgamt_8 is not null then dbchgamt_8 else chgamt_8 end","auditchgamt_8")
                    .addField("case when dbchgamt_9 is not null then dbchgamt_9 else chgamt_9 end","auditchgamt_9")
                    .addField("case when dbchgamt_10 is not null then dbchgamt_10 else chgamt_10 end","auditchgamt_10")
                    .addField("case when dbchgamt_11 is not null then dbchgamt_11 else chgamt_11 end","auditchgamt_11")
                    .addField("case when dbchgamt_12 is not null then dbchgamt_12 else chgamt_12 end","auditchgamt_12")
                    .addField("case when dbchgamt_13 is not null then dbchgamt_13 else chgamt_13 end","auditchgamt_13")
                    .addField("case when dbamttotal is not null then dbamttotal else amttotal end","auditamttotal")
                    .addField("case when dbchgamttotal is not null then dbchgamttotal else chgamttotal end","auditchgamttotal");
        return editDs;
    }

    /**
     * 获取当前组织的直接下级节点：左为汇总组织，右为末级组织（含当前组织）
     */
    private Pair<Set<Long>, Set<Long>> getCurrentNodeAllChild(DynamicObjectCollection entry, DynamicObject org){
        // An org set without tree rows has no tree, so the caller stops loading.
        if(EmptyUtil.isEmpty(entry)){
            return null;
        }
        // 获取组织树
        TreeNode root = PlanEditCommonHelper.getOrgTree(entry);
        // 找到当前组织所在节点id
        List<DynamicObject> specialRowList =  entry.stream().filter(r -> r.getLong("eorg.id") == org.getLong("id")).collect(Collectors.toList());
        if (EmptyUtil.isEmpty(specialRowList)) {
            return null;
        }
        String specialId = specialRowList.get(0).getString("id");
        TreeNode currentNode = root.getTreeNode(specialId);
        if(EmptyUtil.isEmpty(currentNode)){
            return null;
        }
        // 按是否有下级区分汇总组织与末级组织
        Set<Long> sumOrgSet = new HashSet<>(entry.size());
        Set<Long> leafOrgSet = new HashSet<>(entry.size());
        // The current organisation always goes into the leaf set, so its own plan edit bills are
        // summed even when it has children.
        leafOrgSet.add((Long) currentNode.getData());
        List<TreeNode> childList = currentNode.getChildren();
        // A node with no children gives an empty summary set and a leaf set holding only the
        // current org.
        if(EmptyUtil.isEmpty(childList)){
            return Pair.of(sumOrgSet,leafOrgSet);
        }
        // Only direct children are split; grandchildren are never queried here, because a child
        // with children is read through its own summary bill. For example, with current org A
        // whose child B has child D and whose child C has none, the result is summary {B} and leaf
        // {A, C}.
        for (TreeNode child:childList){
            List<TreeNode> subList = child.getChildren();
            // Node data is cast to Long and used as an organisation id, because both sets later
            // filter on company.
            Long orgId = (Long) child.getData();
            if(EmptyUtil.isEmpty(subList)){
                leafOrgSet.add(orgId);
            }else{
                sumOrgSet.add(orgId);
            }
        }
        return Pair.of(sumOrgSet,leafOrgSet);
    }

    @Override
    public DynamicObject getPlanTplInfo() {
        return (DynamicObject) this.getModel().getValue("plantpl");
    }
    /**
     * Registers each comma-separated name as a TableValueSetter field in the order given, which
     * sets the order addRow values must follow.
     */
    private void addEntryProp(TableValueSetter vs,String props){
        String[] array = props.split(",");
        for(String prop:array){
            vs.addField(prop);
        }
    }
}
