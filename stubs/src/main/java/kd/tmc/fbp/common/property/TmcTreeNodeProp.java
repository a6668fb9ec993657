// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.common.property;

/**
 * A node of a tree list as the tree list base hands it to its plugin: level, id, the value it
 * stands for and its name. A node id is the path from the root, "root/field#value/field#value".
 */
public class TmcTreeNodeProp {
    private final TmcTreeNodeTypeProp nodeType;
    private final String nodeId;
    private final Object refEntityPkValue;
    private final String nodeName;

    public TmcTreeNodeProp(TmcTreeNodeTypeProp nodeType, String nodeId, Object refEntityPkValue, String nodeName) {
        this.nodeType = nodeType;
        this.nodeId = nodeId;
        this.refEntityPkValue = refEntityPkValue;
        this.nodeName = nodeName;
    }

    public TmcTreeNodeTypeProp getNodeType() {
        return nodeType;
    }

    public boolean isRoot() {
        return nodeType == TmcTreeNodeTypeProp.ROOT;
    }

    public String getNodeId() {
        return nodeId;
    }

    /** The value this node stands for (a pk, a year, a period code). */
    public Object getRefEntityPkValue() {
        return refEntityPkValue;
    }

    public String getNodeName() {
        return nodeName;
    }

    /** The value of the node of the given level on this node's path; null when the path has none. */
    public Object getParentRefEntityPkValue(TmcTreeNodeTypeProp type) {
        String prefix = type.getField() + "#";
        for (String segment : nodeId.split("/")) {
            if (segment.startsWith(prefix)) {
                return segment.substring(prefix.length());
            }
        }
        return null;
    }
}
