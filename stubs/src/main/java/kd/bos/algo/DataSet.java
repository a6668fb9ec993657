// Stand-in for the host platform, written for this project.
package kd.bos.algo;

/**
 * A set of rows read one after another with hasNext/next. Transformations (addField, union,
 * leftJoin) give new datasets over all the rows.
 */
public interface DataSet {
    /** Whether the dataset has no rows at all; does not move the cursor. */
    boolean isEmpty();

    boolean hasNext();

    Row next();

    /** An independent dataset over the same rows, read from the start. */
    DataSet copy();

    /** The number of rows whose field is not null; with distinct, the number of different values. */
    int count(String field, boolean distinct);

    /**
     * A dataset with one more column: expr is a literal (its text in every row) or
     * {@code case when A is not null then B else C end}.
     */
    DataSet addField(String expr, String alias);

    /** The rows of this dataset followed by those of the other, matched by column position. */
    DataSet union(DataSet other);

    /** Starts a left join with the other dataset on the right. */
    JoinDataSet leftJoin(DataSet right);

    RowMeta getRowMeta();
}
