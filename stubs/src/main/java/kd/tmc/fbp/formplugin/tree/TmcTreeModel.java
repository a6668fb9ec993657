// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.formplugin.tree;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;

/**
 * The tree of a tree list: its root node and the id of the node the user is on.
 */
public class TmcTreeModel {
    private final TreeView treeView;
    private String currentNodeId;

    public TmcTreeModel(TreeView treeView) {
        this.treeView = treeView;
    }

    /** The root node the tree view shows. */
    public TreeNode getRoot() {
        return treeView.getRootNode();
    }

    public String getCurrentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(String currentNodeId) {
        this.currentNodeId = currentNodeId;
    }
}
