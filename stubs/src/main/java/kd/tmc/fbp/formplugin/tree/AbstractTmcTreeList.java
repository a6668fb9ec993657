// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.formplugin.tree;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.property.TmcTreeNodeProp;
import kd.tmc.fbp.common.property.TmcTreeNodeRefProp;
import kd.tmc.fbp.common.property.TmcTreeNodeTypeProp;

/**
 * The base of a list with a tree beside it. The tree starts with a root ("root") and loads the
 * children of a node when it expands, through loadTreeNodeList; nodes of a leaf level are not
 * expanded. A child's id is its parent's id + "/" + level field + "#" + value. Clicking a node
 * filters the list through getBillListFilter.
 */
public abstract class AbstractTmcTreeList extends AbstractFormPlugin {
    private static final String ROOT_ID = "root";
    private static final String ROOT_NAME = "全部";

    private TmcTreeModel treeModel;
    private final Map<String, TmcTreeNodeProp> nodeProps = new HashMap<>();

    /** The levels of the tree, from the one below the root down to the leaves. */
    protected abstract List<TmcTreeNodeTypeProp> getTreeNodeTypeList();

    /** The children of a node. */
    protected abstract List<TmcTreeNodeRefProp> loadTreeNodeList(TmcTreeNodeProp currNode);

    /** The filter of the list when the node is clicked. */
    protected abstract QFilter getBillListFilter(TmcTreeNodeProp currNode);

    public TmcTreeModel getTreeModel() {
        return treeModel;
    }

    public ListView getTreeListView() {
        return (ListView) getView();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView treeView = getTreeListView().getTreeView();
        treeModel = new TmcTreeModel(treeView);
        treeView.addTreeNodeQueryListener(this::expandNode);
        treeView.addTreeNodeClickListener(this::clickNode);
    }

    /** Builds the root, loads its children and shows the list as the root filters it. */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        TreeNode root = new TreeNode("", ROOT_ID, ROOT_NAME);
        getTreeListView().getTreeView().setRootNode(root);
        nodeProps.clear();
        nodeProps.put(ROOT_ID, new TmcTreeNodeProp(TmcTreeNodeTypeProp.ROOT, ROOT_ID, ROOT_ID, ROOT_NAME));
        getTreeListView().getTreeView().queryTreeNodeChildren("", ROOT_ID);
        clickNode(ROOT_ID);
    }

    /** Loads the children of a node that is not a leaf, replacing any loaded before. */
    private void expandNode(String nodeId) {
        TreeNode node = treeModel.getRoot() == null ? null : treeModel.getRoot().getTreeNode(nodeId);
        TmcTreeNodeProp prop = nodeProps.get(nodeId);
        if (node == null || prop == null || prop.getNodeType().isLeaf()) {
            return;
        }
        nodeProps.keySet().removeIf(id -> id.startsWith(nodeId + "/"));
        List<TreeNode> children = new ArrayList<>();
        for (TmcTreeNodeRefProp ref : loadTreeNodeList(prop)) {
            TmcTreeNodeTypeProp type = ref.getNodeType() != null ? ref.getNodeType() : childType(prop.getNodeType());
            String childId = nodeId + "/" + type.getField() + "#" + ref.getRefEntityPkValue();
            children.add(new TreeNode(nodeId, childId, ref.getNodeName()));
            nodeProps.put(childId, new TmcTreeNodeProp(type, childId, ref.getRefEntityPkValue(), ref.getNodeName()));
        }
        node.setChildren(children);
    }

    /** The level below the given one. */
    private TmcTreeNodeTypeProp childType(TmcTreeNodeTypeProp type) {
        for (TmcTreeNodeTypeProp candidate : getTreeNodeTypeList()) {
            if (candidate.getParent() == type) {
                return candidate;
            }
        }
        throw new IllegalStateException("no tree level below " + type.getField());
    }

    /** Makes the node current and filters the list by it. */
    private void clickNode(String nodeId) {
        TmcTreeNodeProp prop = nodeProps.get(nodeId);
        if (prop == null) {
            return;
        }
        treeModel.setCurrentNodeId(nodeId);
        getTreeListView().setListFilter(getBillListFilter(prop));
    }
}
