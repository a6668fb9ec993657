// Stand-in for the host platform, written for this project.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.mvc.FormView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * The list form of an entity, with the list plugins its metadata registers. The main org filter
 * column (company.name) starts with the user's org as default, as the host does.
 */
public class ListView extends FormView {
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private QFilter listFilter;

    /** Opens the list of the entity. */
    public static ListView openList(String entity) {
        ListView view = new ListView();
        view.parameter = new FormShowParameter();
        view.parameter.setFormId(entity);
        view.type = DataStore.type(entity);
        view.createPlugins("listPlugins");
        JSONArray filters = view.type.getMeta().getJSONArray("filters");
        for (Object field : filters == null ? new JSONArray() : filters) {
            CommonFilterColumn column = new CommonFilterColumn(field.toString());
            if ("company.name".equals(field)) {
                column.setDefaultValue(RequestContext.get().getOrgId());
                column.getDefaultValues().add(RequestContext.get().getOrgId());
            }
            view.filterColumns.add(column);
        }
        EventObject e = new EventObject(view);
        view.fire(p -> p.initialize());
        view.fire(p -> p.registerListener(e));
        FilterContainerInitArgs args = new FilterContainerInitArgs(view.filterColumns);
        view.fire(p -> p.filterContainerInit(args));
        view.fire(p -> p.beforeBindData(e));
        view.fire(p -> p.afterBindData(e));
        return view;
    }

    @Override
    protected Control createControl(String key) {
        return "treeview".equals(key) ? new TreeView() : "billlistap".equals(key) ? new BillList() : super.createControl(key);
    }

    /** The tree beside the list. */
    public TreeView getTreeView() {
        return getControl("treeview");
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    /** The filter the list shows its records with, as a tree node click sets it. */
    public void setListFilter(QFilter listFilter) {
        this.listFilter = listFilter;
    }

    /** The records the list shows. */
    public List<DynamicObject> getListRows() {
        return DataStore.find(type.getName(), listFilter == null ? null : listFilter.toArray());
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** Selects rows of the list by pk; the first one gets the focus. */
    public void userSelectRows(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            DynamicObject row = DataStore.stored(type.getName(), pk);
            selectedRows.add(new ListSelectedRow(pk, row == null ? null : row.getString("billno")));
        }
        ((BillList) getControl("billlistap")).setCurrentSelectedRowInfo(selectedRows.isEmpty() ? null : selectedRows.get(0));
    }

    /** Clicks a hyperlink column on the row with the pk. */
    public void userHyperLink(String fieldName, Object pk) {
        userSelectRows(pk);
        HyperLinkClickArgs args = new HyperLinkClickArgs(fieldName);
        fire(p -> p.billListHyperLinkClick(args));
    }

    /** Searches in the filter panel. */
    public void userSearch(Map<String, List<Object>> commonFilter) {
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(commonFilter);
        fire(p -> p.filterContainerSearchClick(args));
    }

    /** Expands a node of the tree. */
    public void userExpandNode(String nodeId) {
        ((TreeView) getControl("treeview")).queryTreeNodeChildren("", nodeId);
    }

    /** Clicks a node of the tree. */
    public void userClickNode(String nodeId) {
        ((TreeView) getControl("treeview")).treeNodeClick(nodeId);
    }

    /** A list runs no save and reloads nothing on refresh. */
    @Override
    protected kd.bos.entity.operate.result.OperationResult execute(String operateKey) {
        return operationResults.getOrDefault(operateKey, new kd.bos.entity.operate.result.OperationResult(true, null));
    }
}
