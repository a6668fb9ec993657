// Replacement for the treasury base library, written for this project.
package kd.tmc.fbp.common.property;

/**
 * A level of a tree list: the bill field its nodes group by, the level above it, and whether its
 * nodes are leaves (never expanded). Levels compare by identity.
 */
public class TmcTreeNodeTypeProp {
    /** The level of the single root node. */
    public static final TmcTreeNodeTypeProp ROOT = new TmcTreeNodeTypeProp("root", null, LeafMode.NON_LEAF);

    private final String field;
    private final TmcTreeNodeTypeProp parent;
    private final LeafMode leafMode;

    public TmcTreeNodeTypeProp(String field, TmcTreeNodeTypeProp parent, LeafMode leafMode) {
        this.field = field;
        this.parent = parent;
        this.leafMode = leafMode;
    }

    /** The field the nodes of this level group by; it names the level in node ids. */
    public String getField() {
        return field;
    }

    /** The level above this one; null for the root. */
    public TmcTreeNodeTypeProp getParent() {
        return parent;
    }

    public boolean isLeaf() {
        return leafMode == LeafMode.LEAF;
    }

    /** Whether the nodes of a level can be expanded. */
    public enum LeafMode {
        NON_LEAF, LEAF
    }
}
