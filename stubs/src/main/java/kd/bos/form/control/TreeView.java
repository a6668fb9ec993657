// Stand-in for the host platform, written for this project.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.entity.tree.TreeNode;

/**
 * The tree of a tree list: asking for a node's children and clicking a node reach the listeners
 * with the node id; it shows the nodes below its root node.
 */
public class TreeView extends Control {
    private final List<Consumer<String>> queryListeners = new ArrayList<>();
    private final List<Consumer<String>> clickListeners = new ArrayList<>();
    private TreeNode rootNode;

    /** The root of the nodes the tree shows. */
    public TreeNode getRootNode() {
        return rootNode;
    }

    public void setRootNode(TreeNode rootNode) {
        this.rootNode = rootNode;
    }

    public void addTreeNodeQueryListener(Consumer<String> listener) {
        queryListeners.add(listener);
    }

    public void addTreeNodeClickListener(Consumer<String> listener) {
        clickListeners.add(listener);
    }

    public void queryTreeNodeChildren(String parentId, String nodeId) {
        queryListeners.forEach(l -> l.accept(nodeId));
    }

    public void treeNodeClick(String nodeId) {
        clickListeners.forEach(l -> l.accept(nodeId));
    }
}
