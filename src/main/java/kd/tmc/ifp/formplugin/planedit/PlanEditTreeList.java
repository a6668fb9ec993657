/*
 * Shows plan edit bills as a lazily loaded three-level tree of plan template, then year, then
 * period. When the user runs a search, filterContainerSearchClick stores the chosen values as JSON
 * in the page cache and rebuilds the tree. Each time a node expands, getBillListFilter turns those
 * cached values and the node's path into a QFilter. loadTreeNodeList then loads the matching bills
 * and builds one child node per distinct value at the next level. The page cache is the only state
 * shared between a search and later node loads, so each cached filter keeps applying until a new
 * search changes it.
 */
package kd.tmc.ifp.formplugin.planedit;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.property.TmcTreeNodeProp;
import kd.tmc.fbp.common.property.TmcTreeNodeRefProp;
import kd.tmc.fbp.common.property.TmcTreeNodeTypeProp;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.tree.AbstractTmcTreeList;
import kd.tmc.ifp.common.enums.EditStatusEnum;
import kd.tmc.ifp.common.enums.PlanEditPeriodEnum;
import kd.tmc.ifp.common.helper.PlanEditCommonHelper;

/**
 * 计划表树列表插件
 *
 */
public class PlanEditTreeList extends AbstractTmcTreeList {
    /**
     * Each node type names the bill field it groups by and its parent type; only the period level
     * is a leaf, so it is never expanded further.
     */
    private static final TmcTreeNodeTypeProp NODE_PLANTPL = new TmcTreeNodeTypeProp("plantpl", TmcTreeNodeTypeProp.ROOT, TmcTreeNodeTypeProp.LeafMode.NON_LEAF);
    private static final TmcTreeNodeTypeProp NODE_YEAR = new TmcTreeNodeTypeProp("thisperiodyear", NODE_PLANTPL, TmcTreeNodeTypeProp.LeafMode.NON_LEAF);
    private static final TmcTreeNodeTypeProp NODE_MONTH = new TmcTreeNodeTypeProp("thisperiod", NODE_YEAR, TmcTreeNodeTypeProp.LeafMode.LEAF);

    @Override
    protected List<TmcTreeNodeTypeProp> getTreeNodeTypeList() {
        // The list runs from root to leaf and matches the parent chain set on the constants.
        return Arrays.asList(NODE_PLANTPL, NODE_YEAR, NODE_MONTH);
    }

    @Override
    protected List<TmcTreeNodeRefProp> loadTreeNodeList(TmcTreeNodeProp currNode) {
        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>();
        TmcTreeNodeTypeProp nodeType = currNode.getNodeType();
        // The filter includes the current node's path, so children are built only from bills
        // inside that subtree.
        QFilter billListFilter = this.getBillListFilter(currNode);
        DynamicObject[] planEdits = TmcDataServiceHelper.load("ifp_planedit","plantpl,thisperiodyear,thisperiod,company", billListFilter.toArray());
        // The root yields template nodes, a template yields years and a year yields periods; a
        // period node falls through and returns an empty list.
        if (nodeType.equals(TmcTreeNodeTypeProp.ROOT)) {
            nodeList = this.loadPlanTplNodeList(planEdits);
        } else if (nodeType.equals(NODE_PLANTPL)) {
            nodeList = this.loadYearNodeList(planEdits);
        } else if (nodeType.equals(NODE_YEAR)) {
            nodeList = this.loadMonthNodeList(planEdits);
        }
        return nodeList;
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        // 过滤条件为空取默认值
        Map<String, List<Object>> commonFilter = args.getCurrentCommonFilter();
        // An empty filter returns before the refresh, so cached values from earlier searches stay
        // in effect.
        if (EmptyUtil.isEmpty(commonFilter) || commonFilter.isEmpty()) {
            return;
        }
        List<Object> fieldNames = commonFilter.get("FieldName");
        List<Object> values = commonFilter.get("Value");
        if (EmptyUtil.isNoEmpty(fieldNames)) {
            // Only the first field name is handled, and all entries of Value are read as that
            // field's values.
            String filterName = (String) fieldNames.get(0);
            if (EmptyUtil.isEmpty(filterName) || EmptyUtil.isEmpty(values)) {
                return;
            }
            switch (filterName) {
                case "plantpl.enable":
                    // Blank values are removed; if none are left, every enable value is cached, so
                    // the template-state filter matches all states instead of the enabled-only
                    // default.
                    List<String> statList = values.stream().map(r -> (String) r).filter(EmptyUtil::isNoEmpty)
                            .collect(Collectors.toList());
                    if (EmptyUtil.isEmpty(statList)) {
                        statList = Arrays.stream(BaseEnableEnum.values()).map(r -> r.getValue()).collect(Collectors.toList());
                    }
                    this.getView().getPageCache().put("planedit_tplstat", JSONObject.toJSONString(statList));
                    break;
                case "billstatus":
                    List<String> billstatList = values.stream().map(r -> (String) r).filter(EmptyUtil::isNoEmpty)
                            .collect(Collectors.toList());
                    if (EmptyUtil.isEmpty(billstatList)) {
                        // With no status chosen, the filter falls back to saved, submitted and
                        // audited bills.
                        billstatList = Arrays.asList(BillStatusEnum.SAVE.getValue(), BillStatusEnum.SUBMIT.getValue(), BillStatusEnum.AUDIT.getValue());
                    }
                    this.getView().getPageCache().put("planedit_billstatus", JSONObject.toJSONString(billstatList));
                    break;
                case "bizstatus":
                    List<String> bizstatList = values.stream().map(r -> (String) r).filter(EmptyUtil::isNoEmpty)
                            .collect(Collectors.toList());
                    if (EmptyUtil.isEmpty(bizstatList)) {
                        bizstatList = Arrays.stream(EditStatusEnum.values())
                                .map(r -> r.getValue()).collect(Collectors.toList());
                    }
                    this.getView().getPageCache().put("planedit_bizstat", JSONObject.toJSONString(bizstatList));
                    break;
                case "company.id":
                    // Ids come in as strings and are parsed to Long; if none are given, the user's
                    // permitted organizations are used instead.
                    List<Long> orgList = values.stream().map(r -> (String) r).filter(EmptyUtil::isNoEmpty)
                            .map(r -> Long.parseLong(r)).filter(EmptyUtil::isNoEmpty).collect(Collectors.toList());
                    if(EmptyUtil.isEmpty(orgList)){
                        orgList = this.getPermOrgIds();
                    }
                    this.getView().getPageCache().put("planedit_company", JSONObject.toJSONString(orgList));
                    break;
                case "createtime":
                    // An empty date choice removes the cache entry, so getBillListFilter adds no
                    // create-time condition.
                    List<Object> createTimeStrList = values.stream().map(r -> (String) r).filter(EmptyUtil::isNoEmpty).collect(Collectors.toList());
                    if (EmptyUtil.isNoEmpty(createTimeStrList)) {
                        this.getView().getPageCache().put("planedit_createtime", JSONObject.toJSONString(createTimeStrList));
                    } else {
                        this.getView().getPageCache().remove("planedit_createtime");
                    }
                    break;
                default:
                    break;
            }
            // Runs for every field name, including ones not handled above, so any search reloads
            // the tree from the root.
            this.forceRefreshTree();
        }
    }

    @Override
    protected QFilter getBillListFilter(TmcTreeNodeProp currNode) {
        // The always-true base gives the optional conditions below something to be joined onto.
        QFilter qfilter = QFilter.of("1=1");
        String companyStr = this.getPageCache().get("planedit_company");
        List<Long> permOrgIds;
        // Companies from the last search take precedence over permission organizations; when
        // getPermOrgIds returns null, no company condition is added, and an empty list matches no
        // bill.
        if (EmptyUtil.isNoEmpty(companyStr)) {
            permOrgIds = JSONObject.parseArray(companyStr, Long.class);
        } else {
            permOrgIds = getPermOrgIds();
        }
        if (permOrgIds != null){
            qfilter = qfilter.and(new QFilter("company", "in", permOrgIds));
        }
        // Unless a search cached other states, only bills whose template is enabled are shown.
        List<String> statList = Collections.singletonList(BaseEnableEnum.ENABLE.getValue());
        String plantplStat = this.getPageCache().get("planedit_tplstat");
        if (EmptyUtil.isNoEmpty(plantplStat)) {
            statList = JSONObject.parseArray(plantplStat, String.class);
        }
        qfilter.and(new QFilter("plantpl.enable", "in", statList));
        String planBillStat = this.getPageCache().get("planedit_billstatus");
        if (EmptyUtil.isNoEmpty(planBillStat)) {
            List<String> billStatList = JSONObject.parseArray(planBillStat, String.class);
            qfilter.and(new QFilter("billstatus", "in", billStatList));
        }
        String planBizStat = this.getPageCache().get("planedit_bizstat");
        if (EmptyUtil.isNoEmpty(planBizStat)) {
            List<String> bizStatList = JSONObject.parseArray(planBizStat, String.class);
            qfilter.and(new QFilter("bizstatus", "in", bizStatList));
        }
        String createTimeFilterStr = this.getPageCache().get("planedit_createtime");
        if (EmptyUtil.isNoEmpty(createTimeFilterStr)) {
            List<Object> createTimeList = JSONObject.parseArray(createTimeFilterStr, Object.class);
            // The helper turns the cached create-time values into a date condition; a null result
            // adds nothing.
            QFilter createTimeFilter = PlanEditCommonHelper.getDateQfilter("createtime", createTimeList);
            if (null != createTimeFilter) {
                qfilter.and(createTimeFilter);
            }
        }
        // The root node needs only the search conditions, because every bill is below it.
        if (currNode.isRoot()) {
            return qfilter;
        }
        TmcTreeNodeTypeProp nodeType = currNode.getNodeType();
        String refEntityPkValue = currNode.getRefEntityPkValue().toString();
        // A template node's ref value is the template id, so its children are bills of that
        // template.
        if (NODE_PLANTPL.equals(nodeType)) {
            // 加载方案过滤
            qfilter.and(new QFilter("plantpl", "in", Long.parseLong(refEntityPkValue)));
        } else if (NODE_YEAR.equals(nodeType)) {
            // 加载年过滤
            Date yearFirst = DateUtils.getDataFormat(DateUtils.getYearFirst(Integer.parseInt(refEntityPkValue)), true);
            Date yearLast = DateUtils.getDataFormat(DateUtils.getYearLast(Integer.parseInt(refEntityPkValue)), false);
            qfilter.and(new QFilter("plantpl", "=", Long.parseLong(currNode.getParentRefEntityPkValue(NODE_PLANTPL).toString()))
                    .and(new QFilter("thisperiodyear", ">=", yearFirst))
                    .and(new QFilter("thisperiodyear", "<=", yearLast)));
        } else if (NODE_MONTH.equals(nodeType)) {
            //加载月过滤
            String planTplId = currNode.getNodeId().split("plantpl#")[1].split("/")[0];
            String parentRefEntityPkValue = currNode.getParentRefEntityPkValue(NODE_YEAR).toString();
            Date yearFirst = DateUtils.getDataFormat(DateUtils.getYearFirst(Integer.parseInt(parentRefEntityPkValue)), true);
            Date yearLast = DateUtils.getDataFormat(DateUtils.getYearLast(Integer.parseInt(parentRefEntityPkValue)), false);
            qfilter.and(new QFilter("plantpl", "=", Long.parseLong(planTplId))
                    .and(new QFilter("thisperiodyear", ">=", yearFirst))
                    .and(new QFilter("thisperiodyear", "<=", yearLast))
                    .and(new QFilter("thisperiod", "=", refEntityPkValue)));
        }
        return qfilter;
    }
    
    protected List<Long> getPermOrgIds() {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                "08", getView().getFormShowParameter().getAppId(),
                "ifp_planedit", "47150e89000000ac");
        // A null result, or permission on all organizations, returns null, which callers read as
        // "no company restriction".
        if (result != null && !result.hasAllOrgPerm()) {
            return result.getHasPermOrgs();
        }
        return null;
    }

    private List<TmcTreeNodeRefProp> loadPlanTplNodeList(DynamicObject[] planEdits) {
        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>(10);
        // Templates are gathered into a set so that bills sharing a template give one node; the
        // node's ref value is the template id that getBillListFilter parses later.
        Set<DynamicObject> planTpls = Arrays.stream(planEdits).map(v -> v.getDynamicObject("plantpl")).collect(Collectors.toSet());
        for (DynamicObject planTpl : planTpls) {
            TmcTreeNodeRefProp node = new TmcTreeNodeRefProp();
            node.setNodeName(planTpl.getLocaleString("name").toString());
            node.setNodeType(NODE_PLANTPL);
            node.setRefEntityPkValue(planTpl.getString("id"));
            nodeList.add(node);
        }
        return nodeList;
    }

    private List<TmcTreeNodeRefProp> loadYearNodeList(DynamicObject[] planEdits) {
        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>(10);
        // Bills without thisperiodyear are skipped, and each distinct year becomes one node; the
        // year string is parsed back to an int when that node's filter is built.
        Set<Integer> years = Arrays.stream(planEdits).map(v -> v.getDate("thisperiodyear")).filter(EmptyUtil::isNoEmpty)
                .map(DateUtils::getYear).collect(Collectors.toSet());
        for (Integer year : years) {
            TmcTreeNodeRefProp node = new TmcTreeNodeRefProp();
            node.setNodeName(year.toString());
            node.setNodeType(NODE_YEAR);
            node.setRefEntityPkValue(year.toString());
            nodeList.add(node);
        }
        return nodeList;
    }

    private List<TmcTreeNodeRefProp> loadMonthNodeList(DynamicObject[] planEdits) {
        List<TmcTreeNodeRefProp> nodeList = new ArrayList<>(10);
        // Blank periods are skipped in the loop below; each remaining period code is shown by its
        // PlanEditPeriodEnum name and stored as the ref value for the equality filter.
        Set<String> months = Arrays.stream(planEdits).map(v -> v.getString("thisperiod")).collect(Collectors.toSet());
        for (String month : months) {
            if(EmptyUtil.isEmpty(month)){
                continue;
            }
            TmcTreeNodeRefProp node = new TmcTreeNodeRefProp();
            node.setNodeName(PlanEditPeriodEnum.getName(month));
            node.setNodeType(NODE_MONTH);
            node.setRefEntityPkValue(month);
            nodeList.add(node);
        }
        return nodeList;
    }

    private void forceRefreshTree() {
        // Clearing the root's children makes the query below load them again with the new cached
        // filters; the root is then selected so the list matches the fresh tree.
        this.getTreeModel().getRoot().setChildren(null);
        this.getTreeListView().getTreeView().queryTreeNodeChildren("", getTreeModel().getRoot().getId());
        this.getTreeModel().setCurrentNodeId(this.getTreeModel().getRoot().getId());
    }

}
