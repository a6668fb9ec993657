// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.formplugin.tree;

import kd.bos.entity.tree.TreeNode;

/**
 * The tree of a tree list: its root node and the id of the node the user is on.
 */
public class TmcTreeModel {
    private TreeNode root;
    private String currentNodeId;

    public TreeNode getRoot() {
        return root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    public String getCurrentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(String currentNodeId) {
        this.currentNodeId = currentNodeId;
    }
}
