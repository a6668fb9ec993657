// Stand-in for the host platform, written for this project.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node: id, parent id, text, a data object and the child nodes (null when none were loaded).
 */
public class TreeNode {
    private final String parentId;
    private final String id;
    private final String text;
    private Object data;
    private List<TreeNode> children;

    public TreeNode(String parentId, String id, String text) {
        this.parentId = parentId;
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    /**
     * Finds the node with the given id: this node or one below it; null when there is none.
     */
    public TreeNode getTreeNode(String id) {
        if (this.id != null && this.id.equals(id)) {
            return this;
        }
        if (children != null) {
            for (TreeNode child : children) {
                TreeNode found = child.getTreeNode(id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
